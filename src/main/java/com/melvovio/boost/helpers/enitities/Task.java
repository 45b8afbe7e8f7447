/*
 * Tasks from the server are upserted by guid into the local table, each linked to an Activity and
 * stamped with the current app language. The static create is the full import path: it skips tasks
 * with "isdeleted" "1", then updates the first stored task with the guid, or a new one, through
 * setData. After that it imports the first elearning entry for elearning tasks and every nested
 * survey, which in turn imports its questions and answers. The public constructor only runs
 * setData. Local timestamps are kept in seconds and saved as soon as they change.
 */
package com.melvovio.boost.helpers.enitities;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.orm.SugarRecord;
import com.melvovio.boost.helpers.preferences.Language;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task extends SugarRecord<Task> {

    private String taskid;
    private String guid;
    private String name;
    private String survey_id;
    private String taskstatus;
    private String tasktype;
    private String ordervalue;
    private String lang;
    private long timestampaction;
    private long timestamplastlocalupdate;
    private Activity activity;
    private String projecttask_id;
    private String instructionTimestamp;

    public Task() {
    }

    /**
     * Each stored row with the guid is refreshed, and this instance is filled only when none
     * exists; unlike create, nested elearning and surveys are not imported.
     */
    public Task(Context context, Activity activity, JSONObject json) {
        List<Task> tasks = Task.find(Task.class, "guid = ?", json.optString("guid"));
        if (tasks.size() > 0) {
            for (Task t: tasks) {
                t.setData(context, t, activity, json);
            }
        } else {
            setData(context, this, activity, json);
        }
    }

    /**
     * Returns null for "1" without touching the database; a missing key reads as "" and passes
     * this check, but setData then deletes the saved row because it is not "0". Only the first
     * stored match is updated.
     */
    public static Task create(Context context, Activity activity, JSONObject json) throws JSONException {
        String deleted = json.optString("isdeleted");
        if (deleted.equals("1")) {
            return null;
        }
        List<Task> tasks = Task.find(Task.class, "guid = ?", json.optString("guid"));

        Task task;
        if (tasks.size() > 0) {
            task = tasks.get(0);
        } else {
            task = new Task();
        }

        task.setData(context, task, activity, json);

        String tasktype = json.optString("tasktype");
        JSONArray arr;
        if (tasktype.equals("elearning")) {
            arr = json.optJSONArray("elearning");
            if (arr != null && arr.length() > 0) {
                // Only the first elearning entry is used; further entries are ignored.
                new Elearning(arr.getJSONObject(0));
            }
        }

        if (json.has("survey")) {
            // getJSONArray throws when "survey" is present but not an array; each element becomes
            // a Survey upserted by guid and task id.
            JSONArray surveys = json.getJSONArray("survey");

            int length = surveys.length();
            for (int i = 0; i < length; i++) {
                new Survey(surveys.getJSONObject(i));
            }
        }
        return task;
    }

    private void setData(Context context, Task task, Activity activity, JSONObject json) {
        task.taskid = json.optString("id");
        task.guid = json.optString("guid");
        // Every caller passes the same object as receiver and target, so this assignment keeps the
        // stored local-update time rather than resetting it.
        task.timestamplastlocalupdate = timestamplastlocalupdate;
        task.name = json.optString("name");
        task.survey_id = json.optString("survey_id");
        task.projecttask_id = json.optString("projecttask_id");
        task.taskstatus = json.optString("taskstatus");
        task.tasktype = json.optString("tasktype");
        task.ordervalue = json.optString("order");
        task.lang = Language.getLanguage(context);
        task.activity = activity;
        task.save();
        Log.d("DEBUG_T", "Save task " + task.taskid);

        // Runs after save, so any value other than "0", including a missing key, removes the row
        // just written.
        String deleted = json.optString("isdeleted");
        if (!deleted.equals("0")) {
            task.delete();
        }
    }

    public void setName(String name) {
        this.name = name;
        save();
    }

    public String getTaskid() {
        return taskid;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getSurvey_id() {
        return survey_id;
    }

    public String getTaskstatus() {
        return taskstatus;
    }

    /**
     * Status comparisons are exact and case-sensitive.
     */
    public boolean isCompleted() {
        return taskstatus.equals("completed");
    }
    public boolean doesNotNeedToBeCompleted() {
        return taskstatus.equals("does not need to be completed");
    }

    public void setCompleted() {
        this.taskstatus = "completed";
        save();
    }

    public String getTasktype() {
        return tasktype;
    }

    /**
     * Stored in whole seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
     */
    public void updateTimestamplastlocalupdate() {
        this.timestamplastlocalupdate = (System.currentTimeMillis()/1000L);
        this.save();
    }

    public long getTimestampAction() {
        return this.timestampaction;
    }

    public void updateTimestampAction() {
        this.timestampaction = (System.currentTimeMillis()/1000L);
        this.save();
    }

    public boolean isHasInstruction() {
        return instructionTimestamp != null;
    }

    public void setInstructionTimestamp(String instructionTimestamp) {
        this.instructionTimestamp = instructionTimestamp;
    }

    public String getInstructionTimestamp() {
        return instructionTimestamp;
    }

    public String getProjecttask_id() {
        return projecttask_id;
    }

    public void setProjecttask_id(String projecttask_id) {
        this.projecttask_id = projecttask_id;
    }

    public long getTimestamplastlocalupdate() {
        return this.timestamplastlocalupdate;
    }

    /**
     * Seconds are multiplied by 1000 in long arithmetic to get the milliseconds Date expects, and
     * the text uses the device's default locale and time zone; a task never updated holds 0 and
     * formats as the epoch.
     */
    public String getTimestamplastlocalupdateStr() {
        final String OUTPUT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdfTime = new SimpleDateFormat(OUTPUT_DATE_FORMAT, Locale.getDefault());
        Date date = new Date(this.timestamplastlocalupdate * 1000);

        String timeStamp = "";
        try {
            timeStamp = sdfTime.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Matches submissions by this task's server id, not by its ORM row id.
     */
    public List<Surveysubmission> getSurveysubmissions() {
        return Surveysubmission.find(Surveysubmission.class, "taskid = ?", getTaskid());
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Two tasks are equal when their guids match, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Task) {
            return guid.equals(((Task)obj).getGuid());
        }

        return false;
    }

    @Override
    public String toString() {
        return "Task{" +
                "taskid='" + taskid + '\'' +
                ", guid='" + guid + '\'' +
                ", name='" + name + '\'' +
                ", survey_id='" + survey_id + '\'' +
                ", taskstatus='" + taskstatus + '\'' +
                ", tasktype='" + tasktype + '\'' +
                ", ordervalue='" + ordervalue + '\'' +
                ", lang='" + lang + '\'' +
                ", timestampaction=" + timestampaction +
                ", timestamplastlocalupdate=" + timestamplastlocalupdate +
                ", activity=" + activity +
                '}';
    }

    /**
     * Database and state errors are printed and swallowed, leaving callers unaware of a failed
     * clear.
     */
    public static void deleteAll() {
        try {
            Task.deleteAll(Task.class);
        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
