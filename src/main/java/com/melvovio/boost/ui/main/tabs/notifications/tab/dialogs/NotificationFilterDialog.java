/*
 * Shows a dialog where the user picks a read-status filter and a notification category, writing
 * each choice to preferences under the isSystem flag as soon as it is made. Category rows are
 * loaded inside WorkerHelper.doTask, with an extra "All" row of remote id 0 put first, and the
 * finished list is posted to the main looper for the adapter. Picking a category saves it and
 * reloads the list so that the selection mark moves. Both controls set one shared hasChanges flag,
 * and that flag decides whether the caller's callback runs when the dialog closes.
 */
package com.melvovio.boost.ui.main.tabs.notifications.tab.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.melvovio.boost.App;
import com.melvovio.boost.R;
import com.melvovio.boost.database.AppDatabase;
import com.melvovio.boost.database.notification.categories.NotificationCategory;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.WorkerHelper;
import com.melvovio.boost.helpers.managers.boost_notifications.BoostNotificationReadStatus;
import com.melvovio.boost.ui.main.helpers.BaseListAdapter;
import com.melvovio.boost.ui.main.helpers.BaseListHolder;

import java.util.List;

public class NotificationFilterDialog extends Dialog {
	private Adapter adapter;
	public interface Callback {
		void onUpdate();
	}

	private Callback callback;
	private boolean isSystem;
	/**
	 * Set by either control and read by the close listeners to decide whether to notify the
	 * caller.
	 */
	private boolean hasChanges;

	/**
	 * The dialog shows itself at the end of the constructor, so callers only construct it, and all
	 * views and listeners are wired before it appears.
	 */
	public NotificationFilterDialog(Context context, boolean isSystem, Callback callback) {
		super(context);
		this.callback = callback;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_notification_filter);
		this.isSystem = isSystem;
		initViews();
		show();
	}

	private void initViews(){
		findViewById(R.id.ib_close).setOnClickListener(v -> dismiss());

		// Any stored read status other than READ or UNREAD shows All.
		// The change listener is attached only after the saved button is checked, so restoring the
		// saved state does not set hasChanges.
		int readStatus = PreferenceUtil.getNotificationsReadStatus(isSystem);
		int resBtnId = R.id.rb_all;
		switch (readStatus) {
			case BoostNotificationReadStatus.READ:
				resBtnId = R.id.rb_read;
				break;
			case BoostNotificationReadStatus.UNREAD:
				resBtnId = R.id.rb_unread;
				break;
		}
		((RadioButton) findViewById(resBtnId)).setChecked(true);
		((RadioGroup) findViewById(R.id.rg_read_status)).setOnCheckedChangeListener((group, checkedId) -> {
			int status = BoostNotificationReadStatus.ALL;
			switch (checkedId) {
				case R.id.rb_read:
					status = BoostNotificationReadStatus.READ;
					break;
				case R.id.rb_unread:
					status = BoostNotificationReadStatus.UNREAD;
					break;
			}
			PreferenceUtil.setNotificationsReadStatus(status, isSystem);
			hasChanges = true;
		});

		RecyclerView rvList = findViewById(R.id.rv_list);
		adapter = new Adapter();
		// Every tap counts as a change, even a tap on the category that is already selected.
		adapter.setOnItemClick(category ->{
			hasChanges = true;
			PreferenceUtil.setNotificationsCategory(category.remoteId, isSystem);
			updateList();
		});
		rvList.setAdapter(adapter);
		updateList();

		// Closing by either path reports to the callback once, only when a setting was touched. A
		// cancel is followed by the dismiss, so it clears hasChanges after reporting.
		setOnCancelListener(dialog -> {
			if (hasChanges) {
				callback.onUpdate();
				hasChanges = false;
			}
		});
		// A cancel has already reported and cleared the flag, so this reports only for closes made
		// by calling dismiss directly, such as the close button.
		setOnDismissListener(dialog -> {
			if (hasChanges) {
				callback.onUpdate();
			}
		});
	}

	private void updateList(){
		WorkerHelper.doTask(() -> {
			// Read again on each reload, so it returns the category the click handler just saved.
			int categoryId = PreferenceUtil.getNotificationsCategory(isSystem);
			List<NotificationCategory> categories = AppDatabase.getDb().notificationCategoryDao().getCategories(isSystem);
			NotificationCategory allCategory = new NotificationCategory();
			allCategory.remoteId = 0;
			allCategory.name = App.getApp().getString(R.string.all);
			// Calling add here requires the DAO to return a mutable list.
			categories.add(0, allCategory);
			// Only the first row whose remoteId equals the stored id is marked, and no row is
			// marked if none match. For example, a stored id of 0 marks the All row.
			for (NotificationCategory category : categories) {
				if(category.remoteId == categoryId){
					category.isSelected =  true;
					break;
				}
			}
			new Handler(Looper.getMainLooper()).post(() -> {
				// A load that finishes after the dialog has closed is dropped instead of being
				// given to the adapter.
				if(!isShowing()) {
					return;
				}
				updateList(categories);
			});
		});
	}

	private void updateList(List<NotificationCategory> list){
		adapter.submitList(list);
	}

	/**
	 * Row view that shows one category as a radio button, checked according to isSelected.
	 */
	class Holder extends BaseListHolder<NotificationCategory> {
		@BindView(R.id.rb_button)
		RadioButton radioButton;

		public Holder(View itemView) {
			super(itemView);
		}

		@Override
		public void bind(NotificationCategory category) {
			radioButton.setText(category.name);
			radioButton.setChecked(category.isSelected);
		}
	}

	class Adapter extends BaseListAdapter<NotificationCategory, Holder> {
		protected Adapter() {
			// Rows are matched by id and count as changed only when isSelected or name differs, so
			// moving the selection rebinds just the old and new selected rows.
			super(new DiffUtil.ItemCallback<NotificationCategory>() {
				@Override
				public boolean areItemsTheSame(@NonNull NotificationCategory oldItem, @NonNull NotificationCategory newItem) {
					return oldItem.id == newItem.id;
				}

				@Override
				public boolean areContentsTheSame(@NonNull NotificationCategory oldItem, @NonNull NotificationCategory newItem) {
					return oldItem.isSelected == newItem.isSelected
							&& TextUtils.equals(oldItem.name, newItem.name);
				}
			});
		}

		@Override
		protected int getLayoutId() {
			return R.layout.cell_category;
		}

		@Override
		protected Holder getHolder(View itemView) {
			return new Holder(itemView);
		}
	}

}
