package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the replacement of the app's backend for the tests and the start: instruction/* and the
 * files themselves (images on backend.example, linked files on files.example, uploads), served by
 * path with their Content-Type and Content-Length.
 */
final class InstructionRoutes {

    private static final Map<String, String> TYPES = Map.of(
            "pdf", "application/pdf",
            "png", "image/png",
            "jpg", "image/jpeg",
            "jpeg", "image/jpeg",
            "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "html", "text/html",
            "mp4", "video/mp4");

    private InstructionRoutes() {
    }

    /**
     * {"<slot id>":{"scheme":{"pictures":{"<task id>":{timestamp}},"surveys":{"<survey id>":
     * {"survey":{entity_id,survey_id,timestamp},"questions":{"<question id>":{entity_id,timestamp}}}}}}}
     * for the slot's picture tasks (instruction by projecttask_id) and surveys with instructions.
     */
    static void scheme(Http http, State s, State.User u) {
        JsonObject answer = new JsonObject();
        JsonObject slot = s.slot(u, http.param("userplanningslotId"));
        if (slot != null) {
            JsonObject pictures = new JsonObject();
            JsonObject surveys = new JsonObject();
            for (JsonElement a : slot.getAsJsonArray("activity")) {
                for (JsonElement t : a.getAsJsonObject().getAsJsonArray("task")) {
                    JsonObject task = t.getAsJsonObject();
                    String type = task.get("tasktype").getAsString();
                    if (type.equals("picture")) {
                        State.Instruction i = s.instruction("projecttask", task.get("projecttask_id").getAsString());
                        if (i != null) {
                            JsonObject mark = new JsonObject();
                            mark.addProperty("timestamp", i.timestamp);
                            pictures.add(task.get("id").getAsString(), mark);
                        }
                    } else if (type.equals("survey")) {
                        addSurvey(s, task.get("survey_id").getAsString(), surveys);
                    }
                }
            }
            JsonObject scheme = new JsonObject();
            scheme.add("pictures", pictures);
            scheme.add("surveys", surveys);
            JsonObject schemes = new JsonObject();
            schemes.add("scheme", scheme);
            answer.add(slot.get("id").getAsString(), schemes);
        }
        http.json(answer);
    }

    private static void addSurvey(State s, String surveyId, JsonObject surveys) {
        JsonObject definition = State.byId(s.surveys, surveyId);
        if (definition == null) {
            return;
        }
        JsonObject questions = new JsonObject();
        for (JsonElement q : definition.getAsJsonArray("surveyquestion")) {
            String id = q.getAsJsonObject().get("id").getAsString();
            State.Instruction i = s.instruction("surveyquestion", id);
            if (i != null) {
                JsonObject mark = new JsonObject();
                mark.addProperty("entity_id", id);
                mark.addProperty("timestamp", i.timestamp);
                questions.add(id, mark);
            }
        }
        State.Instruction own = s.instruction("survey", surveyId);
        if (own == null && questions.size() == 0) {
            return;
        }
        JsonObject survey = new JsonObject();
        survey.add("entity_id", own == null ? JsonNull.INSTANCE : new JsonPrimitive(surveyId));
        survey.addProperty("survey_id", surveyId);
        survey.addProperty("timestamp", own == null ? "" : own.timestamp);
        JsonObject entry = new JsonObject();
        entry.add("survey", survey);
        entry.add("questions", questions);
        surveys.add(surveyId, entry);
    }

    /** entityType projecttask|survey|surveyquestion and entityId; the MIME subtype becomes the file's extension. */
    static void instruction(Http http, State s, State.User u) throws IOException {
        State.Instruction i = s.instruction(http.param("entityType"), http.param("entityId"));
        if (i == null) {
            http.text(404, "no instruction");
        } else {
            serve(http, i.file);
        }
    }

    /** Any path outside /api/: no headers needed (the app's image viewer sends none). */
    static void file(Http http) throws IOException {
        serve(http, http.path);
    }

    private static void serve(Http http, String path) throws IOException {
        Path file = State.file(path);
        if (!Files.isRegularFile(file)) {
            http.text(404, "no file " + path);
            return;
        }
        String name = file.getFileName().toString();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        http.bytes(TYPES.getOrDefault(extension, "application/octet-stream"), Files.readAllBytes(file));
    }
}
