package com.melvovio.boost.api.models.responce;

/**
 * Answer of notification/saveMessage and notification/saveGeneralChatMessage: the stored message.
 */
public class MessagesSavedData {
    public Msg msg;

    public static class Msg {
        public Integer msgId;
        public String messagetime;
        public Integer quotedMsgId;
    }
}
