/*
 * Read-only projection of a chat row, without dateRead, parentId and remoteId.
 * ChatMessageDao.getMessages fills it column by column.
 */
package com.melvovio.boost.database.chat_message;

import androidx.room.Embedded;

public class ChatMessageList {

    public long id;

    public String manager;

    public String body;

    public long date;

    public int status;

    public String categoryTitle;

    @Embedded
    public QuoteMsg quote;

    public int remoteMsgId;

    public boolean isPersonal;

    public String title;
}
