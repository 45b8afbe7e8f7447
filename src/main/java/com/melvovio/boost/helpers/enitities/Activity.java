/*
 * Maps one activity JSON object from the server onto a Sugar ORM row and brings that activity's
 * stored tasks in line with its "task" array. The constructor looks up stored rows by guid and
 * fills each through setData, or fills itself when none exist. setData copies the fields, saves or
 * deletes the row according to "isdeleted", then syncs tasks. updateExistingTasksForActivity
 * renames or deletes stored tasks by guid, then Task.create handles each incoming task, and a
 * final pass deletes stored tasks that Task.create did not return.
 * DatabaseUtil.deleteAllActivityDataIfNeeded runs at the end of each setData call.
 */
package com.melvovio.boost.helpers.enitities;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.orm.SugarRecord;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.database.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity extends SugarRecord<Activity>{
    private int userplanningslot_id;
    private int activitytype_id;
    private int project_id;
    private String name;
    /**
     * setData leaves this unchanged when the incoming "order" is JSON null, so a new record keeps
     * 0 and an existing one keeps its stored value.
     */
    private int order_value = 0;
    private String guid;
    private String duration;
    private String plannedtimefrom;
    private String plannedtimeto;
    private String timestampcreated;
    private String timestamplastlocalupdate;
    private String salaryperhour;
    private String service_type;
    private String additional_delivery;
    /**
     * Follows the same rule as order_value when "hours" is JSON null.
     */
    private double hours = 0;
    // Not "returning": Sugar quotes no column names, and RETURNING is a keyword of SQLite 3.35 and later.
    private String returns;
    private String coffeeservice;
    private int numberpallets;

    private UserPlanningSlot slot;

    private String statusid;

    /**
     * Filled from the "external_id_excel" key; numberOfTrolleys comes from "number_rw".
     */
    private int idprojz;
    private int numberOfTrolleys;
    private int deputy;
    private String approvalstatus_id;


    public Activity() {
    }

    /**
     * When stored rows share the incoming guid, each of them is updated and saved, and this new
     * object keeps its default fields and has no id. Only when none match is this object filled
     * and stored. Example: two rows with the same guid both receive the new data, and the returned
     * object is neither of them.
     */
    public Activity(Context context, UserPlanningSlot userPlanningSlot, JSONObject jsonObject) throws JSONException {
        List<Activity> listA = Activity.find(Activity.class, "guid = ?", jsonObject.optString("guid"));

        if ( listA.size() > 0 ){
            for(Activity activity : listA){
                setData(context, activity, userPlanningSlot, jsonObject);
            }
        } else {
            setData(context, this, userPlanningSlot, jsonObject);
        }
    }

    private void setData(Context context, Activity activity, UserPlanningSlot userPlanningSlot, JSONObject jsonObject)
            throws JSONException {
        activity.userplanningslot_id = jsonObject.optInt("userplanningslot_id");
        activity.activitytype_id = jsonObject.optInt("activitytype_id");
        activity.project_id = jsonObject.optInt("project_id");
        activity.name = jsonObject.optString("name");

        // optString returns "0" when the key is absent and the text "null" for a JSON null. So
        // {"order": 5} gives 5, a missing key gives 0, and null skips the parse; any other
        // non-numeric text throws NumberFormatException out of the constructor.
        if (!jsonObject.optString("order", "0").equals("null"))
            activity.order_value = Integer.parseInt(jsonObject.optString("order", "0"));

        activity.guid = jsonObject.optString("guid");
        activity.duration = jsonObject.optString("duration");
        activity.plannedtimefrom = jsonObject.optString("plannedtimefrom");
        activity.plannedtimeto = jsonObject.optString("plannedtimeto");
        activity.timestampcreated = jsonObject.optString("timestampcreated");
        activity.timestamplastlocalupdate = jsonObject.optString("timestamplastlocalupdate");
        activity.salaryperhour = jsonObject.optString("salaryperhour");
        activity.service_type = jsonObject.optString("servicetype");

        // Parsed like order: "1.5" gives 1.5, a missing key gives 0.0, and JSON null leaves hours
        // as it was.
        if (!jsonObject.optString("hours", "0.0").equals("null"))
            activity.hours = Double.parseDouble(jsonObject.optString("hours", "0.0"));

        activity.additional_delivery = jsonObject.optString("additional_delivery");
        activity.returns = jsonObject.optString("returning");
        activity.coffeeservice = jsonObject.optString("coffee_service");
        activity.numberpallets = jsonObject.optInt("number_pallets");
        activity.idprojz = jsonObject.optInt("external_id_excel");
        activity.numberOfTrolleys = jsonObject.optInt("number_rw");
        activity.deputy = jsonObject.optInt("deputy");
        activity.approvalstatus_id = jsonObject.optString("approvalstatus_id");
        activity.statusid = jsonObject.optString("status_id");

        activity.slot = userPlanningSlot;
        try {

            // optString yields an empty string when "isdeleted" is missing, which takes the delete
            // branch, so only an explicit "0" keeps the record.
            String isdeleted = jsonObject.optString("isdeleted");

            if (isdeleted.equals("0")) {
                activity.save();
            } else if(activity.getId() != null) {
                activity.delete();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }


        // Without a "task" key the stored tasks are left as they are. A "task" value that is not
        // an array makes getJSONArray throw JSONException to the caller.
        if (jsonObject.has("task")) {
            JSONArray taksArray = jsonObject.getJSONArray("task");

            // Runs before Task.create, so stored tasks whose guid is absent from the incoming
            // array are removed first and matching ones take the incoming name.
            updateExistingTasksForActivity(taksArray, activity);

            List<Task> newTasks = new ArrayList<>();

            int taskSize = taksArray.length();
            for(int j=0; j<taskSize; j++){
                JSONObject jsonObjectTask = taksArray.getJSONObject(j);
                // Entries for which Task.create returns null are left out of newTasks, so the pass
                // below treats them as not incoming.
                Task returnedTask = Task.create(context, activity, jsonObjectTask);
                if (returnedTask != null)
                    newTasks.add(returnedTask);
            }


            // Remove stored tasks of this activity that are not in the incoming list.
            List<Task> currentTasks = Task.findWithQuery(Task.class, "SELECT * FROM task WHERE activity = ?", String.valueOf(activity.getId()));
            Log.d("DEBUG_T", "current tasks " + currentTasks.size());
            // contains relies on Task.equals, so which stored rows count as incoming depends on
            // how Task compares instances.
            for (Task task : currentTasks) {
                if (!newTasks.contains(task)) {
                    task.delete();
                    Log.d("DEBUG_T", "Delete task " + task.getTaskid());
                }
            }
        }
        // Runs after the save or delete and after the task sync.
        DatabaseUtil.deleteAllActivityDataIfNeeded(activity);
    }

    /**
     * Compares each stored task of this activity with every incoming entry by guid, so the work
     * grows with stored times incoming tasks. Example: stored guids x and y with incoming x and z
     * rename x and delete y, leaving z for Task.create.
     */
    private static void updateExistingTasksForActivity(JSONArray taksArray, Activity activity) {
        List<Task> currentTasks = Task.find(Task.class, "activity = ?", String.valueOf(activity.getId()));
        for (Task task : currentTasks) {
            String currentTaskGUID = task.getGuid();

            boolean existsInIncomingTasks = false;
            for (int j = 0, taskSize = taksArray.length(); j < taskSize; j++) {

                JSONObject jsonObjectTask;
                // An entry that cannot be read is printed and skipped, so it matches no stored
                // task.
                try {
                    jsonObjectTask = taksArray.getJSONObject(j);
                    String taskIdJSON = jsonObjectTask.optString("guid");

                    if (currentTaskGUID.equals(taskIdJSON)) {
                        existsInIncomingTasks = true;
                        // optString gives an empty string when "name" is missing, which would
                        // blank the name. setName changes only the object in memory, since nothing
                        // in this method saves it.
                        String newName = jsonObjectTask.optString("name");
                        if (newName != null) {
                            task.setName(newName);
                        }
                        existsInIncomingTasks = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (!existsInIncomingTasks) {
                task.delete();
                Logger.log(Logger.Type.INFO, Activity.class.toString(), "Task deleted:\n" + task);
            }
        }
    }

    public int getUserplanningslot_id() {
        return userplanningslot_id;
    }

    public int getActivitytype_id() {
        return activitytype_id;
    }

    public int getProject_id() {
        return project_id;
    }

    public String getGuid() {
        return guid;
    }

    public String getDuration() {
        return duration;
    }

    public String getServicetype() {
        return service_type;
    }

    public int getNumberPallets() {
        return numberpallets;
    }

    public int getIdProjZ() {
        return idprojz;
    }

    public String getAdditionalDelivery() {
        return additional_delivery;
    }

    public String getReturn() {
        return returns;
    }

    public String getCoffeeservice() {
        return coffeeservice;
    }

    public double getHours() {
        return hours;
    }

    public String getSalaryperhour() {
        return salaryperhour;
    }

    public String getName() {
        return name;
    }

    public int getOrder_value() {
        return order_value;
    }

    public String getPlannedtimefrom() {
        return plannedtimefrom;
    }

    public String getPlannedtimeto() {
        return plannedtimeto;
    }

    public String getTimestampcreated() {
        return timestampcreated;
    }

    public String getTimestamplastlocalupdate() {
        return timestamplastlocalupdate;
    }

    public int getNumberOfTrolleys() {
        return numberOfTrolleys;
    }

    public int getDeputy() {
        return deputy;
    }

    public String getApprovalstatus_id() {
        return approvalstatus_id;
    }

    public UserPlanningSlot getSlot() {
        return slot;
    }

    /**
     * Leaves out idprojz, numberOfTrolleys, deputy, approvalstatus_id and statusid, and prints
     * slot through its own toString.
     */
    @Override
    public String toString() {
        return "Activity{" +
                "userplanningslot_id=" + userplanningslot_id +
                ", activitytype_id=" + activitytype_id +
                ", project_id=" + project_id +
                ", name='" + name + '\'' +
                ", order_value=" + order_value +
                ", guid='" + guid + '\'' +
                ", duration='" + duration + '\'' +
                ", plannedtimefrom='" + plannedtimefrom + '\'' +
                ", plannedtimeto='" + plannedtimeto + '\'' +
                ", timestampcreated='" + timestampcreated + '\'' +
                ", timestamplastlocalupdate='" + timestamplastlocalupdate + '\'' +
                ", salaryperhour='" + salaryperhour + '\'' +
                ", service_type='" + service_type + '\'' +
                ", additional_delivery='" + additional_delivery + '\'' +
                ", hours=" + hours +
                ", returning='" + returns + '\'' +
                ", coffeeservice='" + coffeeservice + '\'' +
                ", numberpallets='" + numberpallets + '\'' +
                ", slot=" + slot +
                '}';
    }

    /**
     * Clears the whole Activity table through Sugar. SQLiteException and IllegalStateException are
     * printed rather than thrown, so callers get no sign of failure.
     */
    public static void deleteAll() {
        try {
            deleteAll(Activity.class);
        }catch (SQLiteException | IllegalStateException e){
            e.printStackTrace();
        }
    }
}
