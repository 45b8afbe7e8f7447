/*
 * Room entity storing one chat message per row. The DAO selects rows by manager and categoryTitle
 * and tracks delivery through status and remoteMsgId.
 */
package com.melvovio.boost.database.chat_message;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class ChatMessage {

    @PrimaryKey(autoGenerate = true)
    public long id;


    public String manager;

    public String body;

    public long date;

    public long dateRead;

    public int status;

    public String parentId;

    public String categoryTitle;

    /**
     * Embedded, so quoteMsg, quoteManager, quoteIsPersonal and quoteDate become columns of this
     * same table.
     */
    @Embedded
    public QuoteMsg quote;

    public int remoteMsgId;

    public boolean isPersonal;

    public String remoteId;

    public String title;
}
