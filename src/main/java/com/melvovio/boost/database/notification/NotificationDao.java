/*
 * Room DAO for the Notification table. It inserts, updates and looks up rows by remoteId, and
 * exposes filtered lists and an unread count as LiveData that refreshes when the table changes.
 * Two list queries read NotificationCategory to split system notifications from manual ones.
 */
package com.melvovio.boost.database.notification;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.List;

@Dao
public interface NotificationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(BoostNotification notification);

    @Update
    void update(BoostNotification notification);

    @Query("SELECT * FROM Notification WHERE remoteId = :remoteId LIMIT 1")
    BoostNotification getNotification(String remoteId);

    @Query("SELECT Id FROM Notification WHERE remoteId = :remoteId LIMIT 1")
    Long getNotificationId(String remoteId);

    /**
     * The caller builds the whole SQL. observedEntities is what lets this LiveData refresh when
     * the Notification table changes.
     */
    @RawQuery(observedEntities = BoostNotification.class)
    LiveData<List<BoostNotification>> getAll(SimpleSQLiteQuery query);

    /**
     * Newest first by id. The overload below adds a LIMIT, for example 5 returns only the five
     * highest ids.
     */
    @Query("SELECT * FROM Notification WHERE isSystem = :isSystem AND categoryId = :categoryId ORDER BY Id DESC")
    LiveData<List<BoostNotification>> getAll(boolean isSystem, int categoryId);

    @Query("SELECT * FROM Notification WHERE isSystem = :isSystem AND categoryId = :categoryId ORDER BY Id DESC LIMIT :limit")
    LiveData<List<BoostNotification>> getAll(boolean isSystem, int categoryId, int limit);

    @Query("UPDATE Notification SET isRead = 1 WHERE remoteId = :remoteId")
    void updateUnreadNotification(String remoteId);

    @Query("DELETE FROM Notification")
    void deleteAll();

    /**
     * Counts rows with isRead = 0 and re-emits the count after every change to the table.
     */
    @Query("SELECT COUNT(id) as total_unread FROM Notification WHERE isRead = 0")
    LiveData<Integer> getUnreadCountData();

    /**
     * Rows with categoryId 0, plus rows whose category exists in NotificationCategory and whose
     * own isSystem flag is set. The outer isSystem refers to the Notification table.
     */
    @Query("SELECT * FROM Notification WHERE categoryId = 0 OR (categoryId IN (SELECT remoteId FROM NotificationCategory) AND isSystem = 1) ORDER BY id DESC")
    LiveData<List<BoostNotification>> getSystemListData();

    /**
     * Only the category's isSystem flag is checked here; the notification's own isSystem flag is
     * not.
     */
    @Query("SELECT * FROM Notification WHERE categoryId IN (SELECT remoteId FROM NotificationCategory WHERE isSystem = 0) ORDER BY id DESC")
    LiveData<List<BoostNotification>> getManualListData();

    /**
     * Keeps only the listed remoteIds. Under SQL NOT IN, a row whose remoteId is NULL is not
     * deleted when the list is non-empty.
     */
    @Query("DELETE FROM Notification WHERE remoteId NOT IN (:excludedRemoteIds)")
    void delete(List<String> excludedRemoteIds);

}
