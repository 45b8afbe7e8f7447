package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the replacement of the app's backend for the tests and the start: userplanningslot/*.
 * A planning answer holds the slots with location, activities and tasks; survey and e-learning
 * tasks carry their survey or e-learning (with this task's task_id), and each slot its projects'
 * linked files.
 */
final class PlanningRoutes {

    private PlanningRoutes() {
    }

    /** Without last_updated all live slots and a newSyncdate; with it the slots changed since then. */
    static void getSlots(Http http, State s, State.User u) {
        String since = http.param("last_updated");
        List<JsonObject> slots = new ArrayList<>();
        for (JsonObject slot : s.slotsOf(u)) {
            boolean live = slot.get("isdeleted").getAsString().equals("0");
            String changed = slot.get("timestamplastlocalupdate").getAsString();
            if (since.isEmpty() ? live : changed.compareTo(since) >= 0) {
                slots.add(slot);
            }
        }
        JsonObject answer = planning(s, slots);
        if (since.isEmpty()) {
            answer.addProperty("newSyncdate", State.now());
        }
        http.json(answer);
    }

    static void getWithId(Http http, State s, State.User u) {
        JsonObject slot = s.slot(u, http.param("slotId"));
        http.json(planning(s, slot == null ? List.of() : List.of(slot)));
    }

    /** userplanningslots = {"userplanningslots":[{"guid":..,"approvalstatus":"approved"}]}. */
    static void update(Http http, State s, State.User u) {
        JsonObject sent = BackendServer.GSON.fromJson(http.param("userplanningslots"), JsonObject.class);
        if (sent == null || !sent.has("userplanningslots")) {
            http.text(400, "no userplanningslots");
            return;
        }
        for (JsonElement e : sent.getAsJsonArray("userplanningslots")) {
            JsonObject change = e.getAsJsonObject();
            for (JsonObject slot : s.slotsOf(u)) {
                if (slot.get("guid").getAsString().equals(change.get("guid").getAsString())
                        && change.get("approvalstatus").getAsString().equalsIgnoreCase("approved")) {
                    slot.addProperty("approvalstatus", "APPROVED");
                    State.touch(slot, null);
                }
            }
        }
        http.json("OK");
    }

    private static JsonObject planning(State s, List<JsonObject> slots) {
        JsonArray out = new JsonArray();
        Set<String> projectIds = new LinkedHashSet<>();
        for (JsonObject stored : slots) {
            JsonObject slot = stored.deepCopy();
            slot.remove("userid");
            Set<String> slotProjects = new LinkedHashSet<>();
            for (JsonElement a : slot.getAsJsonArray("activity")) {
                JsonObject activity = a.getAsJsonObject();
                slotProjects.add(activity.get("project_id").getAsString());
                for (JsonElement t : activity.getAsJsonArray("task")) {
                    addSurveyOrElearning(s, t.getAsJsonObject());
                }
            }
            JsonArray files = new JsonArray();
            for (JsonObject file : s.linkedfiles) {
                if (slotProjects.contains(file.get("project_id").getAsString())) {
                    files.add(file.deepCopy());
                }
            }
            slot.add("linkedfile", files);
            projectIds.addAll(slotProjects);
            out.add(slot);
        }
        JsonArray projects = new JsonArray();
        for (String id : projectIds) {
            JsonObject project = State.byId(s.projects, id);
            if (project != null) {
                projects.add(project.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("planningslot", out);
        answer.add("project", projects);
        return answer;
    }

    private static void addSurveyOrElearning(State s, JsonObject task) {
        String type = task.get("tasktype").getAsString();
        JsonObject definition = null;
        if (type.equals("survey")) {
            definition = State.byId(s.surveys, task.get("survey_id").getAsString());
        } else if (type.equals("elearning")) {
            definition = State.byId(s.elearnings, task.get("elearning_id").getAsString());
        }
        if (definition != null) {
            JsonObject copy = definition.deepCopy();
            copy.addProperty("task_id", task.get("id").getAsString());
            JsonArray list = new JsonArray();
            list.add(copy);
            task.add(type, list);
        }
    }
}
