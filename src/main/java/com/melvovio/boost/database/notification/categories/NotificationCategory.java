package com.melvovio.boost.database.notification.categories;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity
public class NotificationCategory {

    @PrimaryKey(autoGenerate = true)
    public long id;

    /**
     * This is the server identifier; notifications refer to it through categoryId.
     */
    public int remoteId;

    public String name;

    // Selection state is kept in memory only, it is not a table column
    @Ignore
    public boolean isSelected;

    public boolean isSystem;
}
