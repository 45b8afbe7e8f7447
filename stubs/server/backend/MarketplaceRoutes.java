package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Part of the replacement of the app's backend for the tests and the start: marketplace/*. A
 * stored slot has two keys of the server only: capacity and translations (lang to short
 * description). applied and distance are worked out for the asking user.
 */
final class MarketplaceRoutes {

    private MarketplaceRoutes() {
    }

    static void freeSlots(Http http, State s, State.User u) {
        JsonArray list = new JsonArray();
        for (JsonObject stored : s.marketplace) {
            JsonObject slot = stored.deepCopy();
            JsonObject translations = slot.remove("translations").getAsJsonObject();
            slot.remove("capacity");
            String lang = http.param("lang");
            slot.addProperty("short_description_translation", translations.has(lang)
                    ? translations.get(lang).getAsString() : slot.get("short_description").getAsString());
            slot.addProperty("applied", applied(s, u.id).contains(slot.get("id").getAsInt()) ? 1 : 0);
            slot.addProperty("distance", distance(u, slot));
            list.add(slot);
        }
        http.json(list);
    }

    /** Query slotId and action=apply|cancel; answers the JSON strings "OK" or "filled". */
    static void application(Http http, State s, State.User u) {
        JsonObject slot = null;
        for (JsonObject o : s.marketplace) {
            if (o.get("id").getAsString().equals(http.param("slotId"))) {
                slot = o;
            }
        }
        String action = http.param("action");
        if (slot == null || !(action.equals("apply") || action.equals("cancel"))) {
            http.text(slot == null ? 404 : 400, "no such slot or action");
            return;
        }
        int id = slot.get("id").getAsInt();
        Set<Integer> mine = applied(s, u.id);
        if (action.equals("cancel")) {
            mine.remove(id);
        } else if (!mine.contains(id)) {
            int others = 0;
            for (Set<Integer> ids : s.applications.values()) {
                others += ids.contains(id) ? 1 : 0;
            }
            if (slot.get("closed").getAsInt() == 1 || others >= slot.get("capacity").getAsInt()) {
                http.json("filled");
                return;
            }
            mine.add(id);
        }
        http.json("OK");
    }

    private static Set<Integer> applied(State s, String userId) {
        return s.applications.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** Kilometres from the user's home to the slot, one decimal. */
    private static double distance(State.User u, JsonObject slot) {
        double lat1 = Math.toRadians(u.latitude);
        double lat2 = Math.toRadians(slot.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(slot.get("longitude").getAsDouble() - u.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(6371 * 2 * Math.asin(Math.sqrt(h)) * 10) / 10.0;
    }
}
