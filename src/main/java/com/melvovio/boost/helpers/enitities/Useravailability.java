/*
 * Stores the user's availability per date and daypart, with a synced flag that separates
 * server-confirmed rows from local edits. The JSON constructor writes server data into any rows
 * with the same guid, or into this instance, and marks them synced. The Context constructors apply
 * a local change: they load the first row for the date and daypart or create one, set its status
 * under rules that can refuse marking a synced row unavailable, then stamp the local-update time
 * and save. validateDate is the gate for those refusals and can show a message.
 */
package com.melvovio.boost.helpers.enitities;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.orm.SugarRecord;
import com.melvovio.boost.R;
import com.melvovio.boost.helpers.BDate;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.preferences.UserInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class Useravailability extends SugarRecord<Useravailability> {
    private String date;
    private String daypart;
    private String guid;
    private String useravailabilitystatus;
    private long timestamplastlocalupdate;
    private boolean synced;

    /**
     * Shared by every instance, both to format dates for queries and to parse stored dates.
     */
    private static final DateFormat shortDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static final String MORNING     = "morning";
    public static final String AFTERNOON   = "afternoon";
    public static final String EVENING     = "evening";

    public static final String AVAILABLE     = "available";
    public static final String NOT_AVAILABLE = "not available";

    /**
     * Every new local row gets a random UUID as its guid.
     */
    public Useravailability() {
        guid = UUID.randomUUID().toString();
    }

    public Useravailability(final JSONObject jUseravailability){
        final List<Useravailability> useravailabilities = find(Useravailability.class, "guid = ?", jUseravailability.optString("guid"));

        if(useravailabilities.size() > 0) {
            for (final Useravailability useravailability : useravailabilities)
                setData(useravailability, jUseravailability);
        } else
            setData(this, jUseravailability);
    }

    public Useravailability(final Context ctx, final Date date, final String daypart, final boolean available) {
        // Delegates with showMessageIfNeeded true, so a refused change shows a dialog.
        this(ctx, date, daypart, available, true);
    }

    /**
     * Writes to the loaded or new row, not to this instance; when several rows match the date and
     * daypart, only the first is changed.
     */
    public Useravailability(final Context ctx, final Date date, final String daypart, final boolean available, final boolean showMessageIfNeeded) {
        final String shortDate = Useravailability.shortDate.format(date);
        final List<Useravailability> uas = find(Useravailability.class, "date = ? AND daypart = ?", shortDate, daypart);
        final Useravailability useravailability;

        if(uas.size() > 0) {
            useravailability = uas.get(0);
        } else {
            useravailability = new Useravailability();
        }

        useravailability.date = shortDate;
        useravailability.daypart = daypart;

        // Marking unavailable succeeds for an unsynced row, or when validateDate allows it. A
        // refused request leaves the status as it is.
        if(!available && (!useravailability.synced || validateDate(ctx, date, showMessageIfNeeded)))
            useravailability.useravailabilitystatus = NOT_AVAILABLE;
        else if(available && useravailability.synced && useravailability.useravailabilitystatus.equals(NOT_AVAILABLE)) {
            // A synced row that was not available goes back to available and is marked unsynced.
            useravailability.useravailabilitystatus = AVAILABLE;
            useravailability.synced = false;
        } else if(available) {
            useravailability.useravailabilitystatus = AVAILABLE;
        }

        // Stores the time in seconds and already saves once; the save after it writes the same
        // state again.
        useravailability.updateTimestamplastlocalupdate();
        useravailability.save();
    }

    /**
     * Day users may always change. Other users may change only when the date is strictly later
     * than the current moment plus 90 days: a date 91 days ahead passes, while one 30 days ahead
     * fails. The if on the next lines has no braces, so the whole if/else is its body.
     */
    private boolean validateDate(final Context context, final Date dateToCheck, final boolean showMessageIfNeeded) {
        final Calendar someDateFrom = Calendar.getInstance();
        final Calendar dateCompareTo = Calendar.getInstance();
        dateCompareTo.setTime(dateToCheck);

        someDateFrom.add(Calendar.DAY_OF_YEAR, 90);

        boolean enableChange;

        if (UserInfo.isUserDay(context)) {
            enableChange = true;
        }
        else {
            enableChange = someDateFrom.before(dateCompareTo);
        }

        if (!enableChange && showMessageIfNeeded)
            if (UserInfo.isUserDay(context)) {
                DialogHelper.showMessage(context, R.string.cannot_change_2_months);
            }
            else {
                // User is night. And change is only available on 3 monts
                DialogHelper.showMessage(context, R.string.cannot_change_3_months);
            }
            
        return enableChange;
    }

    private void setData(final Useravailability useravailability, final JSONObject jUseravailability){
        // Falls back to the current time when the JSON timestamp is missing, empty, the text
        // "null", unparseable, or not after the epoch.
        long timestamplastlocalupdate = System.currentTimeMillis() / 1000;
        DateFormat read = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            String date = jUseravailability.optString("timestamplastlocalupdate");
            if(date != null && !date.isEmpty() && !date.toLowerCase().equals("null")) {
                // Parsed in the default time zone and reduced from milliseconds to whole seconds.
                long seconds = (read.parse(date)).getTime() / 1000;
                if(seconds > 0) {
                    timestamplastlocalupdate = seconds;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        useravailability.date = jUseravailability.optString("date");
        useravailability.daypart = jUseravailability.optString("daypart");
        useravailability.guid = jUseravailability.optString("guid");
        useravailability.useravailabilitystatus = jUseravailability.optString("useravailabilitystatus");
        useravailability.timestamplastlocalupdate = timestamplastlocalupdate;
        // Data from the server counts as synced, which later decides whether a local unavailable
        // change needs validateDate.
        useravailability.synced = true;
        useravailability.save();
    }

    public String getDate() {
        return date;
    }

    /**
     * On a parse failure this returns the current time as a plain Date rather than a BDate.
     */
    public Date getDateObj() {
        try {
            final Date result = shortDate.parse(date);
            return new BDate(result);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new Date();
    }

    public String getDaypart() {
        return daypart;
    }

    public String getGuid() {
        return guid;
    }

    public String getUseravailabilitystatus() {
        return useravailabilitystatus;
    }

    /**
     * Only the exact lowercase "available" counts; any other text, including an empty status from
     * JSON, is false.
     */
    public boolean isAvailable() {
        return useravailabilitystatus.equals(AVAILABLE);
    }

    public long getTimestamplastlocalupdate() {
        return timestamplastlocalupdate;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Saves immediately, so calling it also persists any other pending field changes.
     */
    public void updateTimestamplastlocalupdate() {
        // Unix time in seconds
        timestamplastlocalupdate = System.currentTimeMillis() / 1000;
        save();
    }

    /**
     * SQLite and illegal-state failures are printed and swallowed.
     */
    public static void deleteAll() {
        try {
            deleteAll(Useravailability.class);
        } catch (SQLiteException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
