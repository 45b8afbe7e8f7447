/*
 * Stores marketplace slots as Sugar ORM rows and reads them back, filtered and ordered by the
 * user's marketplace preferences. parse fills one instance from a JSON object and returns it.
 * getList builds a raw SQL query on the market_place_slot table from PreferenceUtil settings. find
 * and updateAppliedStatus look a row up by remote_id so its applied flag can be changed. The
 * column names in the SQL are the snake case forms of the fields, such as timestamp_created for
 * timestampCreated, so renaming a field means changing those query strings too.
 */
package com.melvovio.boost.helpers.enitities.marketplace;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.orm.SugarRecord;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.StringUtil;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public field becomes a column of market_place_slot. Sugar keeps its own row id, separate
 * from remoteId, which holds the id read from the JSON.
 */
public class MarketPlaceSlot extends SugarRecord<MarketPlaceSlot> {

    public int remoteId;
    public String slotId;
    public long date;
    public long timestampCreated;
    public String time;
    public String productName;
    public String clientName;
    public String city;
    public String zip;
    public String street;

    public String projectStart;
    public String projectEnd;

    /**
     * Coordinates arrive as doubles and are narrowed to float, which keeps only about seven
     * significant digits.
     */
    public float latitude;
    public float longitude;
    public int maxDistance;
    public boolean closed;

    public boolean applied;

    /**
     * The distance is read from the JSON, not computed here, and getList compares it against the
     * max distance preference.
     */
    public float distance;

    public String hours;
    public String salaryPerHour;


    //extra
    public int additionalDelivery;
    // Not "returning": Sugar quotes no column names, and RETURNING is a keyword of SQLite 3.35 and later.
    public int returns;
    public int coffeeService;


    public String projzId;
    public String shortDescriptionTranslation;
    public boolean deleted;

    public String shortDescription;
    /**
     * This is the filter column for getList, where 1 selects promotion slots and 2 the rest. parse
     * leaves 0 when promotion_merchandising is absent, and such rows match neither filter.
     */
    public int type;

    /**
     * Every key read with a get method must be present, or a JSONException is thrown and the
     * instance is left half filled. Only the three extras and promotion_merchandising are
     * optional. The method returns this, so new MarketPlaceSlot().parse(obj) yields the filled
     * slot.
     */
    public MarketPlaceSlot parse(JSONObject obj) throws JSONException {
        remoteId = obj.getInt("id");
        slotId = obj.getString("slot_id");
        date = StringUtil.getSlotTimestamp(obj.getString("slot_date"));
        timestampCreated = StringUtil.getTimestamp(obj.getString("timestampcreated"));
        time = obj.getString("slot_time");
        productName = obj.getString("product_name");
        clientName = obj.getString("client_name");
        city = obj.getString("slot_city");
        zip = obj.getString("slot_zip");
        street = obj.getString("slot_street");
        projectStart = obj.getString("project_start");
        projectEnd = obj.getString("project_end");
        latitude = (float) obj.getDouble("latitude");
        longitude = (float) obj.getDouble("longitude");
        maxDistance = obj.getInt("max_distance");
        distance = (float) obj.getDouble("distance");
        // These flags are true only when the JSON integer is exactly 1; 0, 2 or any other value
        // gives false.
        closed = obj.getInt("closed") == 1;
        deleted = obj.getInt("isdeleted") == 1;
        applied = obj.getInt("applied") == 1;
        hours = obj.getString("hours");
        salaryPerHour = obj.getString("salary_per_hour");

        //extra
        additionalDelivery = obj.optInt("additional_delivery", -1);
        // Missing extras become -1, so -1 marks an absent value and 0 stays a real value from the
        // JSON.
        returns = obj.optInt("returning", -1);
        coffeeService = obj.optInt("coffee_service", -1);

        projzId = obj.getString("projz_id");
        shortDescriptionTranslation = obj.getString("short_description_translation");
        shortDescription = obj.getString("short_description");
        type = obj.optInt("promotion_merchandising", 0);

        return this;
    }

    /**
     * Wraps Sugar's class-wide delete. SQLite and state errors are printed and swallowed, so the
     * caller gets no sign that the table was not cleared.
     */
    public static void deleteAll() {
        Log.d("marketplace_debug", "MarketPlaceSlot deleteAll");
        try {
            deleteAll(MarketPlaceSlot.class);
        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Conditions are added in a fixed order: distance, then age, applied state and type, then
     * ORDER BY and the direction. The preference values are put into the SQL text, not bound as
     * parameters. For example, with only-new off, APPLIED status, PROMOTION type and date
     * descending, the text after the distance test is AND applied = 1 AND type = 1 ORDER BY date
     * DESC.
     */
    public static List<MarketPlaceSlot> getList() {
        String sql = "SELECT * FROM market_place_slot WHERE distance <= " + PreferenceUtil.getMarketplaceMaxDistance();
        if (PreferenceUtil.isMarketplaceOnlyNew()) {
            // Keeps only slots created at or after local midnight six days back; see
            // getTimestampNewStatus.
            sql += " AND timestamp_created >= " + getTimestampNewStatus();
        }
        int appliedStatus = PreferenceUtil.getMarketplaceAppliedStatus();
        if (appliedStatus != MarketplaceAppliedStatus.ALL) {
            // Any value other than ALL and APPLIED, NOT_APPLIED included, selects applied = 0.
            sql += " AND applied = " + (appliedStatus == MarketplaceAppliedStatus.APPLIED ? "1" : "0");
        }
        int type = PreferenceUtil.getMarketplaceType();
        if (type != MarketplaceType.ALL) {
            // The stored type codes differ from MarketplaceType: PROMOTION (2) maps to type 1, and
            // MERCHANDISING or any other value except ALL maps to type 2.
            if (type == MarketplaceType.PROMOTION) {
                sql += " AND type = 1";
            } else {
                sql += " AND type = 2";
            }
        }
        sql += " ORDER BY ";
        switch (PreferenceUtil.getMarketplaceSortType()) {
            case MarketplaceSortType.DISTANCE:
                sql += "distance";
                break;
            case MarketplaceSortType.DATE:
                sql += "date";
                break;
            case MarketplaceSortType.APPLIED:
                sql += "applied";
                break;
        }
        // The direction applies only to the single column chosen above.
        sql += " " + (PreferenceUtil.isMarketplaceSortOrderAsc() ? "ASC" : "DESC");
        return findWithQuery(MarketPlaceSlot.class, sql);
    }

    /**
     * Returns the first row whose remote_id equals the given string, or null when none match; any
     * further rows with the same remote_id are ignored.
     */
    public static MarketPlaceSlot find(String remoteId) {
        List<MarketPlaceSlot> list = MarketPlaceSlot.find(MarketPlaceSlot.class, "remote_id = ?", remoteId);
        return list == null || list.size() <= 0 ? null : list.get(0);
    }

    /**
     * Does nothing when no slot has this remote id; otherwise it changes and saves only the first
     * match.
     */
    public static void updateAppliedStatus(int remoteId, boolean status) {
        MarketPlaceSlot slot = MarketPlaceSlot.find(String.valueOf(remoteId));
        if (slot != null) {
            slot.applied = status;
            slot.save();
        }
    }

    /**
     * Clears the time to local midnight, then steps back six days. Called at 15:30 on day 10, it
     * returns day 4 at 00:00:00.000, so today and the six days before it count as new.
     */
    public static long getTimestampNewStatus() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -6);
        return calendar.getTimeInMillis();
    }

}
