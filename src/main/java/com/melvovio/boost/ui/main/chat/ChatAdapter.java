/*
 * Shows a list of chat messages in a RecyclerView, choosing between two row layouts from each
 * message's isPersonal flag. Updates to a submitted list are computed with DIFF, so a row is
 * rebound only when its id matches and a compared field changed. Each row holder fills body, date,
 * background and quote in the shared bind. The remote or personal subclass then adds its own
 * manager label, title and category, or delivery status.
 */
package com.melvovio.boost.ui.main.chat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvovio.boost.R;
import com.melvovio.boost.database.chat_message.ChatMessageList;
import com.melvovio.boost.helpers.Font;
import com.melvovio.boost.helpers.StringUtil;

public class ChatAdapter extends ListAdapter<ChatMessageList, ChatAdapter.BaseMdgHolder> {

    /**
     * View type values returned by getItemViewType and read back in onCreateViewHolder.
     */
    public static final int TYPE_REMOTE = 0;
    public static final int TYPE_PERSONAL = 1;

    /**
     * Rows are matched by id. Content counts as changed only when date, status, body or category
     * title differ, so a change limited to title, manager or quote leaves the row as it was drawn.
     */
    static final DiffUtil.ItemCallback<ChatMessageList> DIFF = new DiffUtil.ItemCallback<ChatMessageList>() {
        @Override
        public boolean areItemsTheSame(ChatMessageList oldItem, ChatMessageList newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(ChatMessageList oldItem, ChatMessageList newItem) {
            return oldItem.date == newItem.date
                    && oldItem.status == newItem.status
                    && TextUtils.equals(oldItem.body, newItem.body)
                    && TextUtils.equals(oldItem.categoryTitle, newItem.categoryTitle);
        }
    };


    public ChatAdapter() {
            super(DIFF);
    }

    @Override
    public int getItemViewType(int position) {
        // Own messages get the personal type, all others the remote type.
        return getItem(position).isPersonal ? TYPE_PERSONAL : TYPE_REMOTE;
    }

    @NonNull
    @Override
    public BaseMdgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == TYPE_PERSONAL ? R.layout.cell_chat_personal : R.layout.cell_chat_remote, parent, false);
        // The holder must match the inflated layout, because each holder requires its views by id
        // and the binding throws when one is missing.
        return viewType == TYPE_PERSONAL ? new ParentHolder(view) : new RemoteHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMdgHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * Holds the views both row layouts have in common and binds the parts every message shows.
     */
    abstract static class BaseMdgHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_root)
        public LinearLayout llRoot;
        @BindView(R.id.tv_body)
        public TextView tvBody;
        @BindView(R.id.tv_date)
        public TextView tvDate;
        @BindView(R.id.tv_manager)
        public TextView tvManager;
        @BindView(R.id.lay_quote)
        LinearLayout layQuote;
        @BindView(R.id.tv_quote_body)
        TextView tvQuoteBody;
        @BindView(R.id.tv_quote_info)
        TextView tvQuoteInfo;


        BaseMdgHolder(@NonNull View itemView) {
            super(itemView);
            // Fonts are applied to the whole row before the fields are bound.
            Font.setFont(itemView, itemView.getContext());
            ButterKnife.bind(this, itemView);
        }

        /**
         * Holders are recycled, so each branch here sets both cases. The background is reset to 0
         * and the quote block hidden when the new message has none; otherwise they would carry
         * over from the message this holder showed before.
         */
        void bind(ChatMessageList message) {
            tvBody.setText(message.body);
            tvDate.setText(StringUtil.formatChatTime(itemView.getContext(), message.date));

            // Status 202 gets a tinted background
            if (message.status == 202) {
                itemView.setBackgroundColor(0x1AE95E0F);
            } else {
                itemView.setBackgroundColor(0);
            }
            tvBody.requestLayout();

            if (message.quote != null) {
                layQuote.setVisibility(View.VISIBLE);
                tvQuoteBody.setText(message.quote.quoteMsg);
                // The info line is the quote owner, a comma and a space, then the quote time
                // formatted the same way as the message date.
                tvQuoteInfo.setText(message.quote.getOwner() + ", " + StringUtil.formatChatTime(itemView.getContext(), message.quote.quoteDate));
                tvQuoteBody.requestLayout();
                tvQuoteInfo.requestLayout();
                layQuote.requestLayout();
            } else {
                layQuote.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for messages from the other side, adding manager name, title and category.
     */
    static class RemoteHolder extends BaseMdgHolder {
        @BindView(R.id.tv_title)
        public TextView tvTitle;
        @BindView(R.id.tv_category)
        public TextView tvCategory;


        RemoteHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        void bind(ChatMessageList message) {
            super.bind(message);

            // Only null hides the manager. A name such as Support is shown as Support: and an
            // empty string shows just the colon.
            if (message.manager != null) {
                tvManager.setVisibility(View.VISIBLE);
                tvManager.setText(message.manager + ":");
                tvManager.requestLayout();
            } else {
                tvManager.setVisibility(View.GONE);
            }

            // Title and category are hidden when null or empty, unlike the manager check above.
            if (!TextUtils.isEmpty(message.title)) {
                tvTitle.setText(message.title);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.requestLayout();
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(message.categoryTitle)) {
                tvCategory.setText(message.categoryTitle);
                tvCategory.setVisibility(View.VISIBLE);
                tvCategory.requestLayout();
            } else {
                tvCategory.setVisibility(View.GONE);
            }

            itemView.requestLayout();
        }
    }

    /**
     * Row for the user's own messages, adding the delivery status indicator.
     */
    static class ParentHolder extends BaseMdgHolder {
        @BindView(R.id.message_status_icon)
        ImageView messageStatusIcon;
        @BindView(R.id.message_progress_bar)
        ProgressBar messageProgressBar;


        ParentHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        void bind(ChatMessageList message) {
            super.bind(message);

            // Here the manager field only decides whether the read label shows; its text is not
            // used.
            if (message.manager != null) {
                tvManager.setVisibility(View.VISIBLE);
                tvManager.setText(R.string.read);
                tvManager.requestLayout();
            } else {
                tvManager.setVisibility(View.GONE);
            }

            // Status picks the indicator: 121 shows only the progress bar, and 122, 124 and 201
            // show the sent, delivered and read icons. 123 shows the error icon, and any other
            // value hides both.
            switch (message.status) {
                case 201:
                    messageStatusIcon.setVisibility(View.VISIBLE);
                    messageProgressBar.setVisibility(View.GONE);
                    messageStatusIcon.setImageResource(R.drawable.ic_message_read);
                    break;
                case 122:
                    messageStatusIcon.setVisibility(View.VISIBLE);
                    messageProgressBar.setVisibility(View.GONE);
                    messageStatusIcon.setImageResource(R.drawable.ic_message_sent);
                    break;
                case 124:
                    messageStatusIcon.setVisibility(View.VISIBLE);
                    messageProgressBar.setVisibility(View.GONE);
                    messageStatusIcon.setImageResource(R.drawable.ic_message_delivered);
                    break;
                case 121:
                    messageStatusIcon.setVisibility(View.GONE);
                    messageProgressBar.setVisibility(View.VISIBLE);
                    break;
                case 123:
                    messageStatusIcon.setVisibility(View.VISIBLE);
                    messageProgressBar.setVisibility(View.GONE);
                    messageStatusIcon.setImageResource(R.drawable.ic_message_has_error_14dp);
                    break;
                default:
                    messageStatusIcon.setVisibility(View.GONE);
                    messageProgressBar.setVisibility(View.GONE);
                    break;
            }
            itemView.requestLayout();
        }
    }

}
