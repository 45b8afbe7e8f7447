/*
 * Stores one e-learning object from server JSON and syncs its questions. The constructor finds
 * stored rows with the same guid and task_id and updates each, or fills itself when none match.
 * setData copies the fields and deletes stored questions absent from the incoming
 * "elearningquestion" array. It then creates or updates each incoming question, and only after
 * that saves or deletes the e-learning row according to "isdeleted". Questions are linked through
 * the server id in elearningid rather than the Sugar row id, so they can be handled before the row
 * itself is saved.
 */
package com.melvovio.boost.helpers.enitities;

import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;
import com.melvovio.boost.helpers.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Elearning extends SugarRecord<Elearning> {
    private long elearningid;
    private long projectid;
    private String name;
    private String guid;
    private String timestampcreated;
    private String createdby;
    private String timestamplastlocalupdate;
    private String modifiedby;
    /**
     * setData never fills this; the incoming "isdeleted" only decides between save and delete.
     */
    private int isdeleted;
    private String datetimedeleted;
    private String deletedby;
    private String employee;
    private long taskid;

    /**
     * Local state only: setData never touches it, so an existing row keeps its completed value
     * through a resync, while a new one starts false.
     */
    private boolean completed = false;

    public Elearning() {
    }

    public Elearning(JSONObject jsonObject) throws JSONException {
        // Rows are matched on guid and task_id together, so the same guid under another task is a
        // separate row. When matches exist, each is updated, and this object stays empty and
        // unsaved.
        List<Elearning> listE = Elearning.find(Elearning.class, "guid = ? AND taskid = ?", jsonObject.optString("guid"), jsonObject.optString("task_id"));

        if (listE.size() > 0) {
            for (Elearning elearning : listE) {
                setData(elearning, jsonObject);
            }
        } else {
            setData(this, jsonObject);
        }
    }

    private void setData(Elearning elearning, JSONObject jsonObject) throws JSONException {
        // Long.parseLong throws NumberFormatException for a missing key (empty string) or a JSON
        // null ("null") in id, project_id or task_id, before anything is saved.
        elearning.elearningid = Long.parseLong(jsonObject.optString("id"));
        elearning.projectid = Long.parseLong(jsonObject.optString("project_id"));
        elearning.name = jsonObject.optString("name");
        elearning.guid = jsonObject.optString("guid");
        elearning.timestampcreated = jsonObject.optString("timestampcreated");
        elearning.createdby = jsonObject.optString("createdby");
        elearning.timestamplastlocalupdate = jsonObject.optString("timestamplastlocalupdate");
        elearning.modifiedby = jsonObject.optString("modifiedby");
        elearning.datetimedeleted = jsonObject.optString("datetimedeleted");
        elearning.deletedby = jsonObject.optString("deletedby");
        elearning.employee = jsonObject.optString("employee");
        elearning.taskid = Long.parseLong(jsonObject.optString("task_id"));

        // A missing or non-array "elearningquestion" throws JSONException, so the row is neither
        // saved nor deleted.
        JSONArray elearningquestion = jsonObject.getJSONArray("elearningquestion");

        // Runs before the loop so stale questions are gone before incoming ones are created or
        // updated. It relies on elearningid, which is set just above.
        deleteUnexistingElearningQuestions(elearning, elearningquestion);

        for (int i=0; i< elearningquestion.length(); i++) {
            JSONObject jsonObjectElearningQuestion = elearningquestion.optJSONObject(i);
            // The ElearningQuestion constructor stores or removes the question itself, so the
            // created object is not kept here.
            new ElearningQuestion(elearning, jsonObjectElearningQuestion);
        }

        // A missing "isdeleted" gives an empty string and so takes the delete branch. A new row
        // with no id is then not stored, even though its questions were already written above.
        if ("0".equals(jsonObject.optString("isdeleted"))) {
            elearning.save();
        } else if (elearning.getId() != null) {
            elearning.delete();
        }
    }

    /**
     * Keeps only stored questions whose elearningquestionid equals some incoming "id". Example:
     * stored 10 and 11 with incoming 10 and 12 deletes 11, and setData's loop then creates 12. An
     * incoming entry whose id fails to parse is printed and skipped, so it matches nothing.
     */
    private void deleteUnexistingElearningQuestions(Elearning elearning, JSONArray elearningquestions) {
        List<ElearningQuestion> list = ElearningQuestion.find(ElearningQuestion.class, "elearningid = ?", String.valueOf(elearning.elearningid));

        for (ElearningQuestion elearningQuestion : list) {
            long currentId = elearningQuestion.getElearningquestionid();

            boolean found = false;
            for (int i=0, l=elearningquestions.length(); i<l; i++) {
                try {
                    JSONObject jsonObject = elearningquestions.getJSONObject(i);
                    long remoteId = Long.parseLong(jsonObject.optString("id"));
                    if (currentId == remoteId) {
                        found = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!found) {
                elearningQuestion.delete();
                Logger.log(Logger.Type.INFO, Elearning.class.toString(), "Elearning question deleted:\n" + elearningQuestion);
            }
        }
    }

    public long getElearningid() {
        return elearningid;
    }

    public void setElearningid(long elearningid) {
        this.elearningid = elearningid;
    }

    public long getProjectid() {
        return projectid;
    }

    public void setProjectid(long projectid) {
        this.projectid = projectid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTimestampcreated() {
        return timestampcreated;
    }

    public void setTimestampcreated(String timestampcreated) {
        this.timestampcreated = timestampcreated;
    }

    public String getCreatedby() {
        return createdby;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public String getTimestamplastlocalupdate() {
        return timestamplastlocalupdate;
    }

    public void setTimestamplastlocalupdate(String timestamplastlocalupdate) {
        this.timestamplastlocalupdate = timestamplastlocalupdate;
    }

    public String getModifiedby() {
        return modifiedby;
    }

    public void setModifiedby(String modifiedby) {
        this.modifiedby = modifiedby;
    }

    public int getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(int isdeleted) {
        this.isdeleted = isdeleted;
    }

    public String getDatetimedeleted() {
        return datetimedeleted;
    }

    public void setDatetimedeleted(String datetimedeleted) {
        this.datetimedeleted = datetimedeleted;
    }

    public String getDeletedby() {
        return deletedby;
    }

    public void setDeletedby(String deletedby) {
        this.deletedby = deletedby;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public long getTaskid() {
        return taskid;
    }

    public void setTaskid(long taskid) {
        this.taskid = taskid;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public String toString() {
        return "Elearning{" +
                "elearningid=" + elearningid +
                ", projectid=" + projectid +
                ", name='" + name + '\'' +
                ", guid='" + guid + '\'' +
                ", timestampcreated='" + timestampcreated + '\'' +
                ", createdby='" + createdby + '\'' +
                ", timestamplastlocalupdate='" + timestamplastlocalupdate + '\'' +
                ", modifiedby='" + modifiedby + '\'' +
                ", isdeleted=" + isdeleted +
                ", datetimedeleted='" + datetimedeleted + '\'' +
                ", deletedby='" + deletedby + '\'' +
                ", employee='" + employee + '\'' +
                ", taskid=" + taskid +
                '}';
    }

    /**
     * Clears the whole Elearning table and leaves question and answer rows in place.
     * SQLiteException and IllegalStateException are printed, not thrown.
     */
    public static void deleteAll() {
        try {
            deleteAll(Elearning.class);
        }catch (SQLiteException | IllegalStateException e){
            e.printStackTrace();
        }
    }
}
