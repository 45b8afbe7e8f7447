/*
 * Builds a raw SQL query over the Notification table from the saved filter and sort preferences of
 * one tab (system or not) and exposes the results as LiveData. init stores the tab flag and runs
 * the first query. updateLiveData is rerun after those preferences change and swaps the database
 * source behind one MediatorLiveData, so observers keep watching the same object. updateReadStatus
 * asks the notifications manager to mark an unread item as read.
 */
package com.melvovio.boost.ui.main.tabs.notifications.tab;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.melvovio.boost.database.AppDatabase;
import com.melvovio.boost.database.notification.BoostNotification;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.managers.boost_notifications.BoostNotificationReadStatus;
import com.melvovio.boost.helpers.managers.boost_notifications.BoostNotificationSortType;
import com.melvovio.boost.helpers.managers.boost_notifications.BoostNotificationsManager;

import java.util.List;

public class NotificationTabViewModel extends ViewModel {

    /**
     * A stable object handed to observers; only the source feeding it changes.
     */
    private MediatorLiveData<List<BoostNotification>> data = new MediatorLiveData<>();
    private LiveData<List<BoostNotification>> dbData;
    private boolean isSystem;

    public void init(boolean isSystem) {
        this.isSystem = isSystem;
        updateLiveData();
    }

    public void updateLiveData() {
        // Removing the old source first stops results of the previous query from still being
        // forwarded into data.
        if (dbData != null) {
            data.removeSource(dbData);
            dbData = null;
        }
        String sql = "SELECT * FROM Notification WHERE isSystem = " + ((isSystem) ? 1 : 0) + " ";
        int categoryId = PreferenceUtil.getNotificationsCategory(isSystem);
        // A category id of zero or below means no category filter is added.
        if (categoryId > 0) {
            sql += "AND categoryId = " + categoryId + " ";
        }
        int readStatus = PreferenceUtil.getNotificationsReadStatus(isSystem);
        // Any value other than ALL or READ means unread only.
        if (readStatus != BoostNotificationReadStatus.ALL) {
            sql += "AND isRead = " + ((readStatus == BoostNotificationReadStatus.READ) ? 1 : 0) + " ";
        }
        int sortType = PreferenceUtil.getNotificationsSortType(isSystem);
        boolean isSortOrderAsc = PreferenceUtil.isNotificationsSortOrderAsc(isSystem);
        sql += "ORDER BY ";
        // Any sort type other than CATEGORY or READ_STATUS sorts by date. For example, system,
        // category 4, UNREAD, DATE, descending gives "... isSystem = 1 AND categoryId = 4 AND
        // isRead = 0 ORDER BY date DESC".
        if (sortType == BoostNotificationSortType.CATEGORY) {
            sql += "categoryName ";
        } else if (sortType == BoostNotificationSortType.READ_STATUS) {
            sql += "isRead ";
        } else {
            sql += "date ";
        }
        sql += (isSortOrderAsc) ? "ASC " : "DESC ";
        dbData = AppDatabase.getDb().notificationDao().getAll(new SimpleSQLiteQuery(sql));
        // Each result emitted by the new query is copied into data, which passes it on to
        // observers.
        data.addSource(dbData, value -> data.setValue(value));
    }

    public LiveData<List<BoostNotification>> getData() {
        return data;
    }

    public void updateReadStatus(BoostNotification notification) {
        // An item that is already read triggers no call to the manager.
        if (!notification.isRead) {
            BoostNotificationsManager manager = BoostNotificationsManager.getManager();
            manager.updateNotificationStatusToRead(notification.remoteId);
        }
    }
}
