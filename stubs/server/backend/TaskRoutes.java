package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Map;

/**
 * Part of the replacement of the app's backend for the tests and the start: what the app does on
 * tasks (time tracking, pictures, survey submissions, expenses, e-learning wrong answers).
 */
final class TaskRoutes {

    private TaskRoutes() {
    }

    /**
     * Every completion (check box, check-in/out, finished e-learning) posts here, once at 0/0 and
     * maybe again with a position for the same taskguid and datetime: the task becomes completed.
     */
    static void timetracking(Http http, State s, State.User u) {
        State.TaskRef ref = s.task(u, "guid", http.param("taskguid"));
        if (ref == null) {
            http.text(404, "no task " + http.param("taskguid"));
            return;
        }
        State.TimeEntry entry = null;
        for (State.TimeEntry e : s.timetracking) {
            if (e.taskguid.equals(http.param("taskguid")) && e.datetime.equals(http.param("datetime"))) {
                entry = e;
            }
        }
        if (entry == null) {
            entry = new State.TimeEntry();
            entry.userid = u.id;
            entry.taskguid = http.param("taskguid");
            entry.datetime = http.param("datetime");
            entry.timestampcreated = http.param("timestampcreated");
            s.timetracking.add(entry);
        }
        entry.lat = http.param("lat");
        entry.lon = http.param("lon");
        ref.task().addProperty("taskstatus", "completed");
        State.touch(ref.slot(), ref.activity());
        http.json("OK");
    }

