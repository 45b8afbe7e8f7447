/*
 * Shows one chat screen in one of two modes, tied to a single notification or as the general chat,
 * and the model's callback picks the mode. onCreate binds views, gets ChatViewModel, sets up a
 * bottom-anchored list whose taps offer to quote a message, then starts the model with the
 * intent's user extra. Both modes end in initChatList, which observes the model's messages. Each
 * new list is wrapped in a fresh paged data source and scrolled to position 0. Send, cancel and
 * back are click-bound; back first dismisses an open quote before leaving.
 */
package com.melvovio.boost.ui.main.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvovio.boost.R;
import com.melvovio.boost.database.chat_message.ChatMessageList;
import com.melvovio.boost.database.notification.BoostNotification;
import com.melvovio.boost.helpers.AnimationUtil;
import com.melvovio.boost.helpers.KeyboardUtil;
import com.melvovio.boost.helpers.OnItemClick;
import com.melvovio.boost.helpers.StringUtil;
import com.melvovio.boost.helpers.managers.AppNotifManager;
import com.melvovio.boost.ui.main.helpers.BaseCompatActivity;

import java.util.List;

public class GeneralChatActivity extends BaseCompatActivity {

    public static final String KEY_REMOTE_USER = "user";

    /**
     * Set in onCreate and cleared in onDestroy, so it is true while an instance exists; being
     * static, it is one flag for every instance, and any instance's onDestroy clears it.
     */
    public static boolean isActive;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_notification_info)
    LinearLayout llNotificationInfo;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_category)
    TextView tvCategory;
    @BindView(R.id.tv_notif_title)
    TextView tvNotifTitle;
    @BindView(R.id.tv_body)
    TextView tvBody;
    @BindView(R.id.rv_chat)
    RecyclerView rvChat;
    @BindView(R.id.et_message)
    EditText etMessage;
    @BindView(R.id.lay_quote)
    LinearLayout layQuote;
    @BindView(R.id.tv_quote_body)
    TextView tvQuoteBody;
    @BindView(R.id.tv_quote_info)
    TextView tvQuoteInfo;

    private GeneralChatAdapter adapter = new GeneralChatAdapter();
    private ChatViewModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        isActive = true;
        ButterKnife.bind(this);

        model = new ViewModelProvider(this).get(ChatViewModel.class);

        // The screen title shows the user name; the general chat replaces it with its own title.
        tvTitle.setText(model.getUserName());

        //RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout draws adapter position 0 at the bottom and stacks later positions upward;
        // updateChat scrolls to position 0 after each update.
        layoutManager.setReverseLayout(true);
        rvChat.setLayoutManager(layoutManager);
        adapter.setOnItemClick(new OnItemClick<ChatMessageList>() {
            @Override
            public void onClick(ChatMessageList item) {
                // A tap only asks; the quote is stored and shown on "yes", while "no" dismisses
                // the dialog with no change.
                new AlertDialog.Builder(GeneralChatActivity.this).
                        setMessage(R.string.quote_msg_q).
                        setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Must run before showQuote, which reads model.quoteMsg.
                                model.quote(item);
                                showQuote();
                            }
                        }).
                        setNegativeButton(R.string.no, null).
                        show();
            }
        });
        rvChat.setAdapter(adapter);

        //initConversation
        model.initNotification(getIntent().getStringExtra(KEY_REMOTE_USER), new ChatViewModel.ChatCallback() {
            @Override
            public void onChatInfoLoaded(BoostNotification notif) {
                // A null notification leaves nothing to show, so the screen closes without
                // starting the chat list.
                if (notif == null) {
                    finish();
                    return;
                }
                // Header is filled first; initNotificationInfo also asks the model to update the
                // notification's status before the list starts.
                initNotificationInfo(notif);
                initChatList();
            }

            @Override
            public void onGeneralChat() {
                llNotificationInfo.setVisibility(View.GONE);
                tvTitle.setText(R.string.general_chat);

                initChatList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first show, so notifications posted
        // while away are cleared again.
        AppNotifManager.getManager().clearAll();
    }

    /**
     * Precondition: model.quoteMsg is set; the info line reads "owner, formatted time".
     */
    private void showQuote() {
        tvQuoteBody.setText(model.quoteMsg.quoteMsg);
        tvQuoteInfo.setText(model.quoteMsg.getOwner() + ", " + StringUtil.formatChatTime(this, model.quoteMsg.quoteDate));

        AnimationUtil.showAnimationAttachment(layQuote);
    }

    private void initChatList() {
        // The observer follows this activity's lifecycle, so updates arrive only while it is
        // started; model.updateChat then asks for a load.
        model.getMessagesData().observe(GeneralChatActivity.this, list -> updateChat(list));
        model.updateChat();
    }

    private void initNotificationInfo(BoostNotification notif) {
        tvDate.setText(StringUtil.formatChatTime(this, notif.date));
        tvCategory.setText(notif.categoryName);
        tvNotifTitle.setText(notif.title);
        tvBody.setText(notif.body);

        model.updateNotifStatus();
    }

    private void updateChat(List<ChatMessageList> newList) {
        // A null list is ignored and the current one stays on screen.
        if (newList == null) return;

        // Every update builds a new data source and PagedList from the full list, which becomes
        // that source's first page.
        adapter.submitList(new GeneralChatAdapter.GeneralChatDataSource(newList).pagedList);
        // The 200 ms delay lets the submitted list be laid out before scrolling to position 0; the
        // Handler posts on this thread's looper.
        new Handler().postDelayed(() -> rvChat.smoothScrollToPosition(0), 200);

        //update ui and status
        model.checkUnreadedMessages();
    }

    @OnClick(R.id.ib_send)
    public void send() {
        // Trimmed first, so input of only spaces counts as empty and shows a toast without
        // sending.
        String msg = etMessage.getText().toString().trim();
        if (msg.isEmpty()) {
            Toast.makeText(this, R.string.message_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        etMessage.setText("");

        // Only the quote bar is hidden; unlike cancelReply, model.clearQuote is not called before
        // model.send.
        AnimationUtil.hideAnimationAttachment(layQuote);

        model.send(msg);
    }

    @OnClick(R.id.b_cancel_quote)
    public void cancelReply() {
        model.clearQuote();
        AnimationUtil.hideAnimationAttachment(layQuote);
    }


    @OnClick(R.id.ib_back)
    @Override
    public void onBackPressed() {
        // With a quote open, back only cancels it; a second back hides the keyboard and leaves.
        // The ib_back button takes this same path.
        if (layQuote.getVisibility() == View.VISIBLE) {
            cancelReply();
            return;
        }

        KeyboardUtil.hideKeyboard(this, etMessage);
        super.onBackPressed();
    }
}
