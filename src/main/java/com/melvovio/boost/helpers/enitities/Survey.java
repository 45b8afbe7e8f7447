/*
 * Surveys from the server JSON are upserted by the pair guid and task id, and each survey's nested
 * question array is synchronised with the stored questions. setData saves the survey and builds a
 * Surveyquestion for every JSON entry; each of these upserts itself and its possible answers. It
 * collects their question ids, then deletes stored questions of the same survey and task whose id
 * was not sent. instructionTimestamp is never read from JSON; only setInstructionTimestamp fills
 * it.
 */
package com.melvovio.boost.helpers.enitities;

import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.enitities.contstants.SurveyConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Survey extends SugarRecord<Survey> {

    private String surveyid;
    private String project_id;
    private String name;
    private String guid;
    private String instructionTimestamp;
    private String taskid;

    public Survey() {}

    /**
     * Matching guid together with taskid lets the same survey exist once per task; every matching
     * row is refreshed, and this instance is filled only when none matches.
     */
    public Survey(JSONObject j) throws JSONException {
        List<Survey> surveys = Survey.find(Survey.class, "guid = ? AND taskid = ?", j.optString(SurveyConstants.GUID), j.optString(SurveyConstants.TASK_ID));
        if (surveys.size() > 0) {
            for (Survey survey: surveys) {
                setData(survey, j);
            }
        } else {
            setData(this, j);
        }
    }

    private void setData(Survey survey, JSONObject j) throws JSONException {
        survey.surveyid = j.optString(SurveyConstants.ID);
        survey.project_id = j.optString(SurveyConstants.PROJECT_ID);
        survey.name = j.optString(SurveyConstants.NAME);
        survey.guid = j.optString(SurveyConstants.GUID);
        survey.taskid = j.optString(SurveyConstants.TASK_ID);
        survey.save();

        // getJSONArray throws JSONException when the survey has no question array, after the
        // survey row has already been saved.
        JSONArray questions = j.getJSONArray(SurveyConstants.SURVEY_QUESTION);
        int qlength = questions.length();
        List<String> currentSurveyQuestionIds = new ArrayList<>();
        for (int i=0;i<qlength;i++) {
            Logger.log(Logger.Type.DEBUG, "Surveyquestion:", questions.getJSONObject(i).toString());
            Surveyquestion question = new Surveyquestion(survey, questions.getJSONObject(i));
            // Both Surveyquestion constructor branches leave the question id on the new object, so
            // this list holds the id of every question just sent.
            currentSurveyQuestionIds.add(question.getQuestionid());
        }

        //surveyquestions are in the database but are they still available from the server?
        String sQuestionTable = Surveyquestion.getTableName(Surveyquestion.class);
        String sql = "SELECT * FROM " + sQuestionTable +" WHERE surveyid = ? AND taskid = ?";
        List<Surveyquestion> possibleSurveyQuestions = Surveyquestion.findWithQuery(Surveyquestion.class, sql, survey.surveyid+"", survey.taskid+"");
        for (int i=0;i<possibleSurveyQuestions.size();i++) {
            Surveyquestion possibleDeleteQuestion = possibleSurveyQuestions.get(i);
            String questionId = possibleDeleteQuestion.getQuestionid();
            // Example: stored questions 4, 5 and 6 with payload questions 4 and 6 leave question 5
            // deleted.
            if (!currentSurveyQuestionIds.contains(questionId)) {
                possibleDeleteQuestion.delete();
            }
        }
    }

    public String getSurvey_id() {
        return surveyid;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getName() {
        return name;
    }

    public String getGuid() {
        return guid;
    }

    public String getTaskId() {
        return taskid;
    }

    public static void deleteAll() {
        try {
            Survey.deleteAll(Survey.class);
        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * True once any non-null timestamp has been set, even an empty one.
     */
    public boolean isHasInstruction() {
        return instructionTimestamp != null;
    }

    public String getInstructionTimestamp() {
        return instructionTimestamp;
    }

    public void setInstructionTimestamp(String instructionTimestamp) {
        this.instructionTimestamp = instructionTimestamp;
    }
}
