/*
 * Builds the dashboard list on a background task from three SQL queries over slots and their
 * activities. The queries find past slots that still have open work, today's approved slots with
 * unfinished tasks, and upcoming slots in the next 14 days, and they are appended in that order.
 * Each group gets its own header id, and buildListItem turns each slot into a display row. The
 * result is posted to dbData, which listData forwards to the UI, and listData also triggers a
 * reload whenever SlotsManager's loader reports that loading has finished.
 */
package com.melvovio.boost.ui.main.tabs.dashboard;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvovio.boost.App;
import com.melvovio.boost.R;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.StringUtil;
import com.melvovio.boost.helpers.WorkerHelper;
import com.melvovio.boost.helpers.enitities.Activity;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.helpers.managers.SlotsManager;
import com.melvovio.boost.ui.main.tabs.dashboard.list.DashboardListItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DashboardViewModel extends ViewModel {
    private static final String TAG = DashboardViewModel.class.getName();

    /**
     * The only stream the UI observes; it merges the query results with reload triggers from the
     * slot loader.
     */
    private MediatorLiveData<List<DashboardListItem>> listData = new MediatorLiveData<>();
    /**
     * Written from the worker thread with postValue, and every value is forwarded unchanged into
     * listData.
     */
    private MutableLiveData<List<DashboardListItem>> dbData = new MutableLiveData<>();

    private DateFormat fromDate;
    private DateFormat toDate;

    public DashboardViewModel() {
        // The formatters follow the app's current locale, so month names in item dates are
        // localized.
        Locale locale = App.getApp().getResources().getConfiguration().locale;
        fromDate = new SimpleDateFormat("d MMM yyyy", locale);
        toDate = new SimpleDateFormat("yyyy-MM-dd", locale);

        listData.addSource(dbData, listData::setValue);

        // Each time the loader emits false, the lists are rebuilt so newly loaded slots appear.
        listData.addSource(SlotsManager.getManager().loaderData, isLoading -> {
            if (!isLoading) {
                updateList();
            }
        });
    }

    public LiveData<List<DashboardListItem>> getListData() {
        return listData;
    }

    public void updateList() {
        // The database queries run off the main thread through WorkerHelper.
        WorkerHelper.doTask(() -> {
            List<DashboardListItem> list = new ArrayList<>();

            // Slots dated before today that have at least one activity whose statusid is not "2";
            // GROUP BY keeps one row per slot when several activities match.
            final String queryOpenTasks = "SELECT slot.* FROM user_planning_slot slot INNER JOIN activity ON activity.slot = slot.id AND statusid != ? WHERE DATE(slot.date) < DATE('now') GROUP BY slot.id";
            List<UserPlanningSlot> slotsOpenTasks = UserPlanningSlot.findWithQuery(UserPlanningSlot.class, queryOpenTasks, "2");
            Logger.log(Logger.Type.DEBUG, TAG, String.format("Slots with opened tasks: %d", slotsOpenTasks.size()));
            if (slotsOpenTasks.size() > 0) {
                // Add open tasks
                for (UserPlanningSlot slot : slotsOpenTasks) {
                    // Open tasks are always the first group, so they take header id 0.
                    DashboardListItem item = buildListItem(slot, 0, R.string.Open_tasks);
                    list.add(item);
                }
            }

            // Today's slots with approvalstatus APPROVED and at least one task whose taskstatus is
            // "not completed".
            final String queryTodaySlots = "SELECT slot.* FROM user_planning_slot slot INNER JOIN activity ON activity.slot = slot.id INNER JOIN task ON activity.id = task.activity WHERE task.taskstatus = ? AND DATE(slot.date) = DATE('now') AND approvalstatus = 'APPROVED' GROUP BY slot.id ORDER BY DATE(slot.date) ASC";
            List<UserPlanningSlot> slotsToday = UserPlanningSlot.findWithQuery(UserPlanningSlot.class, queryTodaySlots, "not completed");
            Logger.log(Logger.Type.DEBUG, TAG, String.format("Slots with opened tasks: %d", slotsToday.size()));
            if (slotsToday.size() > 0) {
                // The header id is the list size when the group starts, so it is unique per
                // section; after 3 open-task rows, today's group gets header id 3.
                int headerId = list.size();
                // Add today's slots
                for (UserPlanningSlot slot : slotsToday) {
                    DashboardListItem item = buildListItem(slot, headerId, R.string.today_slots);
                    list.add(item);
                }
            }

            // Slots later today whose start time is still ahead, or dated from tomorrow up to 14
            // days ahead, ordered by date, start time and end time.
            final String queryUpcomingSlots = "SELECT slot.* FROM " + UserPlanningSlot.getTableName(UserPlanningSlot.class) + " slot INNER JOIN activity ON activity.slot = slot.id AND statusid != ? WHERE (DATE(slot.date) > DATE('now') OR (DATE(slot.date) = DATE('now') AND TIME(slot.timefrom) > TIME('now'))) AND DATE(slot.date) <= DATE('now','+14 days') GROUP BY slot.id ORDER BY DATE(slot.date) ASC, TIME(slot.timefrom) ASC, TIME(slot.timeto) ASC";

            List<UserPlanningSlot> slotsUpcoming = UserPlanningSlot.findWithQuery(UserPlanningSlot.class,
                    queryUpcomingSlots, "2");
            Logger.log(Logger.Type.DEBUG, TAG, String.format("Upcoming Slots: %d", slotsUpcoming.size()));
            if (slotsUpcoming.size() > 0) {
                int headerId = list.size();
                // Add upcoming slots
                for (UserPlanningSlot slot : slotsUpcoming) {
                    DashboardListItem item = buildListItem(slot, headerId, R.string.Next_slot);
                    list.add(item);
                }
            }

            // postValue is required because this runs on the worker thread, where setValue is not
            // allowed.
            dbData.postValue(list);
        });

    }

    /**
     * Turns one slot into a display row that carries its section header id and title, time text,
     * location name, formatted date and activity names.
     */
    private DashboardListItem buildListItem(UserPlanningSlot slot, int headerId, int headerNameId) {
        DashboardListItem item = new DashboardListItem();
        item.headerId = headerId;
        item.headerName = headerNameId;
        item.id = slot.getId();

        Context context = App.getApp();
        // A slot with either time equal to "00:00" is marked as not visible.
        item.isVisibleSlot = !"00:00".equals(slot.getTimefrom()) && !"00:00".equals(slot.getTimeto());

        // Location properties
        String city = slot.getLocation().getCity() != null
                ? ", " + slot.getLocation().getCity()
                : "";

        double hours = slot.getHours();
        String slotText = context.getString(R.string.Slot, slot.getTimefrom(), slot.getTimeto());
        // A positive hour count adds a second line with the working hours; zero or less shows only
        // the time range.
        if (hours > 0) {
            item.slot = String.format("%s\n%s", slotText, context.getString(R.string.working_hours, StringUtil.doubleNumberToSting(hours)));
        } else {
            item.slot = slotText;
        }

        item.name = String.format("%s%s", slot.getLocation().getName(), city);

        // Format the date
        try {
            // Converts the stored yyyy-MM-dd date to the d MMM yyyy display form; on a parse error
            // the date stays unset.
            Date date = toDate.parse(slot.getDate());
            item.date = fromDate.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Add activities of the slot
        String acts = "";
        // Activity names are joined with ", ", and acts stays unset when the slot has no
        // activities.
        List<Activity> activities = Activity.find(Activity.class, "slot == ?", String.valueOf(slot.getId()));
        for (Activity activity : activities) {
            if (acts.length() > 0) acts = acts + ", ";
            acts = acts + activity.getName();

            // Set planning - deputy flag
            item.isDeputy = activity.getDeputy() == 1;
            item.acts = acts;
        }

        return item;
    }
}
