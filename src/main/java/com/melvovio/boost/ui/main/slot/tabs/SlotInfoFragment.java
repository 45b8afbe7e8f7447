/*
 * Info tab for one planning slot. It shows the slot's date or hours, its location details and a
 * list of its activities, offers to add the slot to the device calendar, and runs a per-second
 * elapsed-time display while the slot is checked in but not checked out. onCreate reads the slot
 * id from the arguments, and onCreateView inflates the layout once and reuses it later.
 * onActivityCreated fills the views from the local database unless the view was reused. onResume
 * starts the timer through setTimer, and onPause stops it by removing the pending ticker.
 */
package com.melvovio.boost.ui.main.slot.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.enitities.Activity;
import com.melvovio.boost.helpers.enitities.Location;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.ui.main.LocationActivity;
import com.melvovio.boost.ui.main.helpers.BoostListFragment;
import com.melvovio.boost.ui.main.slot.SlotActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class SlotInfoFragment extends BoostListFragment {
    /**
     * Task type values compared with each task's type in setTimer to find the start and end of
     * work.
     */
    private static final String TYPE_CHECKIN = "checkin";
    private static final String TYPE_CHECKOUT = "checkout";

    private static final String ID = "ID";

    private long id;
    private TextView timetracking;
    /**
     * Set by setTimer. setTime measures elapsed time from this task's action timestamp, so it must
     * be found before the ticker runs.
     */
    private Task checkin;
    /**
     * Bound to the looper of the thread that constructs the fragment; it schedules ticker.
     */
    private Handler handler = new Handler();

    /**
     * Set in onActivityCreated and read by the location click handler.
     */
    private Location loc;

    /**
     * fromDate parses the stored yyyy-MM-dd slot date and toDate renders it as dd/MM/yyyy for
     * display.
     */
    DateFormat fromDate;
    DateFormat toDate;

    /**
     * Refreshes the display and reposts itself one second later, so it keeps running until onPause
     * removes it from the handler.
     */
    Runnable ticker = new Runnable() {
        @Override
        public void run() {
            setTime();
            handler.postDelayed(ticker, 1000);
        }
    };

    /**
     * The slot id travels in the arguments bundle, so a fragment recreated by the platform still
     * has it.
     */
    public static SlotInfoFragment newInstance(long slotId) {
        SlotInfoFragment frag = new SlotInfoFragment();
        Bundle b = new Bundle();
        b.putLong(ID, slotId);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called and the calendar item does not appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing argument leaves id at 0.
            id = args.getLong(ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // On a later call the kept view is detached from its old parent and reused. The retained
        // flag then tells onActivityCreated not to fill it again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_slot_info, container, false);
        } else {
            // "view" is still attached to the previous view hierarchy
            // so we need to remove it and re-attach it to the current one
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
            setRetained(true);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.slot_activity, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds a calendar edit intent from the slot's times, the names of its activities and its
        // location.
        if (item.getItemId() == R.id.add_to_calendar) {
            UserPlanningSlot slot = UserPlanningSlot.findById(UserPlanningSlot.class, id);
            // Strings are built as "time date" to match the pattern "HH:mm yyyy-MM-dd" below.
            String dateFrom = slot.getTimefrom() + " " + slot.getDate();
            String dateTo = slot.getTimeto() + " " + slot.getDate();
            // If parsing throws, start and end stay 0 and the intent is still sent.
            long start = 0;
            long end = 0;
            try {
                // Parsing uses the current configuration locale.
                SimpleDateFormat shortDate = new SimpleDateFormat("HH:mm yyyy-MM-dd", getResources().getConfiguration().locale);
                start = shortDate.parse(dateFrom).getTime();
                end = shortDate.parse(dateTo).getTime();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Activity names are joined with commas: activities A and B give "A, B", and no
            // activities give an empty title.
            String activityTitle = "";
            List<Activity> activities = Activity.find(Activity.class, "slot == ?", String.valueOf(slot.getId()));
            for (Activity activity : activities) {
                if (activityTitle.length() > 0) {
                    activityTitle += ", ";
                }
                activityTitle += activity.getName();
            }

            // Uses the calendar event extras, with beginTime and endTime in epoch milliseconds.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("title", activityTitle);
            intent.putExtra("beginTime", start);
            intent.putExtra("endTime", end);
            intent.putExtra("allDay", false);
            intent.putExtra("eventLocation", slot.getLocation()
                    .getAddress() + " " + slot.getLocation()
                    .getCity());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A reused view already holds its data from the first fill, so setup is skipped.
        if (isRetained())
            return;

        fromDate = new SimpleDateFormat("yyyy-MM-dd", getResources().getConfiguration().locale);
        toDate = new SimpleDateFormat("dd/MM/yyyy", getResources().getConfiguration().locale);

        final UserPlanningSlot slot = UserPlanningSlot.findById(UserPlanningSlot.class, id);

        TextView date = view.findViewById(R.id.date_time);
        TextView location = view.findViewById(R.id.location);
        TextView address = view.findViewById(R.id.address);
        timetracking = view.findViewById(R.id.timetracking);
        TextView layout = view.findViewById(R.id.layout);
        TextView storetype = view.findViewById(R.id.storetype);
        // The salary row is hidden on this screen in all cases.
        view.findViewById(R.id.salerycontainer)
                .setVisibility(View.GONE);

        if (slot != null) {
            loc = slot.getLocation();
            try {
                // A positive hour count replaces the date, for example 7.5 hours passes "7.5" to
                // R.string.NumberOfHours.
                double hours = slot.getHours();
                if (hours > 0) {
                    date.setText(getString(R.string.NumberOfHours, String.valueOf(hours)));
                } else {
                    // If either time is 00:00 only the date is shown. Otherwise the date is
                    // followed by the range, for example "dd/MM/yyyy  -  09:00-17:00".
                    if ("00:00".equals(slot.getTimefrom()) || "00:00".equals(slot.getTimeto())) {
                        date.setText(toDate.format(fromDate.parse(slot.getDate())));
                    } else {
                        date.setText(
                                toDate.format(fromDate.parse(slot.getDate())) + "  -  " + slot.getTimefrom() + "-" + slot.getTimeto());
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // An empty list still installs an adapter but hides the activities section.
            List<Activity> activities = Activity.find(Activity.class, "slot = ?", String.valueOf(slot.getId()));
            setListAdapter(new ActivitiesAdapter(getActivity(), activities));

            if (activities.size() == 0) {
                view.findViewById(R.id.activities).setVisibility(View.GONE);
            }
        }

        // With no slot, loc stays null and the location views keep their layout defaults.
        if (loc != null) {
            location.setText(loc.getName());
            address.setText(loc.getAddress() + "\n" + loc.getCity() + "\n" + loc.getAttributes());

            String string = loc.getLayout();
            // The layout and store type rows are made visible only for non-empty values.
            if (string != null && string.length() > 0) {
                view.findViewById(R.id.Layout)
                        .setVisibility(View.VISIBLE);
                layout.setText(string);
            }

            string = loc.getStoretype();
            if (string != null && string.length() > 0) {
                view.findViewById(R.id.Storetype)
                        .setVisibility(View.VISIBLE);
                storetype.setText(string);
            }
        }

        // Both views share clickListener, which dispatches by view id.
        View btnLocation = view.findViewById(R.id.location_container);
        View btnTasks = view.findViewById(R.id.tasks);
        btnLocation.setOnClickListener(clickListener);
        btnTasks.setOnClickListener(clickListener);
    }

    /**
     * Location opens LocationActivity with loc's id. Tasks moves the host pager to page 0, the
     * activities tab, and the cast requires the host to be SlotActivity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location_container:
                    if (loc != null) {
                        Intent i = new Intent(getActivity(), LocationActivity.class);
                        i.putExtra("id", loc.getId());
                        startActivity(i);
                    }
                    break;

                case R.id.tasks:
                    ((SlotActivity) getActivity()).setPage(0);
                    break;
            }
        }
    };

    /**
     * Scans every task of every activity in the slot for check-in and check-out tasks; when
     * several share a type, the last one found wins. The display then reads as not started,
     * finished, or a running timer.
     */
    private void setTimer() {
        List<Task> notFinishedTasks = new ArrayList<>();

        List<Activity> activities = Activity.find(Activity.class, "slot = ?", String.valueOf(id));
        Task checkOut = null;
        for (Activity a : activities) {
            List<Task> tasks = Task.find(Task.class, "activity = ?", String.valueOf(a.getId()));
            for (Task t : tasks) {
                if (!t.isCompleted() && !t.doesNotNeedToBeCompleted()) {
                    notFinishedTasks.add(t);
                }

                if (t.getTasktype()
                        .equals(TYPE_CHECKIN)) {
                    this.checkin = t;
                }

                if (t.getTasktype()
                        .equals(TYPE_CHECKOUT)) {
                    checkOut = t;
                }
            }
        }

        // Not started when there is no check-in or it has no action timestamp. Finished when
        // check-out is missing or already stamped. For example, a stamped check-in with an
        // unstamped check-out starts the timer.
        if (checkin == null || checkin.getTimestampAction() == 0) {
            timetracking.setText(R.string.task_not_started);
        } else if (checkOut == null || checkOut.getTimestampAction() != 0) {
            timetracking.setText(R.string.task_finished);
        } else {
            setTime();
            // ticker.run starts the one-second repeat.
            ticker.run();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed from the database on each resume, so check-in or check-out changes made while
        // paused are shown.
        setTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the repeat while paused; onResume restarts it.
        handler.removeCallbacks(ticker);
    }

    /**
     * The action timestamp is taken as epoch seconds. The gap is split into hours, minutes and
     * seconds, each padded to two digits: 3725 s gives 01:02:05. Hours are not wrapped, so 100
     * hours show as 100.
     */
    private void setTime() {
        long timestamp = (System.currentTimeMillis() / 1000) - checkin.getTimestampAction();
        int hours = (int) (timestamp / 3600);
        int minutes = (int) ((timestamp / 60) % 60);
        int seconds = (int) (timestamp % 60);
        String stringHours = hours < 10 ? "0" + hours : "" + hours;
        String stringMinutes = minutes < 10 ? "0" + minutes : "" + minutes;
        String stringSeconds = seconds < 10 ? "0" + seconds : "" + seconds;

        timetracking.setText(stringHours + ":" + stringMinutes + ":" + stringSeconds);
    }

    /**
     * Rows for the slot's activities: the name plus an information block built line by line from
     * whichever fields are set.
     */
    private class ActivitiesAdapter extends ArrayAdapter<Activity> {
        public ActivitiesAdapter(Context context, List<Activity> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.cell_activity, null);
            }

            TextView name = convertView.findViewById(R.id.tv_text);
            TextView salery = convertView.findViewById(R.id.salery);
            Activity item = getItem(position);
            name.setText(item.getName());

            double hours = item.getHours();
            // Hours take priority over the planned range. With neither, the block starts empty and
            // any later line still begins with a separator.
            String information = hours > 0 ? getString(R.string.NumberOfHours, String.valueOf(hours))
                    : item.getPlannedtimefrom() != null && item.getPlannedtimeto() != null
                    ? getString(R.string.workingtime, item.getPlannedtimefrom(), item.getPlannedtimeto())
                    : "";

            if (item.getSalaryperhour() != null) {
                information += System.getProperty("line.separator") +
                        getString(R.string.salery_per_hour, item.getSalaryperhour());
            }

            String serviceType = item.getServicetype();
            if (serviceType != null && serviceType.length() > 0) {
                information += System.getProperty("line.separator") +
                        getString(R.string.service_type, item.getServicetype());
            }

            // "1" reads as yes and any other non-null value as no; a null value adds no line. The
            // same rule applies to returning and coffee service.
            String additionalDelivery = item.getAdditionalDelivery();
            if (additionalDelivery != null) {
                additionalDelivery = additionalDelivery.equals("1")
                        ? getString(R.string.yes)
                        : getString(R.string.no);
                information += System.getProperty("line.separator") +
                        getString(R.string.additional_delivery, additionalDelivery);
            }

            String returning = item.getReturn();
            if (returning != null) {
                returning = returning.equals("1")
                        ? getString(R.string.yes)
                        : getString(R.string.no);
                information += System.getProperty("line.separator") +
                        getString(R.string.returning, returning);
            }

            String coffeeservice = item.getCoffeeservice();
            if (coffeeservice != null) {
                coffeeservice = coffeeservice.equals("1")
                        ? getString(R.string.yes)
                        : getString(R.string.no);
                information += System.getProperty("line.separator") +
                        getString(R.string.coffeeservice, coffeeservice);
            }

            // Pallet and trolley counts and the project id add a line only when positive.
            int numberPallets = item.getNumberPallets();
            if (numberPallets > 0) {
                information += System.getProperty("line.separator") +
                        getString(R.string.numberpallets, String.valueOf(numberPallets));
            }

            int numberOfTrolleys = item.getNumberOfTrolleys();
            if (numberOfTrolleys > 0) {
                information += System.getProperty("line.separator") +
                        getString(R.string.number_of_trolleys, String.valueOf(numberOfTrolleys));
            }

            int idProjZ = item.getIdProjZ();
            if (idProjZ > 0) {
                information += System.getProperty("line.separator") +
                        getString(R.string.idprojz, String.valueOf(idProjZ));
            }

            // Visibility is set in both branches because a recycled row may have been hidden
            // before.
            if (information.length() == 0) {
                salery.setVisibility(View.GONE);
            } else {
                salery.setText(information);
                salery.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }

    /**
     * Read by SlotActivity's pager adapter to build this page's tab icon and title.
     */
    @Override
    public int getIcon() {
        return R.drawable.tab_info;
    }

    @Override
    public int getTitle() {
        return R.string.Info;
    }
}