    /** tid is the task id; pictures are listed with guid, imageurl and isdeleted. */
    static void pictures(Http http, State s, State.User u) {
        JsonArray list = new JsonArray();
        for (State.Picture p : s.pictures) {
            if (p.userid.equals(u.id) && p.taskid.equals(http.param("tid"))) {
                JsonObject o = new JsonObject();
                o.addProperty("guid", p.guid);
                o.addProperty("imageurl", p.imageurl);
                o.addProperty("isdeleted", p.isdeleted);
                list.add(o);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("pictures", list);
        http.json(answer);
    }

    /** Multipart: image, guid, taskguid (the task's guid), timestampcreated and the picture's data. */
    static void createPicture(Http http, State s, State.User u) throws IOException {
        State.TaskRef ref = s.task(u, "guid", http.param("taskguid"));
        Http.Part image = http.files.get("image");
        if (ref == null || image == null) {
            http.text(ref == null ? 404 : 400, ref == null ? "no task" : "no image");
            return;
        }
        State.Picture p = null;
        for (State.Picture old : s.pictures) {
            if (old.guid.equals(http.param("guid"))) {
                p = old;
            }
        }
        if (p == null) {
            p = new State.Picture();
            s.pictures.add(p);
        }
        p.guid = http.param("guid");
        p.taskid = ref.task().get("id").getAsString();
        p.userid = u.id;
        p.imageurl = State.store("/uploads/pictures/" + safe(p.guid) + extension(image.filename(), ".jpg"), image.bytes());
        p.timestampcreated = http.param("timestampcreated");
        p.date = http.param("date");
        p.from_gallery = http.param("from_gallery");
        p.latitude = http.param("latitude");
        p.longitude = http.param("longitude");
        p.device_info = http.param("device_info");
        p.device_status = http.param("device_status");
        p.isdeleted = 0;
        http.json("OK");
    }

    /** Kept as a tombstone so that task/pictures reports it deleted. */
    static void deletePicture(Http http, State s, State.User u) {
        for (State.Picture p : s.pictures) {
            if (p.userid.equals(u.id) && p.guid.equals(http.param("guid"))) {
                p.isdeleted = 1;
            }
        }
        http.json("OK");
    }

    /**
     * survey/create and survey/update: an upsert by guid. questionanswers is
     * {"questionanswers":[{"<question id>": answer, ...}], "picturesdata": .., "device_info": ..};
     * a file part named by a question id replaces that answer with the path it is served at.
     */
    static void saveSurvey(Http http, State s, State.User u) throws IOException {
        JsonObject sent = BackendServer.GSON.fromJson(http.param("questionanswers"), JsonObject.class);
        if (http.param("guid").isEmpty() || sent == null || !sent.has("questionanswers")) {
            http.text(400, "no guid or questionanswers");
            return;
        }
        State.Submission sub = submission(s, u, http.param("guid"));
        if (sub == null) {
            sub = new State.Submission();
            s.submissions.add(sub);
        }
        sub.guid = http.param("guid");
        sub.userid = u.id;
        sub.survey_id = http.param("surveyid");
        sub.task_id = http.param("taskid");
        sub.date = http.param("datetime");
        JsonArray answers = sent.getAsJsonArray("questionanswers");
        sub.answers = answers.size() > 0 ? answers.get(0).getAsJsonObject() : new JsonObject();
        sub.picturesdata = sent.get("picturesdata");
        sub.device_info = sent.get("device_info");
        sub.deleted = false;
        for (Http.Part part : http.files.values()) {
            String path = "/uploads/survey/" + safe(sub.guid) + "_" + safe(part.name()) + extension(part.filename(), ".jpg");
            sub.answers.addProperty(part.name(), State.store(path, part.bytes()));
        }
        http.json("OK");
    }

    static void deleteSurvey(Http http, State s, State.User u) {
        State.Submission sub = submission(s, u, http.param("guid"));
        if (sub != null) {
            sub.deleted = true;
        }
        http.json("OK");
    }

    /** [{"submition":{guid,survey_id,task_id,date},"answers":[{id,answer,value}]}] of one task and survey. */
    static void submissions(Http http, State s, State.User u) {
        JsonArray list = new JsonArray();
        for (State.Submission sub : s.submissions) {
            if (sub.userid.equals(u.id) && !sub.deleted && sub.task_id.equals(http.param("taskid"))
                    && sub.survey_id.equals(http.param("surveyid"))) {
                JsonObject head = new JsonObject();
                head.addProperty("guid", sub.guid);
                head.addProperty("survey_id", sub.survey_id);
                head.addProperty("task_id", sub.task_id);
                head.addProperty("date", sub.date);
                JsonArray answers = new JsonArray();
                for (Map.Entry<String, JsonElement> a : sub.answers.entrySet()) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("id", a.getKey());
                    JsonElement value = a.getValue();
                    String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
                    answer.add("answer", value.isJsonArray() ? value : new JsonPrimitive(text));
                    answer.addProperty("value", text);
                    answers.add(answer);
                }
                JsonObject item = new JsonObject();
                item.add("submition", head);
                item.add("answers", answers);
                list.add(item);
            }
        }
        http.json(list);
    }

    /** expense/create and expense/update: an upsert by guid, with an optional image part. */
    static void saveExpense(Http http, State s, State.User u) throws IOException {
        if (http.param("guid").isEmpty()) {
            http.text(400, "no guid");
            return;
        }
        State.Expense e = expense(s, u, http.param("guid"));
        if (e == null) {
            e = new State.Expense();
            s.expenses.add(e);
        }
        e.guid = http.param("guid");
        e.userid = u.id;
        e.task_id = http.param("taskid");
        e.name = http.param("name");
        e.description = http.param("description");
        e.date = http.param("date");
        e.amount = http.param("amount");
        e.mileage = http.param("mileage");
        e.traveltime = http.param("traveltime");
        e.transporttype = http.param("transporttype");
        e.type = http.param("type");
        e.subtype = http.param("subtype");
        e.tax = http.param("tax");
        e.companycard = http.param("companycard");
        e.paymentwithcompanycard = http.param("paymentwithcompanycard");
        e.expensepictureguid = http.param("expensepictureguid");
        e.timestampcreated = http.param("timestampcreated");
        e.deleted = false;
        Http.Part image = http.files.get("image");
        if (image != null) {
            e.picture = State.store("/uploads/expenses/" + safe(e.guid) + extension(image.filename(), ".jpg"), image.bytes());
        }
        http.json("OK");
    }

    static void deleteExpense(Http http, State s, State.User u) {
        State.Expense e = expense(s, u, http.param("guid"));
        if (e != null) {
            e.deleted = true;
        }
        http.json("OK");
    }

    /**
     * task_id is the task id. The app reads companycard as the company-card flag and accountableto
     * as the account number, which it sent as paymentwithcompanycard and companycard.
     */
    static void expenses(Http http, State s, State.User u) {
        JsonArray list = new JsonArray();
        for (State.Expense e : s.expenses) {
            if (e.userid.equals(u.id) && !e.deleted && e.task_id.equals(http.param("task_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("guid", e.guid);
                o.addProperty("task_id", e.task_id);
                o.addProperty("name", e.name);
                o.addProperty("description", e.description);
                o.addProperty("date", e.date);
                o.addProperty("amount", e.amount);
                o.addProperty("mileage", e.mileage);
                o.addProperty("timestampcreated", e.timestampcreated);
                o.addProperty("type", e.type);
                o.addProperty("subtype", e.subtype);
                o.addProperty("tax", e.tax);
                o.addProperty("traveltime", e.traveltime);
                o.addProperty("companycard", e.paymentwithcompanycard);
                o.addProperty("accountableto", e.companycard);
                JsonArray pictures = new JsonArray();
                if (e.picture != null) {
                    pictures.add(e.picture);
                }
                JsonObject item = new JsonObject();
                item.add("expense", o);
                item.add("pictures", pictures);
                list.add(item);
            }
        }
        http.json(list);
    }

    /** Multipart taskid and wronganswers (JSON text), kept as a log. */
    static void wrongAnswers(Http http, State s, State.User u) {
        State.WrongAnswers w = new State.WrongAnswers();
        w.userid = u.id;
        w.taskid = http.param("taskid");
        w.wronganswers = http.param("wronganswers");
        w.time = State.now();
        s.wrongAnswers.add(w);
        http.json("OK");
    }

    private static State.Submission submission(State s, State.User u, String guid) {
        for (State.Submission sub : s.submissions) {
            if (sub.userid.equals(u.id) && sub.guid.equals(guid)) {
                return sub;
            }
        }
        return null;
    }

    private static State.Expense expense(State s, State.User u, String guid) {
        for (State.Expense e : s.expenses) {
            if (e.userid.equals(u.id) && e.guid.equals(guid)) {
                return e;
            }
        }
        return null;
    }

    /** A file name part made of letters, digits, '-' and '_' only. */
    private static String safe(String text) {
        return text.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    /** The extension of an uploaded file name (".jpg", ".png", ...), or the default. */
    private static String extension(String filename, String otherwise) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? otherwise : "." + safe(filename.substring(dot + 1).toLowerCase());
    }
}
