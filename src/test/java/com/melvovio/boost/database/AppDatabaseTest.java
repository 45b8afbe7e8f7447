package com.melvovio.boost.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvovio.boost.database.chat_message.ChatMessage;
import com.melvovio.boost.database.chat_message.ChatMessageDao;
import com.melvovio.boost.database.notification.BoostNotification;
import com.melvovio.boost.database.notification.NotificationDao;
import com.melvovio.boost.database.notification.categories.NotificationCategory;
import com.melvovio.boost.database.notification.categories.NotificationCategoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Room database (J20 notifications and categories, J23 general chat, J5 logout) used the way
 * BoostNotificationsManager and SettingsActivity.logout use it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void notificationsCategoriesAndChatAreStoredAndClearedOnLogout() throws Exception {
        AppDatabase db = AppDatabase.getDb();
        // One database a process: rows of earlier tests go first.
        db.deleteAll();

        // notifications: insert new, update an existing row by its local id, badge count, sweep
        NotificationDao notifications = db.notificationDao();
        Integer[] unread = new Integer[1];
        notifications.getUnreadCountData().observeForever(count -> unread[0] = count);

        BoostNotification first = new BoostNotification();
        first.remoteId = "101";
        first.title = "New task";
        first.categoryId = 3;
        assertNull(notifications.getNotificationId("101"));
        notifications.insert(first);
        first.id = notifications.getNotificationId("101");
        first.title = "Changed task";
        notifications.update(first);
        assertEquals("Changed task", notifications.getNotification("101").title);

        BoostNotification read = new BoostNotification();
        read.remoteId = "102";
        read.isRead = true;
        notifications.insert(read);
        for (int i = 0; i < 200 && (unread[0] == null || unread[0] != 1); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Integer.valueOf(1), unread[0]);

        notifications.delete(Collections.singletonList("101"));
        assertNotNull(notifications.getNotificationId("101"));
        assertNull(notifications.getNotificationId("102"));

        // categories: a known remote id updates the row with its local id
        NotificationCategoryDao categories = db.notificationCategoryDao();
        NotificationCategory category = new NotificationCategory();
        category.remoteId = 3;
        category.name = "Planning";
        category.isSystem = true;
        categories.insert(category);
        NotificationCategory renamed = new NotificationCategory();
        renamed.remoteId = 3;
        renamed.name = "Schedule";
        renamed.isSystem = true;
        renamed.id = categories.getCategoryId(3);
        categories.update(renamed);
        assertEquals(1, categories.getCategories(true).size());
        assertEquals("Schedule", categories.getCategories(true).get(0).name);

        // general chat: stored page, found again by body and remote id, status changed by remote id
        ChatMessageDao chat = db.chatMessageDao();
        ChatMessage message = new ChatMessage();
        message.parentId = "42";
        message.remoteId = "42";
        message.body = "See you tomorrow";
        message.remoteMsgId = 12;
        message.status = 202;
        List<ChatMessage> page = new ArrayList<>();
        page.add(message);
        chat.insert(page);
        assertNotNull(chat.getMessage("42", "42", "See you tomorrow", 12));
        chat.updateStatusByRemoteId(12, 201);
        assertEquals(Integer.valueOf(201), chat.getMessageStatusByRemoteId(12));

        // logout empties the three tables on the main thread
        db.deleteAll();
        assertNull(notifications.getNotificationId("101"));
        assertTrue(categories.getCategories(true).isEmpty());
        assertNull(chat.getMessageStatusByRemoteId(12));
    }
}
