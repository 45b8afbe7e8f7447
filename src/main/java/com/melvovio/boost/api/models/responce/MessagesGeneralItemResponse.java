package com.melvovio.boost.api.models.responce;

/**
 * One message of the general chat. A quoted message comes as quotedMessage, with its writer in
 * quotedSender.
 */
public class MessagesGeneralItemResponse {
    public int msgId;
    /**
     * 0 when the user wrote it.
     */
    public int manager;
    public String title;
    public String message;
    public String messagetime;
    public String pushread;
    public int status;
    public MessagesGeneralItemResponse quotedMessage;
    public Sender quotedSender;

    /**
     * The manager who wrote the message.
     */
    private Sender sender;
    private String categoryTitle;

    public String getManager() {
        return sender == null ? null : sender.getFullName();
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public static class Sender {
        private String firstname;
        private String lastname;

        public String getFullName() {
            return firstname + " " + lastname;
        }
    }
}
