/*
 * Answers to survey questions, each tied to a Surveysubmission and saved at once by both
 * constructors. The JSON constructor accepts an answer either as an array or as plain text, and
 * falls back to "value" when the answer is empty. Optional picture data is kept as its string form
 * and turned back into a PictureData object on read.
 */
package com.melvovio.boost.helpers.enitities;

import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class Surveyquestionanswer extends SugarRecord<Surveyquestionanswer> {

    private final static String ID = "id";
    private final static String ANSWER = "answer";
    private final static String VALUE = "value";

    private String surveyquestion_id;
    private String value;
    private Surveysubmission submission;
    private String pictureData;

    public Surveyquestionanswer() {
    }

    public Surveyquestionanswer(String id, String value, Surveysubmission submission) {
        this.surveyquestion_id = id;
        this.value = value;
        this.submission = submission;
        this.save();
    }

    /**
     * "id" and "answer" are required: a missing id throws, and a missing answer makes the fallback
     * getString throw too. An array answer is stored as its JSON text, e.g. ["a","b"];
     * {"answer":"","value":"3"} stores "3".
     */
    public Surveyquestionanswer(JSONObject json, Surveysubmission submission) throws JSONException {
        this.submission = submission;
        this.surveyquestion_id = json.getString(ID);
        String value = json.optString(VALUE);
        String answer;
        try {
            answer = json.getJSONArray(ANSWER).toString();
        } catch (JSONException e) {
            answer = json.getString(ANSWER);
        }

        if (answer == null || answer.isEmpty()) {
            this.value = value;
        } else {
            this.value = answer;
        }
        this.save();
    }

    public Surveysubmission getSubmission() {
        return submission;
    }

    public void setSubmission(Surveysubmission submission) {
        this.submission = submission;
    }

    public String getSurveyquestion_id() {
        return surveyquestion_id;
    }

    public void setSurveyquestion_id(String surveyquestion_id) {
        this.surveyquestion_id = surveyquestion_id;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A null argument leaves any stored picture untouched; otherwise the row is saved right away.
     */
    public void setPictureData(PictureData data) {
        if (data != null) {
            this.pictureData = data.toString();
            this.save();
        }
    }

    /**
     * Returns null when no picture was stored; otherwise the stored text is parsed back with
     * fromStringJson.
     */
    public PictureData getPictureData() {
        if (pictureData != null) {
            return PictureData.fromStringJson(pictureData);
        }

        return null;
    }

    public static void deleteAll() {
        try {
            Surveyquestionanswer.deleteAll(Surveyquestionanswer.class);
        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
