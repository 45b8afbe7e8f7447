/*
 * Project rows from the server's JSON are mirrored into a local Sugar ORM table, keyed by the
 * "guid" field. The JSON constructor looks up stored rows with the same guid and overwrites and
 * saves each match through setData, or fills and saves the new instance when none exists, so
 * repeating the same payload updates rather than duplicates. Missing JSON keys become empty
 * strings through optString.
 */
package com.melvovio.boost.helpers.enitities;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Project extends SugarRecord<Project> {

    private String projectid;
    private String projecttype_id;
    private String projectstatus_id;
    private String projectnumber;
    private String name;
    private String description;
    private String customername;
    private String startdate;
    private String enddate;
    private String guid;

    public Project() {
    }

    /**
     * The instance itself is filled only when no stored row has the guid; with one or more matches
     * those rows are updated in place and this object keeps its null fields.
     */
    public Project(Context context, JSONObject jsonObject) throws JSONException {
        List<Project> project = Project.find(Project.class, "guid = ?", jsonObject.optString("guid"));
        if (project.size() > 0) {
            for (Project p: project) {
                setData(context, p, jsonObject);
            }
        } else {
            setData(context, this, jsonObject);
        }
    }

    /**
     * Writes onto the given target, which may be a stored row rather than this, then persists it;
     * the JSON "id" is kept in projectid, separate from the ORM row id returned by getId().
     */
    private void setData(Context context, Project project, JSONObject jsonObject) {
        project.projectid = jsonObject.optString("id");
        project.projecttype_id = jsonObject.optString("projecttype_id");
        project.projectstatus_id = jsonObject.optString("projectstatus_id");
        project.projectnumber = jsonObject.optString("projectnumber");
        project.name = jsonObject.optString("name");
        project.description = jsonObject.optString("description");
        project.customername = jsonObject.optString("customername");
        project.startdate = jsonObject.optString("startdate");
        project.enddate = jsonObject.optString("enddate");
        project.guid = jsonObject.optString("guid");
        project.save();
    }

    public String getProjecttype_id() {
        return projecttype_id;
    }

    public String getProjectstatus_id() {
        return projectstatus_id;
    }

    public String getProjectnumber() {
        return projectnumber;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCustomername() {
        return customername;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Database and state errors are printed and swallowed, so callers get no signal when the clear
     * fails.
     */
    public static void deleteAll() {
        try {
            Project.deleteAll(Project.class);

        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
