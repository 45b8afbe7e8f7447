/*
 * Backs the chat screen: it exposes the stored messages of one conversation as LiveData, sends new
 * messages, keeps the pending quote and marks unread messages read. A conversation is either a
 * notification's chat, keyed by that notification's remoteId, or the general chat, where remoteId
 * equals the user id. initNotification should finish before getMessagesData, because
 * getMessagesData picks remoteId from the loaded notification. send, updateChat and the unread
 * check all read the token, ids and notification that those two calls set.
 */
package com.melvovio.boost.ui.main.chat;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.melvovio.boost.App;
import com.melvovio.boost.api.APIManager;
import com.melvovio.boost.api.ServerAPI;
import com.melvovio.boost.api.models.responce.MessagesSavedData;
import com.melvovio.boost.database.AppDatabase;
import com.melvovio.boost.database.chat_message.ChatMessage;
import com.melvovio.boost.database.chat_message.ChatMessageDao;
import com.melvovio.boost.database.chat_message.ChatMessageList;
import com.melvovio.boost.database.chat_message.QuoteMsg;
import com.melvovio.boost.database.notification.BoostNotification;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.StringUtil;
import com.melvovio.boost.helpers.WorkerHelper;
import com.melvovio.boost.helpers.managers.boost_notifications.BoostNotificationsManager;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.ui.main.SettingsActivity;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChatViewModel extends ViewModel {
    /**
     * Filled by getMessagesData and null before it runs.
     */
    private String token, remoteId, parentId;
    /**
     * Created with the looper of the thread that builds the view model; checkUnreadedMessages
     * delays its work on it.
     */
    private Handler handler = new Handler();
    /**
     * Null means the general chat; set once initNotification loads a notification.
     */
    private BoostNotification notification;
    /**
     * Pending quote: set by quote, copied and reset by send, and reset by clearQuote. An id of 0
     * means no quote.
     */
    public int quoteMsgId;
    public QuoteMsg quoteMsg;


    public LiveData<List<ChatMessageList>> getMessagesData() {
        token = APIToken.getToken(App.getApp());
        parentId = UserInfo.getUserId(App.getApp());
        // For example, with user id 42 and no notification, remoteId is 42 too and the query
        // returns the general chat.
        if (notification != null) {
            remoteId = notification.remoteId;
        } else {
            remoteId = parentId;
        }
        ChatMessageDao chatMessageDao =  AppDatabase.getDb().chatMessageDao();
        // Starts the delayed unread check each time the messages are requested.
        checkUnreadedMessages();
        return chatMessageDao.getMessages(parentId, remoteId);
    }

    /**
     * A null id means the general chat. A notification already loaded is handed back without a
     * database read. Otherwise it is read on a background thread, and the result, null when the
     * read throws, is stored and passed to onChatInfoLoaded on the main thread.
     */
    public void initNotification(String notificationId, ChatCallback callback) {
        if (notificationId == null) {
            callback.onGeneralChat();
        } else {
            if (notification != null) {
                callback.onChatInfoLoaded(notification);
            } else {
                new AsyncTask<String, Void, BoostNotification>() {
                    @Override
                    protected BoostNotification doInBackground(String... params) {
                        String remoteId = params[0];
                        try {
                            return AppDatabase.getDb().notificationDao().getNotification(remoteId);
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(BoostNotification boostNotification) {
                        notification = boostNotification;
                        callback.onChatInfoLoaded(boostNotification);
                    }
                }.execute(notificationId);
            }
        }
    }

    /**
     * Results of initNotification: onGeneralChat for a null id, or onChatInfoLoaded with the
     * notification, which can be null.
     */
    interface ChatCallback {

        void onChatInfoLoaded(BoostNotification notification);

        void onGeneralChat();
    }

    /**
     * The row is stored locally with status 121 before the request, so it shows at once with the
     * progress bar. It then moves to 122 on success or 123 on failure. The quote is taken and
     * cleared at the call, so a quote chosen while the request runs is kept for the next send.
     */
    public void send(String text) {
        final int quoteMsgId = this.quoteMsgId;
        final QuoteMsg quoteMsg = this.quoteMsg;
        clearQuote();
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... strings) {
                String body = strings[0];
                ChatMessageDao chatMessageDao = AppDatabase.getDb().chatMessageDao();
                // The time is formatted to the API string first and parsed back, so the local row
                // holds the same time that is sent.
                String date = StringUtil.toChatApiTime(new Date().getTime());
                ChatMessage message = new ChatMessage();
                message.remoteId = remoteId;
                message.parentId = parentId;
                message.date = StringUtil.fromChatApiTime(date);
                message.body = body;
                message.isPersonal = true;
                message.status = 121;
                message.quote = quoteMsg;
                // The local row id returned here is what the later status and time updates target.
                long id = chatMessageDao.insert(message);


                ServerAPI api = APIManager.getManager().getServerAPI();
                Call<MessagesSavedData> call;
                // With no notification, the message goes to the general chat and carries the quote
                // id only when it is not 0. A notification chat is sent to remoteId and carries no
                // quote id.
                if (notification == null) {
                    if (quoteMsgId != 0) {
                        call = api.sendGeneralMessageWithQuote(token, parentId, parentId, body, date, quoteMsgId);
                    } else {
                        call = api.sendGeneralMessage(token, parentId, parentId, body, date);
                    }
                } else {
                    call = api.sendMessage(token, parentId, parentId, remoteId, body, date);
                }

                try {
                    Response<MessagesSavedData> response = call.execute();
                    if (response.code() == 401) {
                        // Logout is posted to the main looper because this code runs on the
                        // background thread.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            SettingsActivity.logout(App.getApp());
                        });
                    } else if (response.isSuccessful()) {
                        chatMessageDao.updateStatus(id, 122);
                        MessagesSavedData data = response.body();
                        // When the server returns both its message id and time, the id is stored
                        // along with the status and the server time replaces the local one.
                        if (data != null && data.msg.msgId != null && data.msg.messagetime != null) {
                            chatMessageDao.updateStatus(id, 122, data.msg.msgId.intValue());
                            chatMessageDao.updateTime(id, StringUtil.fromChatApiTime(data.msg.messagetime));
                            Logger.log("DEBUG_CH: send msg: " + body + ", " + date + ", " + data.msg.msgId + ", " + data.msg.quotedMsgId);
                        }
                        Logger.log("DEBUG_CH: send msg: " + body + ", " + date);
                    } else {
                        chatMessageDao.updateStatus(id, 123);
                        Logger.log("DEBUG_CH: send msg: " + body + ", " + date);
                    }
                } catch (IOException e) {
                    // Only IOException is caught here; a network error marks the row 123, the same
                    // as an unsuccessful response.
                    e.printStackTrace();
                    Logger.log("DEBUG_CH: response error: " + e.getMessage());
                    chatMessageDao.updateStatus(id, 123);
                }
                return null;
            }
        }.execute(text);
    }

    /**
     * Captures a message for quoting: the server message id for the request, plus body, date and
     * author for the local row. The manager is kept only for remote messages.
     */
    public void quote(ChatMessageList message) {
        quoteMsgId = message.remoteMsgId;
        quoteMsg = new QuoteMsg();
        quoteMsg.quoteIsPersonal = message.isPersonal;
        quoteMsg.quoteManager = message.isPersonal ? null : message.manager;
        quoteMsg.quoteMsg = message.body;
        quoteMsg.quoteDate = message.date;
    }

    public void clearQuote() {
        quoteMsgId = 0;
        quoteMsg = null;
    }

    public String getUserName() {
        return remoteId;
    }

    /**
     * Refreshes the notification's chat when one is loaded, otherwise the general chat.
     */
    public void updateChat() {
        if (notification != null) {
            BoostNotificationsManager.getManager().updateChatMessages(remoteId);
        } else {
            BoostNotificationsManager.getManager().updateGeneralChatMessages();
        }
    }

    public void updateNotifStatus() {
        BoostNotificationsManager.getManager().updateNotificationStatus(remoteId, 2);
    }

    /**
     * One second after the call, a worker runs. In the general chat it sends status 2 for each
     * unread message one request at a time, refreshing the unread count after each, then marks
     * them read locally. An IOException is logged and the loop goes on, so the local marking
     * happens either way. A notification chat only marks the messages read locally.
     */
    public void checkUnreadedMessages() {
        Runnable runnable = () -> {
            if (notification == null) {
                WorkerHelper.doTask(() -> {
                    // remoteId is read when the task runs, and is null if getMessagesData has not
                    // set it.
                    if (remoteId != null) {
                        String token = APIToken.getToken(App.getApp());
                        String parentId = UserInfo.getUserId(App.getApp());
                        String date = StringUtil.toChatApiTime(new Date().getTime());
                        List<ChatMessage> unreadList = AppDatabase.getDb().chatMessageDao().getUnreadMessages(remoteId);
                        ServerAPI serverAPI = APIManager.getManager().getServerAPI();
                        for (ChatMessage m : unreadList) {
                            try {
                                Response response = serverAPI.changeGeneralChatMessageStatus(token, parentId, parentId, m.remoteMsgId, 2, date).execute();
                                Logger.log("DEBUG_CH: checkUnreadedMessages done: " + m.body + " " + m.remoteMsgId + ", " + response.isSuccessful());
                                BoostNotificationsManager.getManager().updateUnreadGeneralMessagesCount();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Logger.log("DEBUG_CH: checkUnreadedMessages error: " + m.remoteMsgId);
                            }
                        }
                        AppDatabase.getDb().chatMessageDao().checkUnreadMessages(remoteId);
                    }
                });
            } else {
                WorkerHelper.doTask(() -> {
                    if (remoteId != null) {
                        AppDatabase.getDb().chatMessageDao().checkUnreadMessages(remoteId);
                    }
                });
            }
        };

        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public interface Callback {
        void update();
    }

}
