package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Part of the replacement of the app's backend for the tests and the start: everything the server
 * holds, seeded from stubs/data/seed.json. Slots, surveys, e-learnings, projects, linked files and
 * marketplace slots stay JSON objects in the shape the app reads; what the app writes is typed.
 * Callers synchronize on the State.
 */
public final class State {

    static final Path SEED = Path.of("stubs/data/seed.json");
    static final Path DATA_FILES = Path.of("stubs/data/files");
    static final Path UPLOADS = Path.of("target/backend-files");

    public String minVersion;
    public String updateURL;
    public List<User> users = new ArrayList<>();
    /** The managers who write in the chats, by their id. */
    public Map<String, Person> managers = new LinkedHashMap<>();
    public List<JsonObject> projects = new ArrayList<>();
    public List<JsonObject> slots = new ArrayList<>();
    public List<JsonObject> surveys = new ArrayList<>();
    public List<JsonObject> elearnings = new ArrayList<>();
    public List<JsonObject> linkedfiles = new ArrayList<>();
    public List<Instruction> instructions = new ArrayList<>();
    public List<Picture> pictures = new ArrayList<>();
    public List<Submission> submissions = new ArrayList<>();
    public List<Expense> expenses = new ArrayList<>();
    public List<Availability> availability = new ArrayList<>();
    public List<JsonObject> marketplace = new ArrayList<>();
    /** Marketplace applications: user id to the ids of the slots applied for. */
    public Map<String, Set<Integer>> applications = new LinkedHashMap<>();
    public Map<String, String> systemCategories = new LinkedHashMap<>();
    public Map<String, String> manualCategories = new LinkedHashMap<>();
    public List<Notification> notifications = new ArrayList<>();
    public List<ThreadMessage> threadMessages = new ArrayList<>();
    public List<GeneralMessage> generalMessages = new ArrayList<>();
    public List<TimeEntry> timetracking = new ArrayList<>();
    public List<WrongAnswers> wrongAnswers = new ArrayList<>();
    public List<Map<String, String>> versionReports = new ArrayList<>();
    /** Every request received, as "METHOD /path?query", oldest first. */
    public List<String> requests = new ArrayList<>();

    public static final class User {
        public String id, email, password, apitoken, firstname, lastname, countrycode, availabilitymode, availabilitytel, lang;
        public int showChat;
        public double latitude, longitude;
    }

    public static final class Person {
        public String firstname, lastname;
    }

    public static final class Instruction {
        public String entityType, entityId, file, timestamp;
    }

    public static final class Picture {
        public String guid, taskid, userid, imageurl, timestampcreated, date, from_gallery, latitude, longitude, device_info, device_status;
        public int isdeleted;
    }

    public static final class Submission {
        public String guid, survey_id, task_id, userid, date;
        /** Question id to the answer: a string (a served path for pictures and signatures), an array or an object. */
        public JsonObject answers = new JsonObject();
        public JsonElement picturesdata, device_info;
        public boolean deleted;
    }

    /** companycard holds the account number and paymentwithcompanycard the flag, as the app sends them. */
    public static final class Expense {
        public String guid, task_id, userid, name, description, date, amount, mileage, traveltime, transporttype, type, subtype, tax,
                companycard, paymentwithcompanycard, expensepictureguid, timestampcreated, picture;
        public boolean deleted;
    }

    public static final class Availability {
        public String userid, guid, date, daypart, status, timestamplastlocalupdate, timestampcreated;
    }

    /** The JSON names of a notification item; userid says whose it is. */
    public static final class Notification {
        public String remoteId, userid, title, text, date, categoryName, projects, taskId, surveySubmissionId, pictureId, expenseId, slotId;
        public long categoryId;
        public int systemNotification, readStatus, isDeleted;
    }

    /** A message in the chat thread of a notification; manager 0 means written by the user. */
    public static final class ThreadMessage {
        public int msgId, manager;
        public String notificationId, message, messagetime;
    }

