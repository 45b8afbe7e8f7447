/*
 * Room entity for one notification, stored in the table named Notification. categoryId links it to
 * a category, remoteId links it to the server, and the id fields at the end refer to related
 * items.
 */
package com.melvovio.boost.database.notification;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Notification")
public class BoostNotification {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public String body;

    public String title;

    public long date;

    public String remoteId;

    /**
     * NotificationDao compares this against NotificationCategory.remoteId, not against that
     * table's local id. 0 is used for system notifications that have no category.
     */
    public long categoryId;

    public String categoryName;

    public boolean isRead;

    public boolean isSystem;

    // Actions
    public String pictureId;
    public String surveyId;
    public String expenseId;
    public String slotId;
    public String taskId;
    public String projects;
}
