package com.melvovio.boost.database;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.melvovio.boost.App;
import com.melvovio.boost.database.chat_message.ChatMessage;
import com.melvovio.boost.database.chat_message.ChatMessageDao;
import com.melvovio.boost.database.notification.BoostNotification;
import com.melvovio.boost.database.notification.NotificationDao;
import com.melvovio.boost.database.notification.categories.NotificationCategory;
import com.melvovio.boost.database.notification.categories.NotificationCategoryDao;

/**
 * Room database of notifications, their categories and chat messages. It is a file of its own,
 * apart from Sugar's boost.db.
 */
@Database(entities = {BoostNotification.class, ChatMessage.class, NotificationCategory.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DB_NAME = "boost_room.db";

    private static AppDatabase db;

    /**
     * Built on first use from the application context. Queries are allowed on the main thread,
     * where logout calls deleteAll.
     */
    public static synchronized AppDatabase getDb() {
        if (db == null) {
            db = Room.databaseBuilder(App.getApp(), AppDatabase.class, DB_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return db;
    }

    public abstract NotificationDao notificationDao();

    public abstract ChatMessageDao chatMessageDao();

    public abstract NotificationCategoryDao notificationCategoryDao();

    /**
     * Empties the three tables.
     */
    public void deleteAll() {
        notificationDao().deleteAll();
        chatMessageDao().deleteAll();
        notificationCategoryDao().deleteAll();
    }
}
