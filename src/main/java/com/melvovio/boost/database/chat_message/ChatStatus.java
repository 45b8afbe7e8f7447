/*
 * Codes stored in ChatMessage.status. The 12x values track sending and the 20x values track
 * reading.
 */
package com.melvovio.boost.database.chat_message;

public interface ChatStatus {

    int SENDING_IN_PROGRESS = 121;

    int SENDING_DONE = 122;

    int SENDING_FAIL = 123;

    int SENDING_DELIVERED = 124;

    int READ = 201;

    int UNREAD = 202;

}
