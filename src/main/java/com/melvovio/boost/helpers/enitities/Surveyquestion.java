/*
 * Survey questions are stored per task. The JSON constructor finds rows by the question's "id" and
 * the owning survey's task id, refreshes each match, or fills this instance when none exists.
 * setData copies the JSON fields, saves or deletes the row depending on "isdeleted", then hands
 * each entry of "possibleAnswers" to PossibleAnswer. A question can depend on a parent:
 * hasParentid tells whether one is set, and containsParentAnswerId and getParentanswerIds read the
 * parent answer ids kept as JSON text.
 */
package com.melvovio.boost.helpers.enitities;

import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;
import com.melvovio.boost.helpers.JsonUtil;
import com.melvovio.boost.helpers.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Surveyquestion extends SugarRecord<Surveyquestion> {
    private String questionid;
    private String survey_id;
    private String task_id;
    private String tobeansweredby;
    private String questiontype;
    private String question;
    private String parentid;
    private String value;
    private String possiblevalues;
    private String isnumberofbuyers;
    private String isnumberoftasters;
    private String order_value;
    private boolean required;
    private String parentanswerids;
    private Survey survey;
    private String instructionTimestamp;

    public Surveyquestion() {
    }

    /**
     * On a match this instance receives only the question id, which Survey reads to know which
     * questions are still current; its other fields stay unset.
     */
    public Surveyquestion(Survey survey, JSONObject jsonObject) throws JSONException {
        List<Surveyquestion> questions = Surveyquestion.find(Surveyquestion.class, "questionid = ? AND taskid = ?", jsonObject.optString("id"), survey.getTaskId());
        if (questions.size() > 0) {
            for (Surveyquestion question: questions) {
                setData(survey, question, jsonObject);
                this.questionid = question.questionid;
            }
        } else {
            setData(survey, this, jsonObject);
        }
    }

    /**
     * task_id comes from the survey, not the JSON, so the same question imported for two tasks
     * gives two rows.
     */
    private void setData(Survey survey, Surveyquestion question, JSONObject jsonObject) throws JSONException {
        question.questionid = jsonObject.optString("id");
        question.survey_id = jsonObject.optString("survey_id");
        question.task_id = survey.getTaskId();
        question.tobeansweredby = jsonObject.optString("tobeansweredby");
        question.questiontype = jsonObject.optString("questiontype");
        question.question = jsonObject.optString("question");
        question.parentid = jsonObject.optString("parentid");
        question.value = jsonObject.optString("value");
        question.possiblevalues = jsonObject.optString("possiblevalues");
        question.order_value = jsonObject.optString("order");
        // Only "1", as a string or the number 1 that optString renders as "1", makes the question
        // required; a missing key, "0" or "true" give false.
        String requiredValues = jsonObject.optString("required", "0");
        question.required = requiredValues.equals("1");
        question.isnumberofbuyers = jsonObject.optString("isnumberofbuyers");
        question.isnumberoftasters = jsonObject.optString("isnumberoftasters");
        // The array is kept as its JSON text, e.g. ["3","8"]; when absent the field keeps its
        // earlier value, which is null for a fresh row.
        if (jsonObject.optJSONArray("parentanswerids") != null) {
            question.parentanswerids = jsonObject.optJSONArray("parentanswerids").toString();
        }
        String deleted = jsonObject.optString("isdeleted");
        question.survey = survey;

        // Only "0" keeps the row; a missing "isdeleted" reads as "" and takes the delete branch,
        // and a question never saved has no id and is simply not stored.
        if (deleted.equals("0")) {
            question.save();
        } else {
            if (question.getId() != null) {
                question.delete();
            }
        }

        //**************
        //POSSIBLE ANSWERS
        //**************
        JSONArray arr = jsonObject.optJSONArray("possibleAnswers");
        // Possible answers are processed even when the question was just deleted.
        if (arr != null) {
            for (int i=0;i<arr.length();i++) {
                new PossibleAnswer(question, arr.getJSONObject(i));
            }
        }
    }

    /**
     * Parses the stored text on every call and compares items as strings: with ["3","8"], "8"
     * gives true and "5" false. A parse error is printed and yields false; a null argument is
     * logged as an error and also yields false.
     */
    public boolean containsParentAnswerId(String parentAnswerId) {

            if (parentAnswerId != null) {
                try {
                    JSONArray array = new JSONArray(this.parentanswerids);
                    for (int i = 0; i < array.length(); i++) {
                        if (parentAnswerId.equals(array.getString(i))) { // we have a match
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.log(Logger.Type.ERROR, questionid, "parentAnswerId is NULL");
        }

        return false;
    }

    public String getQuestionid() {
        return questionid;
    }

    public String getSurvey_id() {
        return survey_id;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getTobeansweredby() {
        return tobeansweredby;
    }

    public String getQuestiontype() {
        return questiontype;
    }

    public String getQuestion() {
        return question;
    }

    public String getPossiblevalues() {
        return possiblevalues;
    }

    public String getIsnumberofbuyers() {
        return isnumberofbuyers;
    }

    public String getIsnumberoftasters() {
        return isnumberoftasters;
    }

    public String getOrder_value() {
        return order_value;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Null, "" and "0" all mean the question has no parent.
     */
    public boolean hasParentid() {
        return parentid != null && !parentid.equals("") && !parentid.equals("0");
    }

    public String getParentid() {
        return parentid;
    }

    public String getValue() {
        return value;
    }

    /**
     * Throws JSONException when the stored text is not a JSON array.
     */
    public String[] getParentanswerIds() throws JSONException {
        return JsonUtil.jsonArrayToStringArray(new JSONArray(parentanswerids));

    }

    public Survey getSurvey() {
        return survey;
    }

    /**
     * Nothing in setData sets the timestamp, so this stays false until setInstructionTimestamp is
     * called with a non-null value.
     */
    public boolean isHasInstruction() {
        return instructionTimestamp != null;
    }


    public void setInstructionTimestamp(String instructionTimestamp) {
        this.instructionTimestamp = instructionTimestamp;
    }

    public String getInstructionTimestamp() {
        return instructionTimestamp;
    }

    @Override
    public String toString() {
        return "Surveyquestion{" +
                "questionid='" + questionid + '\'' +
                ", survey_id='" + survey_id + '\'' +
                ", questiontype='" + questiontype + '\'' +
                ", question='" + question + '\'' +
                ", parentid='" + parentid + '\'' +
                ", value='" + value + '\'' +
                ", parentanswerids='" + parentanswerids + '\'' +
                ", order_value='" + order_value + '\'' +
                '}';
    }

    public static void deleteAll() {
        try {
            Surveyquestion.deleteAll(Surveyquestion.class);
        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
