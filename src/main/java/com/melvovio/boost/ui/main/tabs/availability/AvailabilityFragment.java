/*
 * Fragment that lets the user mark, per calendar day, when they can work, and send those marks to
 * a server. Tapping a future day loads that day's stored Useravailability rows into a checkbox
 * panel (setCells) and slides the panel open (expand). Each checkbox change constructs
 * Useravailability records and repaints the whole calendar from every stored row (updateCal). The
 * copy dialog repeats one week's rows forward on a background thread. Save sends all stored rows
 * through SyncRequest. The changesMade flag links edits to the unsaved-changes prompt, and isOpen
 * and isAnimating track the panel.
 */
package com.melvovio.boost.ui.main.tabs.availability;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Observer;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthCellDescriptor;
import com.melvovio.boost.R;
import com.melvovio.boost.helpers.BDate;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.ResizeAnimation;
import com.melvovio.boost.helpers.dialog.AvailabilityCopyDialog;
import com.melvovio.boost.helpers.dialog.AvailabilityLegend;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.helpers.enitities.Useravailability;
import com.melvovio.boost.helpers.managers.AvailabilityManager;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.SyncRequest;
import com.melvovio.boost.ui.main.helpers.BaseCompatTabFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Runs in one of two modes chosen by UserInfo.isUserDay: whole-day mode with an
 * available/unavailable pair, or day-part mode with morning, afternoon, evening and all-day boxes.
 */
public class AvailabilityFragment extends BaseCompatTabFragment {
    private CalendarPickerView calendar;
    /**
     * Matches the "yyyy-MM-dd" date column in the planning-slot query in onDateSelected; setCells
     * and copy build their own locale-aware formatter.
     */
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private CheckBox morning;
    private CheckBox afternoon;
    private CheckBox evening;
    private CheckBox all_day;
    private CheckBox available;
    private CheckBox unavailable;
    /**
     * Last day tapped, including past or planned days that were refused; init sets it to the first
     * of the month. It is the source week for copy and is passed to the copy dialog.
     */
    private Date date;
    private ProgressDialog dialog;
    /**
     * Both bounds are set once in init and give the calendar's date range; now also serves as the
     * "today" menu target.
     */
    private Calendar now;
    private Calendar max;
    private View boxes;
    private View footerview;
    /**
     * isOpen reports whether the panel is expanded, and scrollListener and the loader observer
     * read it.
     */
    private boolean isOpen = false;
    /**
     * Cached measured height of the panel, zero until the first expand measures it.
     */
    private int viewHeight = 0;
    /**
     * Set by any checkbox edit or copy and cleared only by a successful sync, so unSavedChanges
     * keeps asking after a failed sync.
     */
    private boolean changesMade = false;


