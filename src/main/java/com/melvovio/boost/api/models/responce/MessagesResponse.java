package com.melvovio.boost.api.models.responce;

import java.util.List;

/**
 * Answer of notification/notificationMessages: the chat thread of one notification.
 */
public class MessagesResponse {
    public List<MessageItemResponse> data;
}
