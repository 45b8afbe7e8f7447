package com.melvovio.boost.api.models.responce;

import java.util.ArrayList;

/**
 * Answer of notification/generalChatMessages: one page of the general chat, newest first.
 */
public class MessagesGeneralResponse {
    public ArrayList<MessagesGeneralItemResponse> messages;
}