    /**
     * Maps the three copy choices onto copy(isEven, nextWeek): every other week, every week to the
     * end of the range, or only the following week.
     */
    private AvailabilityCopyDialog.CopyListener copyListener = new AvailabilityCopyDialog.CopyListener() {
        @Override
        public void copyEven() {
            copy(true, false);
        }

        @Override
        public void copyAll() {
            copy(false, false);
        }

        @Override
        public void copyNextWeek() {
            copy(false, true);
        }

        // Replays the week that contains date: for each of its seven days that has stored rows,
        // new rows with the same day part and status are made every 7 (or 14) days until bound.
        public void copy(final boolean isEven, final boolean nextWeek) {
            changesMade = true;
            dialog = DialogHelper.getProggressDialog(getActivity());
            // The progress dialog is stored in the shared dialog field and is dismissed from the
            // UI thread once the loop ends.
            dialog.show();
            // Read before the thread starts: the fragment may have left its activity by the time
            // the thread needs them.
            final Context context = getActivity();
            final Locale locale = getResources().getConfiguration().locale;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Useravailability> list;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    // Calendar.set with DAY_OF_WEEK stays within the week defined by the default
                    // locale's first day of week. Where weeks start on Sunday, a Sunday date
                    // therefore moves forward to the following Monday.
                    cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

                    // For "next week" the bound is Monday plus 14
                    // days, so only the following week gets a copy. For example, a source day of
                    // Monday lands on Monday+7 (< bound), while Monday+14 equals the bound and is
                    // skipped.
                    Calendar bound = Calendar.getInstance();
                    if (nextWeek) {
                        bound.setTime(cal.getTime());
                        bound.add(Calendar.DAY_OF_MONTH, 14);
                    } else bound.setTime(max.getTime());

                    // The loop stops when cal wraps back to a Monday, so it visits exactly seven
                    // days, Monday through Sunday.
                    do {
                        BDate date = new BDate(cal.getTime());
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
                        list = Useravailability.find(Useravailability.class, "date = ?", format.format(date));

                        if (list.size() > 0) {
                            Calendar target = Calendar.getInstance();
                            target.setTime(date);
                            // The first copy falls one step after the source day. For example,
                            // with isEven a Tuesday source yields Tuesday+14, then +28, and so on
                            // while each stays before bound.
                            target.add(Calendar.DAY_OF_YEAR, isEven ? 14 : 7);
                            while (target.getTimeInMillis() < bound.getTimeInMillis()) {
                                date = new BDate(target.getTime());
                                for (Useravailability av : list) {
                                    // Status is taken as true only when the stored status string
                                    // equals "available"; any other value copies as unavailable.
                                    new Useravailability(context, date, av.getDaypart(), av.getUseravailabilitystatus().equals("available"), false);
                                }

                                target.add(Calendar.DAY_OF_YEAR, isEven ? 14 : 7);
                            }
                        }
                        cal.add(Calendar.DAY_OF_YEAR, 1);
                    } while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
                    // If the fragment has been detached, getActivity() is null, so the UI step is
                    // skipped to avoid a NullPointerException.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) dialog.dismiss();
                            updateCal();
                        }
                    });
                }
            }).start();
        }
    };
    private CalendarPickerView.OnDateSelectedListener listener = new CalendarPickerView.OnDateSelectedListener() {

        @Override
        public void onDateUnselected(Date date) {
        }

        // Decides whether the tapped day is editable. A day with any planning slot closes the
        // panel. Today or earlier closes it and shows a message. Any other day loads its boxes,
        // opens the panel, sets the label and scrolls.
        @Override
        public void onDateSelected(Date date) {
            // Both calendars are cut to midnight so the comparison is by day only; a tap later
            // today still counts as "today" and is refused.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            // Stored before the checks, so even a refused day becomes the copy source.
            AvailabilityFragment.this.date = date;
            String tablename = UserPlanningSlot.getTableName(UserPlanningSlot.class);
            // The query compares the formatted day string, so a slot matches on any time of that
            // day only if its date column holds that same "yyyy-MM-dd" text.
            List<UserPlanningSlot> slots = UserPlanningSlot.findWithQuery(UserPlanningSlot.class, "SELECT * FROM " + tablename + " slot WHERE slot.date  == ?", format.format(date));

            if (slots.size() > 0) {
                collapse();
            } else if (cal.getTimeInMillis() <= today.getTimeInMillis()) {
                collapse();
                new AlertDialog.Builder(getActivity()).setMessage(R.string.Change_Availability_Not_Possible).setPositiveButton(android.R.string.ok, null).show();
            } else {

                setCells(date);

                if (!isOpen) {
                    expand();
                }

                DateFormat format = new SimpleDateFormat("d MMM yyyy", getResources().getConfiguration().locale);
                TextView tv = getView().findViewById(R.id.day);
                tv.setText(format.format(date));

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(date);
                int row = cal2.get(Calendar.WEEK_OF_MONTH);

                // Offset grows with the week row. For example, WEEK_OF_MONTH 3 gives -(3*60 + 100)
                // = -280.
                int y = -(row * 60 + 100);
                calendar.scrollToDate(date, y);
            }
        }
    };

    /**
     * Handles every panel checkbox. Every path except all_day writes rows for calendar's selected
     * day, reloads the boxes and repaints the calendar.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uses the calendar's current selection rather than the date field.
            BDate date = new BDate(calendar.getSelectedDate());
            changesMade = true;
            switch (buttonView.getId()) {
                case R.id.all_day:
                    // Each setChecked that changes a part box re-enters this listener for that
                    // box, and that call writes the part's row. The all_day case itself writes
                    // nothing and returns before updateCal.
                    morning.setChecked(isChecked);
                    afternoon.setChecked(isChecked);
                    evening.setChecked(isChecked);
                    break;
                case R.id.morning:
                    new Useravailability(getActivity(), date, "morning", isChecked);
                    break;
                case R.id.afternoon:
                    new Useravailability(getActivity(), date, "afternoon", isChecked);
                    break;
                case R.id.evening:
                    new Useravailability(getActivity(), date, "evening", isChecked);
                    break;
                case R.id.available:
                    new Useravailability(getActivity(), date, "morning", true, false);
                    new Useravailability(getActivity(), date, "afternoon", true);
                    new Useravailability(getActivity(), date, "evening", true, false);

                    // Available is made unclickable so it cannot be unchecked directly.
                    // Unavailable is cleared with its listener detached, so the clearing does not
                    // run the unavailable case and write three unavailable rows.
                    available.setClickable(false);
                    unavailable.setOnCheckedChangeListener(null);
                    unavailable.setChecked(false);
                    unavailable.setClickable(true);
                    unavailable.setOnCheckedChangeListener(checkListener);
                    break;
                case R.id.unavailable:
                    new Useravailability(getActivity(), date, "morning", false);
                    new Useravailability(getActivity(), date, "afternoon", false);
                    new Useravailability(getActivity(), date, "evening", false);

                    // Mirror of the available case: the opposite box is cleared silently and made
                    // clickable again.
                    available.setOnCheckedChangeListener(null);
                    unavailable.setClickable(false);
                    available.setChecked(false);
                    available.setClickable(true);
                    available.setOnCheckedChangeListener(checkListener);
                    break;
            }

            // Reloads every box from the stored rows so the panel shows what was actually saved.
            setCells(date);

            if (buttonView.getId() == R.id.all_day) return;

            updateCal();

            // Keeps all_day in step with the three parts. Unchecking it with the listener detached
            // matters: through the listener, the all_day case would uncheck all three parts.
            if (morning.isChecked() && afternoon.isChecked() && evening.isChecked()) {
                all_day.setChecked(true);
            } else {
                all_day.setOnCheckedChangeListener(null);
                all_day.setChecked(false);
                all_day.setOnCheckedChangeListener(checkListener);
            }
        }
    };
    /**
     * Both callbacks close the progress dialog. Only success resets changesMade.
     */
    private SyncRequest.SyncListener syncListener = new SyncRequest.SyncListener() {

        @Override
        public void onSyncComplete() {
            dismiss();
            changesMade = false;
        }

        @Override
        public void onError() {
            dismiss();
            DialogHelper.showMessage(getActivity(), R.string.Error);
        }

    };

    /**
     * Closes the open panel when the user drags the list.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        private boolean scrolled;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // True only while a finger drags; it becomes false once a fling or idle state is
            // reported, so scrolls the code starts (such as scrollToDate) do not close the panel.
            scrolled = scrollState == SCROLL_STATE_TOUCH_SCROLL;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Skips callbacks that arrive before any rows are laid out.
            if (view.getChildAt(0) == null) return;
            if (isOpen && scrolled) {
                AvailabilityFragment.this.collapse();
            }
        }
    };

    /**
     * Guard shared by expand and collapse so a second resize cannot start mid-animation;
     * animListener clears it when the animation ends.
     */
    private boolean isAnimating;


    @Override
    protected void init() {
        View v = getView();

        now = Calendar.getInstance();
        max = Calendar.getInstance();
        // The range runs from day 1 of the current month. For example, in any month of year Y, max
        // becomes day 1 of that month in Y+1, then December of Y+1, then January of Y+2.
        now.set(Calendar.DATE, 1);
        max.set(Calendar.DATE, 1);
        max.add(Calendar.YEAR, 1);
        max.set(Calendar.MONTH, Calendar.DECEMBER);
        max.add(Calendar.MONTH, 1);

        date = now.getTime();

        boxes = v.findViewById(R.id.boxes);
        all_day = v.findViewById(R.id.all_day);
        morning = v.findViewById(R.id.morning);
        afternoon = v.findViewById(R.id.afternoon);
        evening = v.findViewById(R.id.evening);
        available = v.findViewById(R.id.available);
        unavailable = v.findViewById(R.id.unavailable);

        // Whole-day users see only available/unavailable; day-part users see only the four part
        // boxes.
        if (UserInfo.isUserDay(getActivity())) {
            v.findViewById(R.id.day_box).setVisibility(View.GONE);
            v.findViewById(R.id.morning_box).setVisibility(View.GONE);
            v.findViewById(R.id.afternoon_box).setVisibility(View.GONE);
            v.findViewById(R.id.evening_box).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.available_box).setVisibility(View.GONE);
            v.findViewById(R.id.unavailable_box).setVisibility(View.GONE);
        }

        CalendarCellView.DayMode dayMode = CalendarCellView.DayMode.DayPart;
        if (UserInfo.isUserDay(getActivity())) dayMode = CalendarCellView.DayMode.Day;

        calendar = v.findViewById(R.id.calendar_view);
        calendar.init(now.getTime(), max.getTime(), getResources().getConfiguration().locale, dayMode).inMode(CalendarPickerView.SelectionMode.SINGLE);
        calendar.selectDate(now.getTime());
        calendar.setOnDateSelectedListener(listener);
        calendar.setOnScrollListener(scrollListener);

        // Zero-height spacer under the last month. expand gives it the panel's height so the
        // bottom rows can scroll above the panel, and collapse resets it to zero.
        footerview = new View(getActivity());
        footerview.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 0));
        calendar.addFooterView(footerview);

        // Registered with this fragment as lifecycle owner, so callbacks stop when the fragment is
        // destroyed.
        AvailabilityManager.getManager().loaderData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // Nothing is refreshed while loading. Otherwise the calendar is redrawn, and the boxes
                // too if the panel is open.
                if (!isLoading) {
                    updateCal();
                    if (isOpen) setCells(new BDate(calendar.getSelectedDate()));
                }
            }
        });

    }

    @Override
    protected int getToolbarMenuLayId() {
        return R.layout.menu_availability;
    }

    @Override
    protected void prepareToolbarView(View view) {
        view.findViewById(R.id.ib_save).setOnClickListener(v -> syncDialog());
        view.findViewById(R.id.ib_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_availability, popup.getMenu());
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.today:
                            // Selects the first day of the current month, which is what now holds.
                            calendar.selectDate(now.getTime());
                            break;

                        case R.id.copy:
                            // Passes the date field, the last tapped day, as the week to copy.
                            new AvailabilityCopyDialog(getActivity(), copyListener, date).show();
                            break;

                        case R.id.legend:
                            new AvailabilityLegend(getActivity()).show();
                            break;
                    }
                    return true;
                });
                popup.show();
            }
        });
    }

    /**
     * Confirmation step before sync; choosing no does nothing.
     */
    private void syncDialog() {
        new AlertDialog.Builder(getActivity()).
                setMessage(R.string.Are_you_sure_you_want_to_send_it).
                setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sync();
                    }
                }).
                setNegativeButton(android.R.string.no, null).
                show();
    }

    /**
     * Returns changesMade at once, while the dialog is still showing; a true result tells the
     * caller the prompt has taken over. Save syncs without finishing, while No or cancel finishes
     * the activity only when doBack is set.
     */
    public boolean unSavedChanges(final boolean doBack) {
        if (changesMade) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.You_have_unsaved_changes).
                    setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sync();
                        }
                    }).
                    setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (doBack) getActivity().finish();
                        }
                    }).
                    setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (doBack) getActivity().finish();
                        }
                    }).
                    show();
        }
        return changesMade;
    }


    /**
     * Loads one day's rows into the boxes. When several rows share a day part, the last one in the
     * list wins.
     */
    private void setCells(Date date) {
        boolean mo = false;
        boolean af = false;
        boolean ev = false;

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", getResources().getConfiguration().locale);
        List<Useravailability> list = Useravailability.find(Useravailability.class, "date = ?", format.format(date));
        for (Useravailability av : list) {
            if (av.getDaypart().equals("morning")) mo = av.isAvailable();
            else if (av.getDaypart().equals("afternoon")) af = av.isAvailable();
            else if (av.getDaypart().equals("evening")) ev = av.isAvailable();
        }
        // All six listeners are detached so the setChecked calls below only change display and
        // write no rows. They are reattached at the end.
        available.setOnCheckedChangeListener(null);
        unavailable.setOnCheckedChangeListener(null);

        all_day.setOnCheckedChangeListener(null);
        morning.setOnCheckedChangeListener(null);
        afternoon.setOnCheckedChangeListener(null);
        evening.setOnCheckedChangeListener(null);

        // No rows: every box is cleared and made clickable.
        if (list.size() == 0) {
            if (UserInfo.isUserDay(getActivity())) {
                available.setChecked(false);
                unavailable.setChecked(false);

                available.setClickable(true);
                unavailable.setClickable(true);
            } else {
                all_day.setChecked(false);
                morning.setChecked(false);
                afternoon.setChecked(false);
                evening.setChecked(false);

                all_day.setClickable(true);
                morning.setClickable(true);
                afternoon.setClickable(true);
                evening.setClickable(true);
            }
        } else if (mo || af || ev) {
            if (UserInfo.isUserDay(getActivity())) {
                available.setChecked(af);
                unavailable.setChecked(!af);

                available.setClickable(!af);
                unavailable.setClickable(af);
            } else {
                morning.setChecked(mo);
                afternoon.setChecked(af);
                evening.setChecked(ev);
                all_day.setChecked(mo && af && ev);
            }
        } else {
            if (UserInfo.isUserDay(getActivity())) {
                available.setChecked(false);
                available.setClickable(true);
                unavailable.setChecked(true);
                unavailable.setClickable(false);
            } else {
                all_day.setChecked(false);
                morning.setChecked(false);
                afternoon.setChecked(false);
                evening.setChecked(false);
            }
        }

        available.setOnCheckedChangeListener(checkListener);
        unavailable.setOnCheckedChangeListener(checkListener);
        all_day.setOnCheckedChangeListener(checkListener);
        morning.setOnCheckedChangeListener(checkListener);
        afternoon.setOnCheckedChangeListener(checkListener);
        evening.setOnCheckedChangeListener(checkListener);
    }


    /**
     * Rebuilds the calendar colouring from every stored row, not only the visible month. Rows are
     * grouped by equal getDateObj values into one DayAvailability per day.
     */
    private void updateCal() {
        List<Useravailability> list = Useravailability.listAll(Useravailability.class);

        HashMap<Date, MonthCellDescriptor.DayAvailability> availability = new HashMap<>();
        for (Useravailability av : list) {
            Date date = av.getDateObj();
            MonthCellDescriptor.DayAvailability dayAvailability;
            // Reuses the entry already built for that date so the three day parts of one day merge
            // instead of replacing each other.
            if (availability.containsKey(date)) {
                dayAvailability = availability.get(date);
            } else {
                dayAvailability = new MonthCellDescriptor.DayAvailability();
            }

            // A part with no row keeps the default value of a new DayAvailability.
            if (av.isAvailable()) {
                if (av.getDaypart().equals("morning")) {
                    dayAvailability.morning = MonthCellDescriptor.Availability.Available;
                }
                if (av.getDaypart().equals("afternoon")) {
                    dayAvailability.afternoon = MonthCellDescriptor.Availability.Available;
                }
                if (av.getDaypart().equals("evening")) {
                    dayAvailability.evening = MonthCellDescriptor.Availability.Available;
                }
            } else {
                if (av.getDaypart().equals("morning")) {
                    dayAvailability.morning = MonthCellDescriptor.Availability.Unavailable;
                }
                if (av.getDaypart().equals("afternoon")) {
                    dayAvailability.afternoon = MonthCellDescriptor.Availability.Unavailable;
                }
                if (av.getDaypart().equals("evening")) {
                    dayAvailability.evening = MonthCellDescriptor.Availability.Unavailable;
                }
            }
            availability.put(date, dayAvailability);
        }
        calendar.setAvailibility(availability);
    }

    /**
     * Sends every stored row, not just changes; syncListener closes the progress dialog on either
     * outcome.
     */
    private void sync() {
        dialog = DialogHelper.getProggressDialog(getActivity());
        dialog.show();
        List<Useravailability> availabilityList = Useravailability.listAll(Useravailability.class);
        SyncRequest.sync(getActivity(), syncListener, availabilityList);
    }

    /**
     * Relies on dialog having been assigned by sync or copy before any callback calls this.
     */
    private void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Only the end event matters: it releases the isAnimating guard.
     */
    private Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isAnimating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Ignored while another resize runs. The footer shrinks at once while the panel animates down
     * to zero height.
     */
    private void collapse() {
        if (isAnimating) return;
        isAnimating = true;
        isOpen = false;
        footerview.getLayoutParams().height = 0;
        footerview.requestLayout();
        Animation animation = new ResizeAnimation(boxes, 0, animListener);
        boxes.startAnimation(animation);
    }

    /**
     * Makes the inner panel visible, sizes the footer to the panel height and animates the panel
     * up to that height; ignored while another resize runs.
     */
    private void expand() {
        if (isAnimating) return;
        isAnimating = true;
        getView().findViewById(R.id.inner).setVisibility(View.VISIBLE);

        if (viewHeight == 0) { // only do on first expand
            // Measures at the parent's exact width with unbounded height, which gives the panel's
            // natural height even while it is collapsed.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) boxes.getParent()).getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            boxes.measure(widthSpec, heightSpec);
            viewHeight = boxes.getMeasuredHeight();
        }

        footerview.getLayoutParams().height = viewHeight;
        footerview.requestLayout();
        isOpen = true;
        Animation animation = new ResizeAnimation(boxes, viewHeight, animListener);
        boxes.startAnimation(animation);
    }

    /**
     * Layout inflated for this tab.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_availability;
    }


}
