package com.melvovio.boost.api.models.responce;

/**
 * Answer of notification/unreadMessagesCount: the unread manager messages of the general chat.
 */
public class UnreadGeneralMessagesResponse {
    public int count;
}
