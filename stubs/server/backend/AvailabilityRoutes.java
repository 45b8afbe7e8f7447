package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;

/**
 * Part of the replacement of the app's backend for the tests and the start: useravailability/*.
 * The sync sends "status" and epoch seconds; get answers "useravailabilitystatus" and
 * "yyyy-MM-dd HH:mm:ss".
 */
final class AvailabilityRoutes {

    private AvailabilityRoutes() {
    }

    static void get(Http http, State s, State.User u) {
        JsonArray list = new JsonArray();
        for (State.Availability a : s.availability) {
            if (a.userid.equals(u.id)) {
                JsonObject o = new JsonObject();
                o.addProperty("guid", a.guid);
                o.addProperty("date", a.date);
                o.addProperty("daypart", a.daypart);
                o.addProperty("useravailabilitystatus", a.status);
                o.addProperty("timestamplastlocalupdate", a.timestamplastlocalupdate);
                list.add(o);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("useravailability", list);
        http.json(answer);
    }

    /**
     * agenda = {"agenda":[{userid,guid,date,status,daypart,timestampcreated,timestamplastlocalupdate,isdeleted}]}:
     * an upsert per user by (date, daypart) that keeps the incoming guid.
     */
    static void sync(Http http, State s, State.User u) {
        JsonObject sent = BackendServer.GSON.fromJson(http.param("agenda"), JsonObject.class);
        if (sent == null || !sent.has("agenda")) {
            http.text(400, "no agenda");
            return;
        }
        for (JsonElement e : sent.getAsJsonArray("agenda")) {
            JsonObject row = e.getAsJsonObject();
            String date = row.get("date").getAsString();
            String daypart = row.get("daypart").getAsString();
            State.Availability a = null;
            for (State.Availability old : s.availability) {
                if (old.userid.equals(u.id) && old.date.equals(date) && old.daypart.equals(daypart)) {
                    a = old;
                }
            }
            if (row.has("isdeleted") && row.get("isdeleted").getAsString().equals("1")) {
                s.availability.remove(a);
                continue;
            }
            if (a == null) {
                a = new State.Availability();
                a.userid = u.id;
                a.date = date;
                a.daypart = daypart;
                a.timestampcreated = seconds(row.get("timestampcreated"));
                s.availability.add(a);
            }
            a.guid = row.get("guid").getAsString();
            a.status = row.get("status").getAsString();
            a.timestamplastlocalupdate = seconds(row.get("timestamplastlocalupdate"));
        }
        http.json("OK");
    }

    /** Epoch seconds (a number or its text) as "yyyy-MM-dd HH:mm:ss"; now when missing. */
    private static String seconds(JsonElement value) {
        return value == null || value.isJsonNull() ? State.now() : State.timestamp(new Date(value.getAsLong() * 1000));
    }
}
