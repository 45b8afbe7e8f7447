/*
 * Singleton that syncs notifications, categories and chat messages between the server API and the
 * local database, and keeps the launcher badge count. Fetches and notification status changes run
 * one at a time on requestsExecutor, while general-message status work runs on its own
 * single-thread executor, so tasks within each queue keep submission order. Every request sends
 * the stored token and the user id, the id passed twice, and several paths post a logout to the
 * main thread when the server answers 401. The badge is the sum of the database's
 * unread-notification count and the server's unread general-message count, combined through a
 * MediatorLiveData that is observed forever. getGeneralMessagesByPage is the only public method
 * that does its network call on the caller's thread instead of an executor.
 */
package com.melvovio.boost.helpers.managers.boost_notifications;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.melvovio.boost.App;
import com.melvovio.boost.api.APIManager;
import com.melvovio.boost.api.ServerAPI;
import com.melvovio.boost.api.models.responce.CategoriesResponse;
import com.melvovio.boost.api.models.responce.MessageItemResponse;
import com.melvovio.boost.api.models.responce.MessagesGeneralItemResponse;
import com.melvovio.boost.api.models.responce.MessagesGeneralResponse;
import com.melvovio.boost.api.models.responce.MessagesResponse;
import com.melvovio.boost.api.models.responce.NotificationItemResponse;
import com.melvovio.boost.api.models.responce.NotificationResponse;
import com.melvovio.boost.api.models.responce.UnreadGeneralMessagesResponse;
import com.melvovio.boost.database.AppDatabase;
import com.melvovio.boost.database.chat_message.ChatMessage;
import com.melvovio.boost.database.chat_message.ChatMessageDao;
import com.melvovio.boost.database.chat_message.ChatMessageList;
import com.melvovio.boost.database.chat_message.ChatStatus;
import com.melvovio.boost.database.chat_message.QuoteMsg;
import com.melvovio.boost.database.notification.BoostNotification;
import com.melvovio.boost.database.notification.NotificationDao;
import com.melvovio.boost.database.notification.categories.NotificationCategory;
import com.melvovio.boost.database.notification.categories.NotificationCategoryDao;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.StringUtil;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.ui.main.SettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Response;

public class BoostNotificationsManager {
    /**
     * Lazily created single instance shared by every caller.
     */
    private static BoostNotificationsManager manager;

    /**
     * The first call runs the constructor, which calls setValue and observeForever; LiveData
     * allows those only on the main thread, so the first call must happen there.
     */
    public static BoostNotificationsManager getManager() {
        if (manager == null) {
            manager = new BoostNotificationsManager();
        }
        return manager;
    }

    /**
     * Runs syncs and notification status changes strictly one after another in submission order,
     * so a long notification sync delays every later request queued here.
     */
    private ExecutorService requestsExecutor = Executors.newSingleThreadExecutor();
    /**
     * Separate queue for general-message status work, so read receipts don't wait behind syncs;
     * updateGeneralMessageStatusDB can hold this thread for about five seconds while it polls.
     */
    private ExecutorService updateStatusExecutor = Executors.newSingleThreadExecutor();

    /**
     * True from the start of updateNotifications until its worker task ends; it is set on the
     * calling thread but cleared with postValue from the worker.
     */
    public MutableLiveData<Boolean> loaderData = new MutableLiveData<>();
    /**
     * Latest unread general-message count from the server; null until the first successful fetch
     * and reset to 0 by clearCounters.
     */
    private MutableLiveData<Integer> unreadGeneralMessages = new MutableLiveData<>();
    /**
     * Unread-notification count supplied as LiveData by the notification DAO.
     */
    private LiveData<Integer> unreadNotifications = AppDatabase.getDb().notificationDao().getUnreadCountData();

    /**
     * Holds the badge total; its only writer is updateBadgeCounter.
     */
    private MediatorLiveData<Integer> badgeCounter = new MediatorLiveData<>();

    public LiveData<Integer> getUnreadGeneralMessages() {
        return unreadGeneralMessages;
    }

