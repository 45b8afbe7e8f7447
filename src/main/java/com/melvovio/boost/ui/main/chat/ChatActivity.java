/*
 * Runs one chat screen: a title, an optional panel about a notification, a message list and a send
 * box. On create it records in static fields that a chat is open and which chat id came in the
 * intent. It then asks the view model whether the chat belongs to a notification, which fills the
 * panel, or is the general chat, which hides it. Message lists from the view model's observable
 * data go to the adapter, and the list then scrolls to position 0.
 */
package com.melvovio.boost.ui.main.chat;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvovio.boost.R;
import com.melvovio.boost.database.chat_message.ChatMessageList;
import com.melvovio.boost.database.notification.BoostNotification;
import com.melvovio.boost.helpers.StringUtil;
import com.melvovio.boost.helpers.managers.AppNotifManager;
import com.melvovio.boost.ui.main.helpers.BaseCompatActivity;

import java.util.List;

public class ChatActivity extends BaseCompatActivity {

    public static final String KEY_REMOTE_USER = "user";
    /**
     * Set true in onCreate and false in onDestroy. It is static, so other code can read it without
     * a reference to the activity.
     */
    public static boolean isActive;
    public static String chatId;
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

    private ChatViewModel model;
    private ChatAdapter adapter = new ChatAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        isActive = true;
        chatId = getIntent().getStringExtra(KEY_REMOTE_USER);

        // Must run before any annotated view field is used.
        ButterKnife.bind(this);

        // The model is scoped to this activity, so it outlives configuration changes.
        model = new ViewModelProvider(this).get(ChatViewModel.class);
        tvTitle.setText(model.getUserName());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // With a reversed layout, item 0 is drawn at the bottom, which is where updateChat
        // scrolls.
        layoutManager.setReverseLayout(true);
        rvChat.setLayoutManager(layoutManager);
        rvChat.setAdapter(adapter);


        model.initNotification(getIntent().getStringExtra(KEY_REMOTE_USER), new ChatViewModel.ChatCallback() {
            @Override
            public void onChatInfoLoaded(BoostNotification notif) {
                // A null notification closes the screen without loading messages.
                if (notif == null) {
                    finish();
                    return;
                }
                // The chat list sets the notification's id that the status update sends.
                initChatList();
                initNotificationInfo(notif);
            }

            @Override
            public void onGeneralChat() {
                // The general chat hides the notification panel and uses a fixed title in place of
                // the user name.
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
        // Clears all app notifications each time the screen comes to the front.
        AppNotifManager.getManager().clearAll();
    }

    private void initChatList() {
        // The observer is tied to this activity's lifecycle, and updateChat then asks the model to
        // load messages.
        model.getMessagesData().observe(this, this::updateChat);
        model.updateChat();
    }

    private void initNotificationInfo(BoostNotification notif) {
        tvDate.setText(StringUtil.formatChatTime(this, notif.date));
        tvCategory.setText(notif.categoryName);
        tvNotifTitle.setText(notif.title);
        tvBody.setText(notif.body);
        model.updateNotifStatus();
    }

    private void updateChat(List<ChatMessageList> messages) {
        adapter.submitList(messages);
        // The scroll is posted 200 ms after the list is submitted, on a Handler for the current
        // thread's looper.
        new Handler().postDelayed(() ->
                rvChat.smoothScrollToPosition(0), 200);
    }

    @OnClick(R.id.ib_send)
    public void send() {
        // Input is trimmed, so a whitespace-only message is rejected with a toast. The box is
        // cleared before the message is handed to the model.
        String message = etMessage.getText().toString().trim();
        if (message.isEmpty()) {
            Toast.makeText(this, R.string.message_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        etMessage.setText("");
        model.send(message);
    }

    @Override
    @OnClick(R.id.ib_back)
    public void onBackPressed() {
        super.onBackPressed();
    }
}
