/*
 * Room DAO for notification categories: insert, update, look up by remoteId, list by system flag,
 * and delete everything or all rows not in a given list.
 */
package com.melvovio.boost.database.notification.categories;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface NotificationCategoryDao {

    /**
     * ABORT makes a conflicting insert, such as a repeated non-zero id, throw instead of replacing
     * the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(NotificationCategory category);

    @Update
    void update(NotificationCategory category);

    @Query("DELETE FROM NotificationCategory")
    void deleteAll();

    /**
     * Returns null when no category has this remoteId.
     */
    @Query("SELECT id FROM NotificationCategory WHERE remoteId = :remoteId")
    Long getCategoryId(int remoteId);

    @Query("SELECT * FROM NotificationCategory WHERE isSystem = :isSystem ORDER BY remoteId")
    List<NotificationCategory> getCategories(boolean isSystem);

    /**
     * Removes every category whose remoteId is not in the list.
     */
    @Query("DELETE FROM NotificationCategory WHERE remoteId NOT IN (:excludedRemoteIds)")
    void delete(List<Integer> excludedRemoteIds);
}
