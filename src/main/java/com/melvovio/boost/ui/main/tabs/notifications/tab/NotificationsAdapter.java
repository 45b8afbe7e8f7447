/*
 * Shows notification rows in a list whose updates are computed by DiffUtil. The adapter reads the
 * show-chat preference once, at construction, and passes it with the open-chat callback into each
 * holder it creates. Each holder fills in the date, category, project, title and body, uses bold
 * text for unread items, and shows a chat button only for system items when chat is enabled. Set
 * the callback before any holder is created, because each holder keeps the reference it was given.
 */
package com.melvovio.boost.ui.main.tabs.notifications.tab;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;

import butterknife.BindView;

import com.melvovio.boost.R;
import com.melvovio.boost.database.notification.BoostNotification;
import com.melvovio.boost.helpers.OnItemClick;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.StringUtil;
import com.melvovio.boost.ui.main.helpers.BaseListAdapter;
import com.melvovio.boost.ui.main.helpers.BaseListHolder;

public class NotificationsAdapter extends BaseListAdapter<BoostNotification, NotificationsAdapter.Holder> {

    /**
     * Rows are matched by id. Contents count as equal when the date, category id, title, body,
     * read flag and system flag all match, so a change only in categoryName, projects or remoteId
     * is not reported as a change.
     */
    private static final DiffUtil.ItemCallback<BoostNotification> DIFF =
            new DiffUtil.ItemCallback<BoostNotification>() {
                @Override
                public boolean areItemsTheSame(BoostNotification oldNotification, BoostNotification newNotification) {
                    return oldNotification.id == newNotification.id;
                }

                @Override
                public boolean areContentsTheSame(BoostNotification oldNotification, BoostNotification newNotification) {
                    return oldNotification.date == newNotification.date
                            && oldNotification.categoryId == newNotification.categoryId
                            && TextUtils.equals(oldNotification.title, newNotification.title)
                            && TextUtils.equals(oldNotification.body, newNotification.body)
                            && oldNotification.isRead == newNotification.isRead
                            && oldNotification.isSystem == newNotification.isSystem;
                }
            };

    private OnItemClick<String> onOpenChat;
    private boolean isShowChat;

    public NotificationsAdapter() {
        super(DIFF);
        // Read only once, so a later preference change does not reach rows made by this adapter.
        isShowChat = PreferenceUtil.isShowChat();
    }

    public void setOnOpenChat(OnItemClick<String> onOpenChat) {
        this.onOpenChat = onOpenChat;
    }

    @Override
    protected Holder getHolder(View view) {
        return new Holder(view, onOpenChat, isShowChat);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_notification;
    }

    public static class Holder extends BaseListHolder<BoostNotification> {

        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.tv_category)
        TextView tvCategory;
        @BindView(R.id.tv_project)
        TextView tvProject;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_body)
        TextView tvBody;
        @BindView(R.id.ib_chat)
        ImageButton ibChat;

        private OnItemClick<String> onOpenChat;
        private boolean isShowChat;

        /**
         * Receives the callback and the chat flag from the adapter when the holder is created.
         */
        Holder(View itemView, OnItemClick<String> onOpenChat, boolean isShowChat) {
            super(itemView);
            this.onOpenChat = onOpenChat;
            this.isShowChat = isShowChat;
        }

        @Override
        public void bind(BoostNotification notification) {
            tvDate.setText(StringUtil.formatChatTime(itemView.getContext(), notification.date));
            tvCategory.setText(notification.categoryName);
            tvTitle.setText(notification.title);
            tvBody.setText(notification.body);

            // Hides the project line when projects is null or empty, and sets it back to visible
            // otherwise, because holders are reused for other items.
            if (TextUtils.isEmpty(notification.projects)) {
                tvProject.setVisibility(View.GONE);
            } else {
                tvProject.setVisibility(View.VISIBLE);
                tvProject.setText(notification.projects);
            }

            // The typeface is set in both branches so a reused holder does not keep the previous
            // item's style.
            if (notification.isRead) {
                tvTitle.setTypeface(Typeface.DEFAULT);
                tvBody.setTypeface(Typeface.DEFAULT);
            } else {
                tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                tvBody.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // The button passes the notification's remoteId to the callback; the else branch sets
            // it to GONE so a reused row does not keep the button.
            if (notification.isSystem && isShowChat) {
                ibChat.setVisibility(View.VISIBLE);
                ibChat.setOnClickListener(v -> onOpenChat.onClick(notification.remoteId));
            } else {
                ibChat.setVisibility(View.GONE);
            }
        }
    }
}
