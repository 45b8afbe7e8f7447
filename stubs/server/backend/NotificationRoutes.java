package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the replacement of the app's backend for the tests and the start: notification/*, that
 * is notifications, the chat thread of a notification and the general chat (45 messages a page,
 * newest first: the app shows its newest 45 messages, then asks for page 2). Parameters come in
 * the query; times are "yyyy-MM-dd HH:mm:ss".
 */
final class NotificationRoutes {

    private static final int PAGE = 45;

    private NotificationRoutes() {
    }

    static void list(Http http, State s, State.User u) {
        JsonArray list = new JsonArray();
        for (State.Notification n : s.notifications) {
            if (n.userid.equals(u.id)) {
                JsonObject item = BackendServer.GSON.toJsonTree(n).getAsJsonObject();
                item.remove("userid");
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("notifications", list);
        http.json(answer);
    }

    static void categories(Http http, State s, State.User u) {
        JsonObject answer = new JsonObject();
        answer.add("systemCategories", BackendServer.GSON.toJsonTree(s.systemCategories));
        answer.add("manualCategories", BackendServer.GSON.toJsonTree(s.manualCategories));
        http.json(answer);
    }

    /** messageId is the notification's remoteId; status 1 delivered, 2 read (never lowered). */
    static void changeStatus(Http http, State s, State.User u) {
        State.Notification n = s.notification(u, http.param("messageId"));
        if (n == null) {
            http.text(404, "no notification");
        } else {
            n.readStatus = Math.max(n.readStatus, Integer.parseInt(http.param("status")));
        }
    }

    static void messages(Http http, State s, State.User u) {
        if (s.notification(u, http.param("messageId")) == null) {
            http.text(404, "no notification");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("data", thread(s, http.param("messageId"), ""));
        http.json(answer);
    }

    /** The thread's messages from lastReceivingTime on, as a bare array. */
    static void newMessages(Http http, State s, State.User u) {
        if (s.notification(u, http.param("messageId")) == null) {
            http.text(404, "no notification");
            return;
        }
        http.json(thread(s, http.param("messageId"), http.param("lastReceivingTime")));
    }

    static void saveMessage(Http http, State s, State.User u) {
        if (s.notification(u, http.param("messageId")) == null) {
            http.text(404, "no notification");
            return;
        }
        State.ThreadMessage m = new State.ThreadMessage();
        for (State.ThreadMessage old : s.threadMessages) {
            m.msgId = Math.max(m.msgId, old.msgId);
        }
        m.msgId++;
        m.notificationId = http.param("messageId");
        m.manager = 0;
        m.message = http.param("message");
        m.messagetime = http.param("datetime").isEmpty() ? State.now() : http.param("datetime");
        s.threadMessages.add(m);
        http.json(saved(m.msgId, m.messagetime, null));
    }

    private static JsonArray thread(State s, String notificationId, String from) {
        List<State.ThreadMessage> list = new ArrayList<>();
        for (State.ThreadMessage m : s.threadMessages) {
            if (m.notificationId.equals(notificationId) && m.messagetime.compareTo(from) >= 0) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparing(m -> m.messagetime));
        JsonArray out = new JsonArray();
        for (State.ThreadMessage m : list) {
            JsonObject o = new JsonObject();
            o.addProperty("msgId", m.msgId);
            o.addProperty("manager", m.manager);
            o.addProperty("message", m.message);
            o.addProperty("messagetime", m.messagetime);
            out.add(o);
        }
        return out;
    }

    /** page from 1; {"messages":[...]} newest first. */
    static void generalMessages(Http http, State s, State.User u) {
        int page = http.param("page").isEmpty() ? 1 : Integer.parseInt(http.param("page"));
        List<State.GeneralMessage> mine = general(s, u);
        mine.sort(Comparator.comparing((State.GeneralMessage m) -> m.messagetime).thenComparing(m -> m.msgId).reversed());
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(mine.size(), page * PAGE); i++) {
            JsonObject item = item(s, u, mine.get(i));
            State.GeneralMessage quoted = byId(mine, mine.get(i).quotedMsgId);
            if (quoted != null) {
                JsonObject quote = item(s, u, quoted);
                quote.add("quotedSender", sender(s, u, quoted));
                item.add("quotedMessage", quote);
            }
            out.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", out);
        http.json(answer);
    }

    /** messageId is the msgId; status 2 means read, and sets pushread. */
    static void changeGeneralStatus(Http http, State s, State.User u) {
        State.GeneralMessage m = byId(general(s, u), Integer.valueOf(http.param("messageId")));
        if (m == null) {
            http.text(404, "no message");
            return;
        }
        m.status = Integer.parseInt(http.param("status"));
        if (m.status == 2 && m.pushread == null) {
            m.pushread = http.param("datetime").isEmpty() ? State.now() : http.param("datetime");
        }
    }

    static void saveGeneralMessage(Http http, State s, State.User u) {
        State.GeneralMessage m = new State.GeneralMessage();
        for (State.GeneralMessage old : s.generalMessages) {
            m.msgId = Math.max(m.msgId, old.msgId);
        }
        m.msgId++;
        m.userid = u.id;
        m.manager = 0;
        m.title = "";
        m.message = http.param("message");
        m.messagetime = http.param("datetime").isEmpty() ? State.now() : http.param("datetime");
        m.status = 0;
        m.quotedMsgId = http.param("quotedMessageId").isEmpty() ? null : Integer.valueOf(http.param("quotedMessageId"));
        s.generalMessages.add(m);
        http.json(saved(m.msgId, m.messagetime, m.quotedMsgId));
    }

    /** The user's unread manager messages of the general chat. */
    static void unreadCount(Http http, State s, State.User u) {
        int count = 0;
        for (State.GeneralMessage m : general(s, u)) {
            count += m.manager != 0 && m.status != 2 ? 1 : 0;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", count);
        http.json(answer);
    }

    private static List<State.GeneralMessage> general(State s, State.User u) {
        List<State.GeneralMessage> mine = new ArrayList<>();
        for (State.GeneralMessage m : s.generalMessages) {
            if (m.userid.equals(u.id)) {
                mine.add(m);
            }
        }
        return mine;
    }

    private static State.GeneralMessage byId(List<State.GeneralMessage> list, Integer msgId) {
        for (State.GeneralMessage m : list) {
            if (msgId != null && m.msgId == msgId) {
                return m;
            }
        }
        return null;
    }

    /** msgId, manager, sender (of a manager's message), title, message, messagetime, pushread, status, categoryTitle. */
    private static JsonObject item(State s, State.User u, State.GeneralMessage m) {
        JsonObject o = new JsonObject();
        o.addProperty("msgId", m.msgId);
        o.addProperty("manager", m.manager);
        if (m.manager != 0) {
            o.add("sender", sender(s, u, m));
        }
        o.addProperty("title", m.title);
        o.addProperty("message", m.message);
        o.addProperty("messagetime", m.messagetime);
        o.addProperty("pushread", m.pushread);
        o.addProperty("status", m.status);
        o.addProperty("categoryTitle", m.categoryTitle);
        return o;
    }

    /** {firstname, lastname} of the manager who wrote the message, or of the user. */
    private static JsonObject sender(State s, State.User u, State.GeneralMessage m) {
        State.Person manager = s.managers.get(String.valueOf(m.manager));
        JsonObject o = new JsonObject();
        o.addProperty("firstname", m.manager == 0 || manager == null ? u.firstname : manager.firstname);
        o.addProperty("lastname", m.manager == 0 || manager == null ? u.lastname : manager.lastname);
        return o;
    }

    /** {"msg":{msgId, messagetime, quotedMsgId}} */
    private static JsonObject saved(int msgId, String messagetime, Integer quotedMsgId) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msgId", msgId);
        msg.addProperty("messagetime", messagetime);
        msg.addProperty("quotedMsgId", quotedMsgId);
        JsonObject answer = new JsonObject();
        answer.add("msg", msg);
        return answer;
    }
}
