/*
 * Maps planning-slot JSON onto Sugar ORM rows and keeps each slot's child activities and linked
 * files in step with that JSON. The JSON constructor looks up stored rows with the same guid and
 * runs setData on each of them; only when none exist does it fill this instance instead. setData
 * copies the fields, then saves or deletes the row, prunes stored activities, creates Activity and
 * Projectfile children, and finally hands the slot to DatabaseUtil. getAvailability reads the
 * stored rows back as a per-date availability map for the calendar.
 */
package com.melvovio.boost.helpers.enitities;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.squareup.timessquare.MonthCellDescriptor;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.database.DatabaseUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class UserPlanningSlot extends SugarRecord<UserPlanningSlot> {
    private String slotid;
    private String date;
    private String guid;
    private String salaryperhour;
    private String approvalstatus;
    private String name;
    private String timefrom;
    private String timeto;
    private String timestampcreated;
    private String timestamplastlocalupdate;
    private String distance;

    /**
     * Starts at 0 and keeps its previous value when the JSON "hours" is the text "null".
     */
    private double hours = 0D;

    private String traveltime;
    /**
     * Hash of the whole JSON text the slot was last filled from, the same value the constructor
     * logs as jsonHash.
     */
    private int hash;

    private Location location;

    /**
     * Android's org.json optString returns the text "null" for a JSON null, so time fields are
     * compared against this string.
     */
    private static final String NULL = "null";

    @Ignore
    private final String TAG = "UserPlanningSlot";

    /**
     * Sugar needs a no-argument constructor to build instances when loading rows.
     */
    public UserPlanningSlot() {
        // Sugar
    }

    public UserPlanningSlot(Context context, JSONObject jData) throws JSONException {
        final long currTime = System.currentTimeMillis();
        final int jsonHash = jData.toString().hashCode();
        Logger.log(Logger.Type.INFO, TAG, "Creating/updating UserPlanningSlot with hash: "
          + jsonHash + " and name " + jData.optString("name"));
        final String guid = jData.optString("guid");

        long getSlotsStartTime = System.currentTimeMillis();
        final List<UserPlanningSlot> slots = find(UserPlanningSlot.class, "guid = ?", guid);
        Logger.log(Logger.Type.INFO, TAG, "Getting list of UserPlanningSlots from database by guid took " +
          (System.currentTimeMillis() - getSlotsStartTime) + " milliseconds");

        Logger.log(Logger.Type.DEBUG, TAG, "slots from db:" + slots.size());


        // When matching rows exist, each of them is updated and saved, and this new instance stays
        // unfilled.
        if (slots.size() > 0) {
            for (final UserPlanningSlot slot : slots) {
                setData(context, slot, jData);
            }
        } else {
            setData(context, this, jData);
        }

        Logger.log(Logger.Type.INFO, TAG, "Total time of creating UserPlanningSlot with hash " +
          jsonHash + " took " + (System.currentTimeMillis() - currTime) + " milliseconds");
    }

    private synchronized void setData(final Context context, final UserPlanningSlot slot, final JSONObject jsonData) throws JSONException {
        Logger.log(Logger.Type.DEBUG, TAG, jsonData.toString());
        long setDataStartTime = System.currentTimeMillis();
        final String tfrom = jsonData.optString("timefrom");
        final String tto = jsonData.optString("timeto");

        // Keeps the first five characters, so "08:30:00" becomes "08:30"; an absent key gives an
        // empty string, and substring then throws StringIndexOutOfBoundsException.
        final String timefrom = NULL.equalsIgnoreCase(tfrom) ? null : tfrom.substring(0, 5);
        final String timeto   = NULL.equalsIgnoreCase(tto)   ? null : tto.substring(0, 5);

        Logger.log(Logger.Type.DEBUG, TAG, "slot.slotid:" + slot.slotid + "->" + jsonData.optString("id"));

        slot.slotid              = jsonData.optString("id");
        slot.date                = jsonData.optString("date");
        // A missing key falls back to "0.0"; any value that is neither "null" nor a number makes
        // parseDouble throw NumberFormatException.
        if (!jsonData.optString("hours", "0.0").equals("null")) {
            slot.hours               = Double.parseDouble(jsonData.optString("hours", "0.0"));
        }
        slot.guid                = jsonData.optString("guid");
        slot.salaryperhour       = jsonData.optString("salaryperhour");
        slot.approvalstatus      = jsonData.optString("approvalstatus");
        slot.name                = jsonData.optString("name");
        slot.timefrom            = timefrom;
        slot.timeto              = timeto;
        slot.timestampcreated    = jsonData.optString("timestampcreated");
        slot.timestamplastlocalupdate = jsonData.optString("timestamplastlocalupdate");
        slot.distance            = jsonData.optString("distance");
        slot.traveltime          = jsonData.optString("traveltime");
        slot.hash                = jsonData.toString().hashCode();

        final String isDeleted = jsonData.optString("isdeleted");

        if (jsonData.has("location")) {
            // Runs only when the key is present; otherwise the slot keeps the location it already
            // had.
            slot.location = Location.getLocation(context, slot.location, jsonData.getJSONObject("location"));
        }

        Logger.log(Logger.Type.INFO, TAG, "Setting UserPlanningSlot data from JSON took " +
          (System.currentTimeMillis() - setDataStartTime) + " milliseconds");

        long saveOrDeleteStartTime = System.currentTimeMillis();
        // Only the exact string "0" saves the row. Any other value, including an absent key (empty
        // string), deletes it if it was ever persisted, and an unsaved new slot is never stored.
        if(isDeleted.equals("0")){
            slot.save();
        } else {
            if(slot.getId() != null){
                slot.delete();
            }
        }

        Logger.log(Logger.Type.INFO, TAG, "Saving|deleting UserPlanningSlot took " +
          (System.currentTimeMillis() - saveOrDeleteStartTime) + " milliseconds");

        // behandel de activities
        final JSONArray arr = jsonData.getJSONArray("activity");

        long deleteUnexistingActivitiesForSlotStartTime = System.currentTimeMillis();
        // Must run after the save so slot.getId() is set for the activity query. The getJSONArray
        // call above throws JSONException when "activity" is missing, and that leaves the
        // constructor after the row has already been saved or deleted.
        deleteUnexistingActivitiesForSlot(arr, slot); // удаляем те активити, которые уже не должны быть


        Logger.log(Logger.Type.INFO, TAG, "Delete Unexisting Activities For Slot took " +
          (System.currentTimeMillis() - deleteUnexistingActivitiesForSlotStartTime) + " milliseconds");

        long createActivitiesStartTime = System.currentTimeMillis();
        final int len = arr.length();

        for(int i = 0; i < len; i++){
            // Each activity is wrapped on its own, so one malformed entry is printed and skipped
            // while the rest are still created.
            try {
                new Activity(context, slot, arr.getJSONObject(i));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        Logger.log(Logger.Type.INFO, TAG, "Creating " + len  + " Activities took " +
          (System.currentTimeMillis() - createActivitiesStartTime) + " milliseconds");

        // behandel de linkedfiles
        long createProjectFilesStartTime = System.currentTimeMillis();
        // Unlike activities, a bad linked-file entry throws JSONException out of setData and stops
        // the remaining entries.
        if (jsonData.has("linkedfile")) {
            final JSONArray linkedfiles = jsonData.getJSONArray("linkedfile");
            for (int i = 0, size = linkedfiles.length(); i < size; i++) {
                new Projectfile(context, slot, linkedfiles.getJSONObject(i));
            }
        }

        Logger.log(Logger.Type.INFO, TAG, "Creating Project files took " +
          (System.currentTimeMillis() - createProjectFilesStartTime) + " milliseconds");

        // Called last, after the row and all of its children are written.
        DatabaseUtil.deleteAllSlotDataIfNeeded(slot);
    }

    /**
     * Deletes every stored activity of the slot whose guid does not appear in the incoming array.
     * It compares each stored activity against each array entry, so m stored and n incoming
     * activities cost m×n comparisons. A stored activity with a null guid throws inside the try
     * for every entry, stays marked for deletion, and is deleted.
     */
    private static void deleteUnexistingActivitiesForSlot(final JSONArray arr, final UserPlanningSlot slot) {
        final List<Activity> activities
          = Activity.find(Activity.class, "slot == ?", String.valueOf(slot.getId()));

        final int len = arr.length();

        for(Activity activity : activities) { // проходимся по активити, которые имеют место быть на данном слоту
            final String activityGuid = activity.getGuid();

            boolean shouldDelete = true;

            for(int i = 0; i < len; i++){
                try {
                    if (activityGuid.equals(arr.getJSONObject(i).optString("guid"))) {
                        shouldDelete = false; // такую активити не надо удалять (она нашлась в списке полученных то нет програсов удаления ее)
                        break;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            if (shouldDelete) {
                activity.delete();
                Logger.log(Logger.Type.INFO, UserPlanningSlot.class.toString(), "Activity deleted:\n" + activity);
            }
        }
    }

    /**
     * The first query returns one row per distinct date. Each date then costs a second query that
     * counts its slots: 1 slot marks morning, 2 add afternoon, and 3 or more mark all three
     * dayparts. A date that fails to parse as yyyy-MM-dd is printed and left out of the map.
     */
    public static HashMap<Date, MonthCellDescriptor.DayAvailability> getAvailability() {
        final DateFormat shortDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final HashMap<Date, MonthCellDescriptor.DayAvailability> opportunities = new HashMap<>();
        final String tableNameUserPlanningSlot = getTableName(UserPlanningSlot.class);
        final List<UserPlanningSlot> slots = findWithQuery(UserPlanningSlot.class, "SELECT * FROM " + tableNameUserPlanningSlot + " GROUP BY date", (String[]) null);
        for (final UserPlanningSlot slot : slots) {
            final String tableNameUserPlanningSlotBis = getTableName(UserPlanningSlot.class);
            final List<UserPlanningSlot> slotsBis = findWithQuery(UserPlanningSlot.class, "SELECT * FROM " + tableNameUserPlanningSlotBis + " WHERE date = ?", slot.date);
            final MonthCellDescriptor.DayAvailability dayAvailability = new MonthCellDescriptor.DayAvailability();

            if (slotsBis.size() > 0)
                dayAvailability.morning = MonthCellDescriptor.Availability.Available;
            if (slotsBis.size() > 1)
                dayAvailability.afternoon = MonthCellDescriptor.Availability.Available;
            if (slotsBis.size() > 2)
                dayAvailability.evening = MonthCellDescriptor.Availability.Available;

            try {
                opportunities.put(shortDate.parse(slot.date), dayAvailability);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return opportunities;
    }

    public String getApprovalstatus() {
        return approvalstatus;
    }

    /**
     * Saves immediately, so any other field changes already made on this object are persisted too.
     */
    public void setApproved() {
        approvalstatus = "APPROVED";
        save();
    }

    public String getSlotid() {
        return slotid;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getGuid() {
        return guid;
    }

    public String getSalaryperhour() {
        return salaryperhour;
    }

    public String getTimefrom() {
        return timefrom;
    }

    public String getTimeto() {
        return timeto;
    }

    public double getHours() {
        return hours;
    }

    public String getTimestampcreated() {
        return timestampcreated;
    }

    public Location getLocation() {
        return location;
    }

    public String getTimestamplastlocalupdate() {
        return timestamplastlocalupdate;
    }

    public String getDistance() {
        return distance;
    }

    public String getTraveltime() {
        return traveltime;
    }

    public int getHash() {
        return hash;
    }

    @Override
    public String toString() {
        return "UserPlanningSlot{" +
          "slotid='" + slotid + '\'' +
          ", date='" + date + '\'' +
          ", guid='" + guid + '\'' +
          ", salaryperhour='" + salaryperhour + '\'' +
          ", approvalstatus='" + approvalstatus + '\'' +
          ", name='" + name + '\'' +
          ", timefrom='" + timefrom + '\'' +
          ", timeto='" + timeto + '\'' +
          ", timestampcreated='" + timestampcreated + '\'' +
          ", timestamplastlocalupdate='" + timestamplastlocalupdate + '\'' +
          ", distance='" + distance + '\'' +
          ", hours=" + hours +
          ", traveltime='" + traveltime + '\'' +
          ", hash='" + hash + '\'' +
          ", location=" + location +
          '}';
    }

    /**
     * SQLite and illegal-state failures are printed and swallowed, so callers cannot tell whether
     * the rows were removed.
     */
    public static void deleteAll() {
        try {
            deleteAll(UserPlanningSlot.class);
        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
