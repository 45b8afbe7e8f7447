/*
 * One filled-in survey for a task, identified by a guid that the no-argument constructor generates
 * randomly and the JSON constructor takes from the payload. setData attaches survey id, date and
 * task and saves. The JSON constructor only fills fields and does not save. posted is an int flag
 * starting at 0, changed through the chainable setPosted, which does not save either.
 */
package com.melvovio.boost.helpers.enitities;

import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Surveysubmission extends SugarRecord<Surveysubmission> {

    private final static String SURVEY_ID = "survey_id";
    private final static String DATE = "date";
    private final static String TASK_ID = "task_id";
    private final static String GUID = "guid";

    private String guid;
    private String survey_id;
    private String date;
    private int posted = 0;

    private Task task;
    private String taskid;

    public Surveysubmission() {
        this.guid = UUID.randomUUID().toString();
    }

    /**
     * All four keys are required and getString throws on a missing one; the task is the first
     * stored Task with that task id, and when none exists task and taskid stay null.
     */
    public Surveysubmission(JSONObject json) throws JSONException {
        this.survey_id = json.getString(SURVEY_ID);
        this.date = json.getString(DATE);
        this.guid = json.getString(GUID);
        List<Task> tasks = Task.find(Task.class, "taskid = ?", json.getString(TASK_ID));
        if (tasks != null && tasks.size() > 0) {
            this.task = tasks.get(0);
            this.taskid = task.getTaskid();
        }
    }

    /**
     * task must be non-null, since its id is copied into taskid, the column
     * Task.getSurveysubmissions queries.
     */
    public void setData(String surveyId, String date, Task task) {
        this.survey_id = surveyId;
        this.date = date;
        this.task = task;
        this.taskid = task.getTaskid();
        this.save();
    }

    /**
     * Checks the whole table for the given guid, independent of this instance's own guid.
     */
    public boolean submissionExists(String guid) {
        List<Surveysubmission> submissions = Surveysubmission.find(Surveysubmission.class, "guid = ?", guid);
        return (submissions != null && submissions.size() > 0);
    }

    public String getGuid() {
        return guid;
    }

    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Task getTask() {
        return task;
    }

    public String getTaskid() {
        return taskid;
    }

    public int getPosted() { return posted; }

    public Surveysubmission setPosted(int posted) {
        this.posted = posted;
        return this;
    }

    public static void deleteAll() {
        try {
            Surveysubmission.deleteAll(Surveysubmission.class);
        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
