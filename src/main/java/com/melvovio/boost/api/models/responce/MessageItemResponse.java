package com.melvovio.boost.api.models.responce;

/**
 * One message of a notification's chat thread.
 */
public class MessageItemResponse {
    public int msgId;
    /**
     * 0 when the user wrote it.
     */
    public int manager;
    public String message;
    public String messagetime;
}
