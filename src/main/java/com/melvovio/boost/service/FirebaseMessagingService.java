/*
 * Handles incoming push data messages. It reads title and body, then on the main looper parses the
 * numeric type field and branches: refresh general notifications (1), one chat (2) or the general
 * chat (3), or mark a general message delivered (4) or read (5), all through
 * BoostNotificationsManager. Types 1 to 3 also show an in-app notification, but only while
 * App.appInBackground is false and the screen for that content is not open, judged by static flags
 * on UI classes. Any parse or manager error is caught, printed and written to the log file, and
 * unknown types do nothing.
 */
package com.melvovio.boost.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.melvovio.boost.App;
import com.melvovio.boost.database.chat_message.ChatStatus;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.managers.AppNotifManager;
import com.melvovio.boost.helpers.managers.boost_notifications.BoostNotificationsManager;
import com.melvovio.boost.ui.main.chat.ChatActivity;
import com.melvovio.boost.ui.main.chat.GeneralChatActivity;
import com.melvovio.boost.ui.main.tabs.notifications.NotificationsFragment;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        String title = message.getData().get("title");
        String body = message.getData().get("body");

        Log.d("DEBUG_BS", "onMessageReceived");
        // The block runs later on the main thread, so the raw-data log at the end of this method
        // may print before it.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                BoostNotificationsManager manager = BoostNotificationsManager.getManager();
                String messageId = message.getData().get("message_id");
                // A missing or non-numeric type throws NumberFormatException, which the catch
                // below handles, so no case runs.
                int type = Integer.parseInt(message.getData().get("type"));
                Log.d("DEBUG_BS", "message_id: " + messageId);
                Log.d("DEBUG_BS", "type: " + type);
                switch (type) {
                    case 1: {
                        if (!App.appInBackground && !NotificationsFragment.isActive) {
                            AppNotifManager.getManager().showNotif(true, "1", null, title, body);
                        }
                        manager.updateNotifications();//** update notification
                        manager.updateUnreadGeneralMessagesCount();//** update general unread count
                        manager.updateNotificationStatus(messageId, 1);
                        break;
                    }
                    case 2: {
                        // For chat messages, message_id carries the chat id, and the notification
                        // is suppressed only when that same chat is open.
                        if (!App.appInBackground && (!ChatActivity.isActive || !ChatActivity.chatId.equals(messageId))) {
                            AppNotifManager.getManager().showNotif(true, "2", messageId, title, body);
                        }
                        manager.updateChatMessages(messageId);
                        break;
                    }
                    case 3: {
                        if (!App.appInBackground && !GeneralChatActivity.isActive) {
                            AppNotifManager.getManager().showNotif(true, "3", null, title, body);
                        }
                        manager.updateGeneralChatMessages();
                        manager.updateUnreadGeneralMessagesCount();
                        // Here message_id must be numeric; if it is not, the parse throws after
                        // the two updates above have already run.
                        manager.updateGeneralMessageStatus(Integer.parseInt(messageId), 1);
                        break;
                    }
                    case 4:
                        Log.d("DEBUG_BS", "updateGeneralMessageStatusDB: Delivered: " + messageId);
                        manager.updateGeneralMessageStatusDB(messageId, ChatStatus.SENDING_DELIVERED);
                        break;
                    case 5:
                        Log.d("DEBUG_BS", "updateGeneralMessageStatusDB: Read: " + messageId);
                        manager.updateGeneralMessageStatusDB(messageId, ChatStatus.READ);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.writeLogToFile("FirebaseMessagingService: " + e.getMessage());
            }
        });

        Log.d("DEBUG_BS", "From:" + message.getFrom() + "\n" + message.getData().toString());
    }
}