    /** A general chat message; manager 0 means written by the user, else a key of managers. */
    public static final class GeneralMessage {
        public int msgId, manager, status;
        public String userid, title, message, messagetime, pushread, categoryTitle;
        public Integer quotedMsgId;
    }

    public static final class TimeEntry {
        public String userid, taskguid, datetime, lat, lon, timestampcreated;
    }

    public static final class WrongAnswers {
        public String userid, taskid, wronganswers, time;
    }

    /** A task with the activity and slot that hold it. */
    public record TaskRef(JsonObject slot, JsonObject activity, JsonObject task) {
    }

    /** Reads the seed, with {today}, {today+N}, {today-N} and {now} filled in, and forgets earlier uploads. */
    static State load() {
        try {
            deleteUploads();
            String text = Files.readString(SEED, StandardCharsets.UTF_8).replace("{now}", now());
            Matcher m = Pattern.compile("\\{today([+-]\\d+)?}").matcher(text);
            StringBuilder out = new StringBuilder();
            while (m.find()) {
                long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
                m.appendReplacement(out, LocalDate.now().plusDays(days).toString());
            }
            m.appendTail(out);
            return BackendServer.GSON.fromJson(out.toString(), State.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED.toAbsolutePath(), e);
        }
    }

    private static void deleteUploads() throws IOException {
        if (Files.exists(UPLOADS)) {
            try (Stream<Path> files = Files.walk(UPLOADS)) {
                for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" in local time, the form the app sends and reads. */
    static String timestamp(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }

    static String now() {
        return timestamp(new Date());
    }

    /** The user of an apitoken/userid pair, or null when they do not match. */
    User user(String id, String apitoken) {
        for (User u : users) {
            if (u.id.equals(id) && u.apitoken.equals(apitoken)) {
                return u;
            }
        }
        return null;
    }

    User userByEmail(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    List<JsonObject> slotsOf(User user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject slot : slots) {
            if (slot.get("userid").getAsString().equals(user.id)) {
                out.add(slot);
            }
        }
        return out;
    }

    JsonObject slot(User user, String id) {
        for (JsonObject slot : slotsOf(user)) {
            if (slot.get("id").getAsString().equals(id)) {
                return slot;
            }
        }
        return null;
    }

    /** The user's task whose key ("id" or "guid") has this value, or null. */
    TaskRef task(User user, String key, String value) {
        for (JsonObject slot : slotsOf(user)) {
            for (JsonElement a : slot.getAsJsonArray("activity")) {
                for (JsonElement t : a.getAsJsonObject().getAsJsonArray("task")) {
                    if (t.getAsJsonObject().get(key).getAsString().equals(value)) {
                        return new TaskRef(slot, a.getAsJsonObject(), t.getAsJsonObject());
                    }
                }
            }
        }
        return null;
    }

    /** Marks a change so that the next incremental planning load returns the slot (tests changing a slot call it too). */
    public static void touch(JsonObject slot, JsonObject activity) {
        String now = now();
        slot.addProperty("timestamplastlocalupdate", now);
        if (activity != null) {
            activity.addProperty("timestamplastlocalupdate", now);
        }
    }

    static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    Instruction instruction(String entityType, String entityId) {
        for (Instruction i : instructions) {
            if (i.entityType.equals(entityType) && i.entityId.equals(entityId)) {
                return i;
            }
        }
        return null;
    }

    Notification notification(User user, String remoteId) {
        for (Notification n : notifications) {
            if (n.userid.equals(user.id) && n.remoteId.equals(remoteId)) {
                return n;
            }
        }
        return null;
    }

    /** The file behind a served path: uploads under target/backend-files, the rest under stubs/data/files. */
    static Path file(String path) {
        Path base = path.startsWith("/uploads/") ? UPLOADS : DATA_FILES;
        Path file = base.resolve(path.substring(1)).normalize();
        return file.startsWith(base) ? file : base;
    }

    /** Stores an upload and gives the path it is served at. */
    static String store(String path, byte[] bytes) throws IOException {
        Path file = file(path);
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
        return path;
    }
}