    /**
     * Whichever source changes, its callback reads the other source's current value, so the total
     * always uses the latest of both counts.
     */
    private BoostNotificationsManager() {
        // set default values to loader
        loaderData.setValue(false);

        // add data sources for badge counter
        badgeCounter.addSource(unreadGeneralMessages, integer -> updateBadgeCounter(unreadNotifications.getValue(), integer));
        badgeCounter.addSource(unreadNotifications, integer -> updateBadgeCounter(integer, unreadGeneralMessages.getValue()));

        // observeForever has no lifecycle owner, so the badge stays in sync for as long as the
        // process lives; each new total goes to ShortcutBadger for the launcher icon.
        badgeCounter.observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                Log.d("DEBUG_C", "count: " + integer);

                ShortcutBadger.applyCount(App.getApp(), integer);
            }
        });
    }

    /**
     * The method fetches the notifications list, update it in the DB.
     */
    public void updateNotifications() {
        // Token and user id are read on the caller's thread before queueing, so the task uses the
        // credentials current at call time.
        final String token = APIToken.getToken(App.getApp());
        final String userId = UserInfo.getUserId(App.getApp());

        final ServerAPI api = APIManager.getManager().getServerAPI();

        Logger.log("DEBUG_BS: updateNotifications 3");

        // start loader
        loaderData.setValue(true);

        // Two phases run in order on the request thread: notifications, then categories. An
        // exception in the first is only logged and the category fetch still runs, but a 401 in
        // either phase returns from the whole task.
        requestsExecutor.execute(() -> {
            // fetch the notifications list
            try {
                Logger.log("DEBUG_BS: Update notifications");
                Response<NotificationResponse> response = api.getNotificationsList(token, userId, userId).execute();

                // Logout must run on the main thread, so it is posted there and the rest of the
                // task, including the category fetch, is skipped.
                if (response.code() == 401) {
                    new Handler(Looper.getMainLooper()).post(() -> SettingsActivity.logout(App.getApp()));
                    return;
                }

                NotificationResponse body = response.body();

                // A null body or a null list leaves the stored notifications untouched.
                if (body != null && body.notifications != null) {
                    Logger.log("DEBUG_BS: body.notifications: " + body.notifications.size());
                    NotificationDao dao = AppDatabase.getDb().notificationDao();

                    // load all remotesIDs to proceed non-actual rows
                    List<String> remoteIds = new ArrayList<>();

                    // unread notifications
                    List<String> unreadNotifications = new ArrayList<>();

                    BoostNotification notification;
                    Long oldId;

                    // parse all items
                    for (NotificationItemResponse item : body.notifications) {
                        // Deleted items are skipped before their remoteId is added, so they are
                        // absent from the list handed to dao.delete below.
                        if (item.isDeleted == 1) {
                            // skip deleted notifications
                            continue;
                        }
                        notification = new BoostNotification();

                        notification.remoteId = item.remoteId;
                        notification.taskId = item.taskId;
                        notification.surveyId = item.surveySubmissionId;
                        notification.pictureId = item.pictureId;
                        notification.expenseId = item.expenseId;
                        notification.slotId = item.slotId;
                        notification.isSystem = item.systemNotification == 1;     // system or custom?
                        notification.title = item.title;
                        notification.projects = item.projects;
                        notification.body = item.text;
                        notification.categoryId = item.categoryId;
                        notification.categoryName = item.categoryName;
                        notification.date = StringUtil.fromChatApiTime(item.date);

                        // Server read states: 0 is a newly delivered notification, stored unread
                        // and queued to be reported back as status 1; 2 is read; any other value,
                        // e.g. 1, is stored unread without being reported again.
                        if (item.readStatus == 0) {
                            // add id to mark notification as read
                            unreadNotifications.add(notification.remoteId);

                            // save status as false
                            notification.isRead = false;
                        } else {
                            notification.isRead = item.readStatus == 2;
                        }

                        // Upsert keyed by remoteId: reusing the existing local primary key makes
                        // update rewrite that row instead of inserting a duplicate.
                        oldId = dao.getNotificationId(notification.remoteId);
                        if (oldId == null) {
                            dao.insert(notification);
                        } else {
                            notification.id = oldId;

                            dao.update(notification);
                        }

                        // remove all that does not actual
                        remoteIds.add(notification.remoteId);
                    }

                    // Called once after all upserts with the remoteIds of every kept item; if
                    // every item was deleted, the list passed is empty.
                    dao.delete(remoteIds);

                    // send requests to change status of unread notifications
                    if (!unreadNotifications.isEmpty()) {
                        String changeStatusUpdatedAtString = StringUtil.toChatApiTime(new Date().getTime());

                        for (String id : unreadNotifications) {
                            api.changeNotificationStatus(token, userId, userId, id, 1, changeStatusUpdatedAtString).execute();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                Logger.log("DEBUG_CH: response error: " + e.getMessage());
            }

            Logger.log("DEBUG_BS: update end");

            // fetch categories
            try {
                // Categories use the same upsert-by-remoteId pattern, with system and manual maps
                // sharing one remoteIds list; a key present in both maps is written twice, and the
                // manual pass runs last, leaving isSystem false.
                Response<CategoriesResponse> response = api.getCategories(token, userId, userId).execute();

                if (response.code() == 401) {
                    new Handler(Looper.getMainLooper()).post(() -> SettingsActivity.logout(App.getApp()));
                    return;
                }

                CategoriesResponse body = response.body();

                // Both maps are required; if either is null no category row is changed.
                if (body != null && body.systemCategories != null && body.manualCategories != null) {
                    NotificationCategoryDao dao = AppDatabase.getDb().notificationCategoryDao();

                    // load all remotesIDs to proceed non-actual rows
                    List<Integer> remoteIds = new ArrayList<>();

                    NotificationCategory category;
                    Long oldId;

                    for (Integer key : body.systemCategories.keySet()) {
                        category = new NotificationCategory();

                        category.remoteId = key;
                        category.name = body.systemCategories.get(key);
                        category.isSystem = true;   // system

                        oldId = dao.getCategoryId(key);
                        if (oldId == null) {
                            dao.insert(category);
                        } else {
                            category.id = oldId;

                            dao.update(category);
                        }

                        // remove all that does not actual
                        remoteIds.add(category.remoteId);
                    }

                    for (Integer key : body.manualCategories.keySet()) {
                        category = new NotificationCategory();

                        category.remoteId = key;
                        category.name = body.manualCategories.get(key);
                        category.isSystem = false;   // custom

                        oldId = dao.getCategoryId(key);
                        if (oldId == null) {
                            dao.insert(category);
                        } else {
                            category.id = oldId;

                            dao.update(category);
                        }

                        // remove all that does not actual
                        remoteIds.add(category.remoteId);
                    }

                    // Receives the keys of both maps together, once after both loops.
                    dao.delete(remoteIds);
                }
            } catch (Exception e) {
                e.printStackTrace();

                Logger.log("DEBUG_CH: response error: " + e.getMessage());
            }

            // end of loading
            loaderData.postValue(false);
        });
    }

    /**
     * The method fetches the unread general messages count and posts it to the live data.
     */
    public void updateUnreadGeneralMessagesCount() {
        // Credentials are captured at call time, as in updateNotifications.
        final String token = APIToken.getToken(App.getApp());
        final String userId = UserInfo.getUserId(App.getApp());

        requestsExecutor.execute(() -> {
            try {
                UnreadGeneralMessagesResponse body;

                final ServerAPI api = APIManager.getManager().getServerAPI();

                Response<UnreadGeneralMessagesResponse> response = api.unreadGeneralMessagesCount(token, userId, userId).execute();

                if (response.code() == 401) {
                    new Handler(Looper.getMainLooper()).post(() -> SettingsActivity.logout(App.getApp()));
                    return;
                }

                // Only a 200 reply with a body changes the count; any other code keeps the
                // previous value, which the badge keeps showing.
                if (response.code() == 200) {
                    body = response.body();
                    if (body != null) {
                        unreadGeneralMessages.postValue(body.count);
                    }
                }

                Logger.log("DEBUG_CH: updateUnreadGeneralMessagesCount response: " + response.isSuccessful());
            } catch (Exception e) {
                e.printStackTrace();

                Logger.log("DEBUG_CH: updateUnreadGeneralMessagesCount response error: " + e.getMessage());
            }
        });
    }

    /**
     * A missing count counts as 0, e.g. 3 unread notifications and a not-yet-fetched message count
     * (null) give a badge of 3. It is called from the MediatorLiveData source callbacks, which run
     * on the main thread, so setValue is used.
     */
    private void updateBadgeCounter(Integer unreadNotifications, Integer unreadGeneralMessages) {
        if (unreadNotifications == null) {
            unreadNotifications = 0;
        }

        if (unreadGeneralMessages == null) {
            unreadGeneralMessages = 0;
        }

        badgeCounter.setValue(unreadNotifications + unreadGeneralMessages);
    }

    /**
     * Sends status 2, the same code updateNotifications reads as read, and updates the local row
     * through updateUnreadNotification only when the server replies 200; any other reply or an
     * exception leaves the database unchanged.
     */
    public void updateNotificationStatusToRead(String remoteId) {
        final String token = APIToken.getToken(App.getApp());
        final String userId = UserInfo.getUserId(App.getApp());

        requestsExecutor.execute(() -> {
            try {
                final ServerAPI api = APIManager.getManager().getServerAPI();

                Response<?> response = api.changeNotificationStatus(token, userId, userId, remoteId, 2, StringUtil.toChatApiTime(new Date().getTime())).execute();

                if (response.code() == 200) {
                    AppDatabase.getDb().notificationDao().updateUnreadNotification(remoteId);
                }

                Logger.log("DEBUG_CH: updateNotificationStatus response: " + response.isSuccessful());
            } catch (Exception e) {
                e.printStackTrace();

                Logger.log("DEBUG_CH: updateNotificationStatus response error: " + e.getMessage());
            }
        });
    }

    /**
     * Sends the given status as is; the response is only logged and the local database is not
     * touched.
     */
    public void updateNotificationStatus(String remoteId, int status) {
        final String token = APIToken.getToken(App.getApp());
        final String userId = UserInfo.getUserId(App.getApp());

        requestsExecutor.execute(() -> {
            try {
                final ServerAPI api = APIManager.getManager().getServerAPI();

                Response<?> response = api.changeNotificationStatus(token, userId, userId, remoteId, status, StringUtil.toChatApiTime(new Date().getTime())).execute();

                Logger.log("DEBUG_CH: updateNotificationStatus response: " + response.isSuccessful());
            } catch (Exception e) {
                e.printStackTrace();

                Logger.log("DEBUG_CH: updateNotificationStatus response error: " + e.getMessage());
            }
        });
    }

    /**
     * This method allows to fetch all messages from server by remote id first.
     * Also can fetch only the messages which is later than the last message in chat.
     * Messages parsed and saved to DB.
     */
    public void updateChatMessages(String remoteId) {
        // Messages are stored per user and notification: parentId is the user id and remoteId the
        // notification id.
        final String token = APIToken.getToken(App.getApp());
        final String userId = UserInfo.getUserId(App.getApp());

        requestsExecutor.execute(() -> {
            List<MessageItemResponse> data;

            ChatMessageDao dao = AppDatabase.getDb().chatMessageDao();
            // The newest stored message for this thread decides between fetching the whole thread
            // and fetching only newer messages.
            ChatMessage lastMessage = dao.getLastMessage(userId, remoteId);

            final ServerAPI api = APIManager.getManager().getServerAPI();

            Response<MessagesResponse> completeResponse;
            Response<List<MessageItemResponse>> newItemsResponse;

            try {
                if (lastMessage == null) {
                    completeResponse = api.getMessagesByNotificationId(token, userId, userId, remoteId).execute();

                    if (completeResponse.code() == 401) {
                        new Handler(Looper.getMainLooper()).post(() -> SettingsActivity.logout(App.getApp(), true));
                        return;
                    }

                    MessagesResponse body = completeResponse.body();

                    if (body != null) {
                        data = body.data;
                    } else {
                        throw new Exception("body is null");
                    }
                } else {
                    // Asks for messages from 10 s before the last stored one, e.g. a last date of
                    // 1,000,000 ms gives a cutoff of 990,000 ms; the overlap this returns is
                    // dropped by the duplicate check below.
                    newItemsResponse = api.getNewMessagesByNotificationId(token, userId, userId, remoteId, StringUtil.toChatApiTime(lastMessage.date - 10 * 1000)).execute();

                    if (newItemsResponse.code() == 401) {
                        new Handler(Looper.getMainLooper()).post(() -> SettingsActivity.logout(App.getApp(), true));
                        return;
                    }

                    List<MessageItemResponse> body = newItemsResponse.body();

                    if (body != null) {
                        data = new ArrayList<>(body);
                    } else {
                        throw new Exception("body is null");
                    }
                }

                // proceed result and transform to new items in DB
                List<ChatMessage> messages = new ArrayList<>();
                ChatMessage chatMessage;

                for (MessageItemResponse item : data) {
                    chatMessage = new ChatMessage();

                    chatMessage.parentId = userId;
                    chatMessage.remoteId = remoteId;
                    chatMessage.remoteMsgId = item.msgId;

                    // manager 0 marks a message written by the user; any other value marks one
                    // from a manager.
                    chatMessage.isPersonal = item.manager == 0;
                    chatMessage.body = item.message;
                    chatMessage.date = StringUtil.fromChatApiTime(item.messagetime);

                    // search update before creating
                    if (dao.getMessageId(userId, remoteId, chatMessage.body, chatMessage.remoteMsgId) != null) {
                        // ignore, the same message is already exists
                        continue;
                    }

                    // Reached only when no stored message has the same body and remote message id;
                    // personal messages start as sent, manager ones as read.
                    if (chatMessage.isPersonal) {
                        chatMessage.status = ChatStatus.SENDING_DONE;
                    } else {
                        chatMessage.status = ChatStatus.READ;
                    }

                    // add for insert
                    messages.add(chatMessage);
                }

                // Walks back from the end of this batch and marks the trailing run of manager
                // messages UNREAD, stopping at the first personal one; e.g. [personal, manager,
                // manager] become [SENDING_DONE, UNREAD, UNREAD], and a manager message before
                // that personal one stays READ.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    chatMessage = messages.get(i);

                    if (chatMessage.isPersonal) {
                        // stop changes because previous message is not a manager message
                        break;
                    } else {
                        // it is a manager message, change the status
                        chatMessage.status = ChatStatus.UNREAD;
                    }
                }

                // All new messages go in with one insert call; when nothing new arrived the list
                // is empty.
                dao.insert(messages);
            } catch (Exception e) {
                e.printStackTrace();

                Logger.log("DEBUG_CH: response error: " + e.getMessage());
            }
        });
    }

    /**
     * The method works only for general chat messages.
     * It fetches the messages from the server, recognize which messages are new and which already
     * exist in the DB. Store all new messages and update the statuses of the current messages
     * (from the server). Sort by a date new values to show properly in the list.
     */
    public void updateGeneralChatMessages() {
        // Only page 1 is synced into the database here; getGeneralMessagesByPage fetches other
        // pages without storing them.
        final String token = APIToken.getToken(App.getApp());
        final String userId = UserInfo.getUserId(App.getApp());

        requestsExecutor.execute(() -> {
            MessagesGeneralResponse response;

            ChatMessageDao dao = AppDatabase.getDb().chatMessageDao();

            final ServerAPI api = APIManager.getManager().getServerAPI();

            try {
                // A non-success reply has a null body and ends up in the catch as "body is null",
                // so it is only logged; there is no 401 handling on this path.
                response = api.getGeneralMessagesByPage(token, userId, userId, 1).execute().body();

                if (response != null) {
                    // proceed result and transform to new items in DB
                    ArrayList<MessagesGeneralItemResponse> messagesReceived = response.messages;
                    ArrayList<ChatMessage> loadedMessages = new ArrayList<>();
                    ChatMessage loadedMessage;

                    for (MessagesGeneralItemResponse itemResponse : messagesReceived) {
                        Logger.log("DEBUG_CH: received msg: " + itemResponse.message + ", " + itemResponse.messagetime + ", " +
                                "" + itemResponse.status + ", " + itemResponse.msgId);

                        loadedMessage = parseGeneralMessage(itemResponse, userId);

                        // Stored messages are matched by body and remote message id; the general
                        // chat uses the user id as both parent and remote id.
                        ChatMessage dbMessage = dao.getMessage(userId, userId, loadedMessage.body, loadedMessage.remoteMsgId);
                        if (dbMessage != null) {
                            // such message is already exist in the DB, update the status
                            if (loadedMessage.status != dbMessage.status) {
                                // Only fields that differ are written, each keyed by the remote
                                // message id.
                                dao.updateStatusByRemoteId(loadedMessage.remoteMsgId, loadedMessage.status);
                            }

                            // update category
                            if (!TextUtils.equals(loadedMessage.categoryTitle, dbMessage.categoryTitle)) {
                                dao.updateCategoryByRemoteId(loadedMessage.remoteMsgId, loadedMessage.categoryTitle);
                            }
                        } else {
                            // such message does not exist in the DB yet, add for insert
                            loadedMessages.add(loadedMessage);
                        }
                    }

                    // sort to show properly in list
                    Collections.sort(loadedMessages, (o1, o2) -> o2.date < o1.date ? -1 : (o2.date == o1.date ? 0 : 1));

                    // The new messages were sorted by descending date just before this insert,
                    // e.g. dates 5, 9, 7 are inserted as 9, 7, 5.
                    dao.insert(loadedMessages);
                } else {
                    throw new Exception("body is null");
                }
            } catch (Exception e) {
                e.printStackTrace();

                Logger.log("DEBUG_CH: response error: " + e.getMessage());
            }
        });
    }

    /**
     * Maps one server item to a general-chat ChatMessage whose parentId and remoteId are both the
     * user id; shared by the database sync and the paged loader.
     */
    private ChatMessage parseGeneralMessage(MessagesGeneralItemResponse itemResponse, String userId) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.parentId = userId;
        chatMessage.remoteId = userId;

        chatMessage.remoteMsgId = itemResponse.msgId;
        chatMessage.isPersonal = itemResponse.manager == 0;

        chatMessage.title = itemResponse.title;
        chatMessage.body = itemResponse.message;

        chatMessage.manager = itemResponse.getManager();
        chatMessage.date = StringUtil.fromChatApiTime(itemResponse.messagetime);
        // A missing pushread time is stored as 0.
        chatMessage.dateRead = itemResponse.pushread != null ? StringUtil.fromChatApiTime(itemResponse.pushread) : 0;
        chatMessage.categoryTitle = itemResponse.getCategoryTitle();

        // map the server status to the local message status
        if (chatMessage.isPersonal) {
            // For the user's own messages, server status 1 maps to delivered and 2 to read, and
            // anything else, including 0, to sent. Manager messages are read only at status 2 and
            // unread otherwise.
            if (itemResponse.status == 1) {
                chatMessage.status = ChatStatus.SENDING_DELIVERED;
            } else if (itemResponse.status == 2) {
                chatMessage.status = ChatStatus.READ;
            } else {
                chatMessage.status = ChatStatus.SENDING_DONE;
            }
        } else {
            if (itemResponse.status == 2) {
                chatMessage.status = ChatStatus.READ;
            } else {
                chatMessage.status = ChatStatus.UNREAD;
            }
        }

        // get quote if present
        if (itemResponse.quotedMessage != null) {
            MessagesGeneralItemResponse quote = itemResponse.quotedMessage;

            chatMessage.quote = new QuoteMsg();
            chatMessage.quote.quoteIsPersonal = quote.manager == 0;
            // A sender name is kept only for manager quotes that carry a quotedSender; quotes of
            // the user's own messages get null.
            chatMessage.quote.quoteManager = quote.manager == 0 || quote.quotedSender == null ? null : quote.quotedSender.getFullName();
            chatMessage.quote.quoteMsg = quote.message;
            chatMessage.quote.quoteDate = StringUtil.fromChatApiTime(quote.messagetime);
        }
        return chatMessage;
    }

    /**
     * Runs the request on the calling thread, so it must not be called on the main thread, where
     * Android forbids network access. On any error it logs and returns the empty list, never null,
     * so callers see a failure as an empty page.
     */
    public ArrayList<ChatMessageList> getGeneralMessagesByPage(int page) {
        final String token = APIToken.getToken(App.getApp());
        final String userId = UserInfo.getUserId(App.getApp());

        MessagesGeneralResponse response;

        ArrayList<ChatMessageList> loadedMessages = new ArrayList<>();

        try {
            final ServerAPI api = APIManager.getManager().getServerAPI();

            response = api.getGeneralMessagesByPage(token, userId, userId, page).execute().body();

            if (response != null) {
                // proceed result and transform to new items in DB
                ChatMessage chatMessage;
                ChatMessageList message;

                for (MessagesGeneralItemResponse itemResponse : response.messages) {
                    Logger.log("DEBUG_CH: msg: " + itemResponse.message + ", " + itemResponse.messagetime + ", " + itemResponse.status);

                    chatMessage = parseGeneralMessage(itemResponse, userId);

                    // create a message object to show in list
                    message = new ChatMessageList();

                    // Copies the parsed fields into a display object; parentId, remoteId and
                    // dateRead are not carried over.
                    message.remoteMsgId = chatMessage.remoteMsgId;
                    message.isPersonal = chatMessage.isPersonal;
                    message.title = chatMessage.title;
                    message.body = chatMessage.body;
                    message.manager = chatMessage.manager;
                    message.date = chatMessage.date;
                    message.categoryTitle = chatMessage.categoryTitle;
                    message.status = chatMessage.status;

                    message.quote = chatMessage.quote;

                    // add to list
                    loadedMessages.add(message);
                }
            } else {
                throw new Exception("body is null");
            }
        } catch (Exception e) {
            e.printStackTrace();

            Logger.log("DEBUG_CH: response error: " + e.getMessage());
        }

        return loadedMessages;
    }

    /**
     * Updates the status of the message on the server.
     *
     * @param id     - the id of the message on the server that must be changed
     * @param status - new message status
     */
    public void updateGeneralMessageStatus(int id, int status) {
        // Queued on updateStatusExecutor so status changes go out in call order without waiting
        // for syncs; unlike the other requests, token and user id are read when the task runs, not
        // at call time.
        Logger.log("DEBUG_CH: updateNotificationStatus: execute: " + id + " " + status);

        updateStatusExecutor.execute(() -> {
            final String token = APIToken.getToken(App.getApp());
            final String userId = UserInfo.getUserId(App.getApp());

            try {
                final ServerAPI api = APIManager.getManager().getServerAPI();

                // Only the outcome is logged; a failed request is not retried.
                Response<?> response = api.changeGeneralChatMessageStatus(token, userId, userId, id, status, StringUtil.toChatApiTime(new Date().getTime
                        ())).execute();

                Logger.log("DEBUG_CH: updateNotificationStatus response: " + response.isSuccessful());
            } catch (Exception e) {
                e.printStackTrace();

                Logger.log("DEBUG_CH: updateNotificationStatus response error: " + e.getMessage());
            }
        });
    }

    /**
     * Updates the status of the message in the DB.
     *
     * @param remoteId - the remote (server) id of the message that must be updated in the DB
     * @param status   - new message status
     */
    public void updateGeneralMessageStatusDB(String remoteId, int status) {
        // Queued on the same executor as updateGeneralMessageStatus, so a DB update and a server
        // update queued in turn run in that order.
        Logger.log("DEBUG_BS: updateGeneralMessageStatusDB: execute: " + remoteId + " " + status);

        updateStatusExecutor.execute(() -> {
            Logger.log("DEBUG_BS: updateGeneralMessageStatusDB: updateStatusByRemoteId: " + remoteId + " " + status);

            ChatMessageDao dao = AppDatabase.getDb().chatMessageDao();
            // Polls up to 5 times, 1 s apart, for a row with this remote id, covering the case
            // where the message is still being inserted by a sync on requestsExecutor; after about
            // 5 s it goes on to the update whether or not the row appeared.
            int count = 5;

            // check message by the remote id
            while (dao.getMessageStatusByRemoteId(Integer.parseInt(remoteId)) == null && count > 0) {
                count--;

                Logger.log("DEBUG_STATUS: message not found");

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reached either when the row exists or after the fifth retry.
            Logger.log("DEBUG_STATUS: message found");

            // remoteId must parse as an int; a NumberFormatException here or in the loop ends the
            // task before the update.
            AppDatabase.getDb().chatMessageDao().updateStatusByRemoteId(Integer.parseInt(remoteId), status);
        });
    }

    /**
     * Resets only the general-message count, so the badge drops to the unread-notification count;
     * postValue lets any thread call this, with the change applied later on the main thread.
     */
    public void clearCounters() {
        unreadGeneralMessages.postValue(0);
    }
}
