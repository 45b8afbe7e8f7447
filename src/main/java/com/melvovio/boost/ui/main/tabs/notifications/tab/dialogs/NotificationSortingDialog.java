/*
 * Shows a dialog for choosing how notifications are sorted, with each choice saved under the
 * isSystem flag. The order button flips the stored ascending flag, mirrors its icon vertically,
 * notifies the caller and shows a toast with the new order, and the dialog stays open. Picking a
 * sort type saves it, notifies the caller and closes the dialog.
 */
package com.melvovio.boost.ui.main.tabs.notifications.tab.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.managers.boost_notifications.BoostNotificationSortType;

public class NotificationSortingDialog extends Dialog {

	public interface Callback {
		void onUpdate();
	}
	private Callback callback;
	private boolean isSystem;

	public NotificationSortingDialog(Context context, boolean isSystem, Callback callback) {
		super(context);
		this.callback = callback;
		this.isSystem = isSystem;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_notification_sort);
		initViews();
		show();
	}

	private void initViews(){
		findViewById(R.id.ib_close).setOnClickListener(v -> dismiss());
		// The flag is toggled first so that showSortIcon and the toast both read the new order.
		findViewById(R.id.ib_sort).setOnClickListener(v -> {
			PreferenceUtil.changeNotificationsSortOrderAsc(isSystem);
			showSortIcon();
			callback.onUpdate();
			boolean isAsc = PreferenceUtil.isNotificationsSortOrderAsc(isSystem);
			String sortOrder = isAsc ? " ascending " : " descending ";
			String msg = "Sorted in" + sortOrder +  "order";
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		});
		// Unknown sort types show date.
		// The change listener is set after restoring the check so that it does not fire and
		// dismiss the dialog at once.
		int sortType = PreferenceUtil.getNotificationsSortType(isSystem);
		int resBtnId = R.id.rb_by_date;
		switch (sortType) {
			case BoostNotificationSortType.CATEGORY:
				resBtnId = R.id.rb_by_category;
				break;
			case BoostNotificationSortType.READ_STATUS:
				resBtnId = R.id.rb_by_read_status;
				break;
		}
		((RadioButton) findViewById(resBtnId)).setChecked(true);
		((RadioGroup) findViewById(R.id.rg_sort_type)).setOnCheckedChangeListener((group, checkedId) -> selectSortType(checkedId));
		showSortIcon();
	}

	/**
	 * A Y scale of -1 draws the icon upside down for descending order, and 1 draws it normally for
	 * ascending.
	 */
	private void showSortIcon(){
		boolean isAsc = PreferenceUtil.isNotificationsSortOrderAsc(isSystem);
		findViewById(R.id.ib_sort).setScaleY(isAsc ? 1 : -1);
	}

	/**
	 * Any id other than the category or read-status buttons maps to sorting by date.
	 */
	private void selectSortType(int checkedId){
		int type = BoostNotificationSortType.DATE;
		switch (checkedId) {
			case R.id.rb_by_category:
				type = BoostNotificationSortType.CATEGORY;
				break;
			case R.id.rb_by_read_status:
				type = BoostNotificationSortType.READ_STATUS;
				break;
		}
		PreferenceUtil.setNotificationsSortType(type, isSystem);
		callback.onUpdate();
		dismiss();
	}

}
