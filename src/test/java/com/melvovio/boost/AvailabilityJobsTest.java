/*
 * Robolectric tests drive the availability tab of MainActivity against an in-process backend whose
 * State holds seed users and their availability rows. Each test runs between Host.prepare and
 * Host.finish. Most tests use open, which saves a seed user's login in preferences, builds
 * MainActivity and waits until both the availability and planning loaders have finished and at
 * least one local Useravailability row exists. The tests then tap calendar cells, click the
 * fragment's check boxes and check three things: local rows through row, server rows through
 * stored under the state's monitor, and cell colours mapped back to resource ids by color. Server
 * data that a test needs before loading is added under the same monitor before open.
 */
package com.melvovio.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melvovio.boost.helpers.BDate;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.dialog.AvailabilityCopyDialog;
import com.melvovio.boost.helpers.enitities.Useravailability;
import com.melvovio.boost.helpers.managers.AvailabilityManager;
import com.melvovio.boost.helpers.managers.SlotsManager;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.host.Host;
import com.melvovio.boost.ui.main.MainActivity;
import com.melvovio.boost.ui.main.tabs.availability.AvailabilityFragment;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import backend.State;

/**
 * J12 (the availability calendar coloured from the server's availability, legend, today), J13
 * (setting a day, with its refusals), J14 (copying a week) and J15 (sending to the server; the
 * unsaved-changes prompt).
 */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityJobsTest {

    /**
     * Kept so that tests can recreate the activity or pause, stop and destroy it. After a
     * recreate, main, fragment and calendar still point at the old instance and its views, so the
     * tests fetch them again through controller.get and findCalendar.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private AvailabilityFragment fragment;
    private CalendarPickerView calendar;

    @Before
    public void setUp() {
        // Paired with Host.finish in the @After method, so every test starts and ends through the
        // same host setup.
        Host.prepare();
        // A 16 ms frame delay gives about 60 frames per second, so a Host.idleFor of 200 ms lets
        // roughly a dozen frames run for the calendar's scrolls and layouts.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @After
    public void finish() {
        Host.finish();
    }

    @Test
    public void dayUsersSeeTheStoredAvailabilityByDayWithLegendAndToday() {
        open("17");
        // The seed row loaded from the server is already marked synced, so only rows changed in
        // the app count as unsent.
        assertTrue(Useravailability.find(Useravailability.class, "guid = ?", "availability-1").get(0).isSynced());

        // from the first of this month; one block per day (the afternoon stands for the day)
        assertEquals(0, calendar.getMonthCellWithIndexByDate(day(LocalDate.now().withDayOfMonth(1))).monthIndex);
        // No cell exists for the day before the first, so the calendar starts exactly on the first
        // of the current month and shows no earlier days.
        assertNull(calendar.getMonthCellWithIndexByDate(day(LocalDate.now().withDayOfMonth(1).minusDays(1))));
        // User 17 keeps availability by whole day, so the morning and evening blocks are hidden
        // and the afternoon block alone carries the colour. Days 1 and 2 have seed rows, while day
        // 5 has none and shows as unknown.
        CalendarCellView tomorrow = Host.calendarCell(calendar, day(1));
        assertEquals(View.GONE, tomorrow.findViewById(R.id.calendar_cell_morning).getVisibility());
        assertEquals(View.GONE, tomorrow.findViewById(R.id.calendar_cell_evening).getVisibility());
        assertEquals(R.color.calendar_available, color(tomorrow.findViewById(R.id.calendar_cell_afternoon)));
        assertEquals(R.color.calendar_unavailable, color(Host.calendarCell(calendar, day(2)).findViewById(R.id.calendar_cell_afternoon)));
        assertEquals(R.color.calendar_unknown, color(Host.calendarCell(calendar, day(5)).findViewById(R.id.calendar_cell_afternoon)));

        // the legend
        popupItem("Legend");
        // The legend reuses the calendar cell layout for each entry, so its colours are read from
        // the same afternoon block.
        AlertDialog legend = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(legend.isShowing());
        assertEquals(R.color.calendar_available, color(legend.findViewById(R.id.available).findViewById(R.id.calendar_cell_afternoon)));
        assertEquals(R.color.calendar_unavailable, color(legend.findViewById(R.id.unavailable).findViewById(R.id.calendar_cell_afternoon)));
        assertEquals(R.color.calendar_unknown, color(legend.findViewById(R.id.unknown).findViewById(R.id.calendar_cell_afternoon)));
        legend.dismiss();

        // today brings the current month back
        calendar.setSelection(calendar.getAdapter().getCount() - 1);
        // The wait lets the list reach the last month, so the check that the first visible
        // position is above 0 proves the calendar moved away before Today is picked.
        Host.idleFor(Duration.ofMillis(200));
        assertTrue(calendar.getFirstVisiblePosition() > 0);
        popupItem("Today");
        Host.idleFor(Duration.ofMillis(200));
        assertEquals(0, calendar.getFirstVisiblePosition());
        // The month index of the selected date is 0, so Today selects a day in the current month
        // as well as scrolling back to it.
        assertEquals(0, calendar.getMonthCellWithIndexByDate(calendar.getSelectedDate()).monthIndex);
    }

    @Test
    public void partOfDayUsersSetADayWithTheRefusalsOfTheCode() {
        // Five days ahead: the test uses this day as one with no planning, so its boxes can be
        // set.
        LocalDate free = LocalDate.now().plusDays(5);
        synchronized (BackendServer.state()) {
            // Adds a synced "available" morning row for user 18 that lies 100 days ahead and was
            // last updated three days ago. 100 days is past any three-month span (at most 92
            // days), so later this row can be made unavailable.
            State.Availability far = new State.Availability();
            far.userid = "18";
            far.guid = "availability-far";
            far.date = LocalDate.now().plusDays(100).toString();
            far.daypart = "morning";
            far.status = "available";
            far.timestamplastlocalupdate = LocalDate.now().minusDays(3) + " 12:00:00";
            BackendServer.state().availability.add(far);
        }
        // The seed row is added before open, so the first load brings it into the app.
        open("18");
        CalendarCellView tomorrow = Host.calendarCell(calendar, day(1));
        // User 18 keeps availability by part of the day, so each of the three blocks is coloured
        // on its own. Tomorrow has only its morning set.
        assertEquals(R.color.calendar_available, color(tomorrow.findViewById(R.id.calendar_cell_morning)));
        assertEquals(R.color.calendar_unknown, color(tomorrow.findViewById(R.id.calendar_cell_afternoon)));
        assertEquals(R.color.calendar_unknown, color(tomorrow.findViewById(R.id.calendar_cell_evening)));

        // today (and earlier) can't be changed; a day with planning only closes the panel
        tap(LocalDate.now());
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal text is compared literally, so it depends on the default English strings.
        assertEquals("Changing the availability of this day is not possible", message(refused));
        refused.dismiss();
        // The reset clears the latest dialog, so the null check below proves that a tap on the
        // planned day shows no dialog at all.
        ShadowAlertDialog.reset();
        tap(LocalDate.now().plusDays(2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // isShown is false while the panel is closed, so the planned day leaves the panel hidden.
        assertFalse(fragment.getView().findViewById(R.id.morning).isShown());

        // a free future day: its boxes store rows
        tap(free);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.inner).getVisibility());
        // The day header uses the "d MMM yyyy" pattern in the default locale, for example "4 Mar"
        // followed by the year.
        assertEquals(new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(day(free)),
                ((TextView) fragment.getView().findViewById(R.id.day)).getText().toString());
        // Each click writes its row at once and leaves it unsynced until a send.
        box(R.id.morning).performClick();
        assertEquals("available", row(free, "morning").getUseravailabilitystatus());
        assertFalse(row(free, "morning").isSynced());
        // The all-day box sets the two other parts as well, so all three rows of the day become
        // available.
        box(R.id.all_day).performClick();
        assertEquals("available", row(free, "afternoon").getUseravailabilitystatus());
        assertEquals("available", row(free, "evening").getUseravailabilitystatus());
        // a day with only the morning available after the whole day: the all-day box follows
        tap(LocalDate.now().plusDays(1));
        // Tomorrow has only its morning available, so the all-day box is cleared. Back on the free
        // day all three parts are available, so it is checked again.
        assertFalse(box(R.id.all_day).isChecked());
        tap(free);
        assertTrue(box(R.id.all_day).isChecked());
        box(R.id.evening).performClick();
        // Unchecking a part writes "not available" and keeps the row, which also clears the
        // all-day box.
        assertEquals("not available", row(free, "evening").getUseravailabilitystatus());
        assertFalse(box(R.id.all_day).isChecked());
        CalendarCellView cell = Host.calendarCell(calendar, day(free));
        // The cell is recoloured straight from the local rows without a reload: afternoon
        // available, evening unavailable.
        assertEquals(R.color.calendar_available, color(cell.findViewById(R.id.calendar_cell_afternoon)));
        assertEquals(R.color.calendar_unavailable, color(cell.findViewById(R.id.calendar_cell_evening)));

        // a synced row within three months can't be made unavailable
        tap(LocalDate.now().plusDays(1));
        // Tomorrow's morning comes from the seed as a synced "available" row.
        assertTrue(box(R.id.morning).isChecked());
        box(R.id.morning).performClick();
        // Idling lets the refusal dialog appear before it is read.
        Host.idle();
        AlertDialog threeMonths = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_change_3_months), message(threeMonths));
        threeMonths.dismiss();
        // After the refusal the row keeps its value and the box is checked again, so the view and
        // the data still agree.
        assertEquals("available", row(LocalDate.now().plusDays(1), "morning").getUseravailabilitystatus());
        assertTrue(box(R.id.morning).isChecked());

        // further ahead it can
        ShadowAlertDialog.reset();
        // The seeded row 100 days ahead is outside three months, so the same click changes it, and
        // no dialog shows up.
        tap(LocalDate.now().plusDays(100));
        assertTrue(box(R.id.morning).isChecked());
        box(R.id.morning).performClick();
        assertEquals("not available", row(LocalDate.now().plusDays(100), "morning").getUseravailabilitystatus());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aWeekIsCopiedToTheNextWeekToWeeksOfItsParityAndToAllWeeks() {
        // The copy works on the week of the source day. A Sunday source is moved on to the next
        // day, so the source and the Monday the copy starts from fall in the same week.
        LocalDate source = LocalDate.now().plusDays(5);
        if (source.getDayOfWeek() == DayOfWeek.SUNDAY) {
            source = source.plusDays(1); // the copy takes the week from its Monday
        }
        open("18");
        tap(source);
        box(R.id.morning).performClick();

        // Copying to the next week fills only the week after: the check two weeks ahead finds no
        // row.
        copy(R.id.copy_next_week, source);
        assertEquals("available", row(source.plusWeeks(1), "morning").getUseravailabilitystatus());
        assertNull(row(source.plusWeeks(2), "morning"));
        // The copied row colours its cell right away.
        assertEquals(R.color.calendar_available,
                color(Host.calendarCell(calendar, day(source.plusWeeks(1))).findViewById(R.id.calendar_cell_morning)));

        Dialog dialog = copy(R.id.copy_even, source);
        // Parity comes from Calendar.WEEK_OF_YEAR in the default locale, as in week. A source in
        // week 11, for example, gives "Copy to uneven weeks", and then the copies land 2 and 4
        // weeks on but not 3.
        String parity = week(source) % 2 == 0 ? "Copy to even weeks" : "Copy to uneven weeks";
        assertEquals(parity, ((TextView) dialog.findViewById(R.id.copy_even)).getText().toString());
        assertNotNull(row(source.plusWeeks(2), "morning"));
        assertNotNull(row(source.plusWeeks(4), "morning"));
        assertNull(row(source.plusWeeks(3), "morning"));

        copy(R.id.copy_all, source);
        // The copy to all weeks goes up to the day before 1 January of the year after next. weeks
        // counts the whole weeks from the source to that last day, so the copy at source plus
        // weeks exists and the one a week later does not.
        LocalDate max = LocalDate.now().withDayOfYear(1).plusYears(2);
        long weeks = ChronoUnit.WEEKS.between(source, max.minusDays(1));
        assertNotNull(row(source.plusWeeks(3), "morning"));
        assertNotNull(row(source.plusWeeks(weeks), "morning"));
        assertNull(row(source.plusWeeks(weeks + 1), "morning"));
    }

    /** The copy dialog's week ends on the Sunday after its Monday, also where weeks start on Sunday. */
    @Test
    public void theCopyDialogShowsItsWeekFromMondayToSunday() {
        // The default locale is changed for the whole JVM, so it is restored in finally and later
        // tests keep their locale. Locale.US starts weeks on Sunday.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            // The 4th is a Wednesday, so a week running from Monday must end on the following
            // Sunday, the 8th, even though the locale starts weeks on Sunday.
            Dialog dialog = new AvailabilityCopyDialog(activity, null, day(LocalDate.of(2026, 3, 4)));
            dialog.show();
            String week = ((TextView) dialog.findViewById(R.id.week)).getText().toString();
            assertTrue(week, week.endsWith(": 2 - 8 Mar 2026"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Dates of one day, at different times, are equal and so one key of a hash set. */
    @Test
    public void datesOfOneDayAreOneHashKey() {
        // The morning value is local midnight. The evening value is 18 hours later: 18 * 3600 *
        // 1000 = 64,800,000 ms, which still fits in an int.
        Date morning = day(LocalDate.of(2026, 3, 4));
        Date evening = new Date(morning.getTime() + 18 * 3600 * 1000);
        // A set size of 1 means the two BDate values are equal and share a hash code.
        assertEquals(1, new HashSet<>(Arrays.asList(new BDate(morning), new BDate(evening))).size());
    }

    /** A copy refused for a synced day within three months leaves that day's unavailable row as it is. */
    @Test
    public void aRefusedCopyKeepsASyncedUnavailableRow() {
        // The source is moved off a Sunday for the same reason as in the copy test above.
        LocalDate source = LocalDate.now().plusDays(5);
        if (source.getDayOfWeek() == DayOfWeek.SUNDAY) {
            source = source.plusDays(1);
        }
        // Seeds synced "not available" morning rows on the source day and one week later, both
        // last updated three days ago and both within three months.
        synchronized (BackendServer.state()) {
            for (LocalDate date : new LocalDate[]{source, source.plusWeeks(1)}) {
                State.Availability a = new State.Availability();
                a.userid = "18";
                a.guid = "availability-" + date;
                a.date = date.toString();
                a.daypart = "morning";
                a.status = "not available";
                a.timestamplastlocalupdate = LocalDate.now().minusDays(3) + " 12:00:00";
                BackendServer.state().availability.add(a);
            }
        }
        open("18");
        tap(source);
        // The target row already holds the value the copy would write. It stays synced, which
        // shows that the refused copy did not rewrite it.
        copy(R.id.copy_next_week, source);
        assertEquals("not available", row(source.plusWeeks(1), "morning").getUseravailabilitystatus());
        assertTrue(row(source.plusWeeks(1), "morning").isSynced());
    }

    @Test
    public void aCopyToAllWeeksEndsWhenTheScreenIsLeftMeanwhile() {
        open("18");
        // The Monday two weeks on, and its Saturday five days later, lie inside one copied week.
        // The Saturday is the week's last day that holds a row.
        LocalDate monday = LocalDate.now().plusWeeks(2).with(DayOfWeek.MONDAY);
        LocalDate saturday = monday.plusDays(5);
        tap(saturday);
        box(R.id.morning).performClick();
        tap(monday);
        box(R.id.all_day).performClick();
        popupItem("Copy");
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_all).performClick();
        // The activity is destroyed straight after the copy is chosen, while the copy may still be
        // running.
        controller.pause().stop().destroy();
        // Counted like the copy to all weeks: the number of whole weeks from the Saturday up to
        // the last allowed day.
        long weeks = ChronoUnit.WEEKS.between(saturday, LocalDate.now().withDayOfYear(1).plusYears(2).minusDays(1));
        // The wait ends only once the last week's Saturday copy exists, so the copy runs to the
        // end after the screen is gone.
        Host.waitFor("the copy of the week's last day", () -> row(saturday.plusWeeks(weeks), "morning") != null);
    }

    @Test
    public void sendingStoresAllRowsOnTheServerAndTheNextLoadReturnsThem() {
        open("17");
        // a day user makes an unavailable day available
        LocalDate day = LocalDate.now().plusDays(2);
        tap(day);
        // The seed marks this day as unavailable. Its checked box cannot be clicked, so it can
        // only be cleared by choosing available.
        assertTrue(box(R.id.unavailable).isChecked());
        assertFalse(box(R.id.unavailable).isClickable());
        box(R.id.available).performClick();
        assertFalse(box(R.id.unavailable).isChecked());
        for (String part : new String[]{"morning", "afternoon", "evening"}) {
            // A day user's choice writes all three parts, each unsynced.
            assertEquals("available", row(day, part).getUseravailabilitystatus());
            assertFalse(row(day, part).isSynced());
        }
        tap(LocalDate.now().plusDays(6));
        // A second changed day, so that the send has more than one day's rows.
        box(R.id.unavailable).performClick();

        // save asks, then sends every row
        main.findViewById(R.id.ib_save).performClick();
        // Idling lets the confirmation dialog appear.
        Host.idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to send it?", message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once the row is marked synced, which follows the server's answer.
        Host.waitFor("the answer to useravailability/sync", () -> row(day, "morning").isSynced());
        // The server state is read under its monitor, the same lock the tests use whenever they
        // touch it.
        synchronized (BackendServer.state()) {
            assertEquals("available", stored("17", day, "afternoon").status);
            // The server stores the guid that the app gave the row.
            assertEquals(row(day, "afternoon").getGuid(), stored("17", day, "afternoon").guid);
            assertEquals("not available", stored("17", LocalDate.now().plusDays(6), "evening").status);
            // Tomorrow's seed row is also in the server state.
            assertEquals("available", stored("17", LocalDate.now().plusDays(1), "morning").status);
        }

        // the next load brings them back
        Useravailability.deleteAll();
        // All local rows were deleted just before, so anything found after the reload came from
        // the server.
        main.findViewById(R.id.ib_reload).performClick();
        Host.waitFor("useravailability/get", () -> !AvailabilityManager.getManager().loaderData.getValue());
        assertEquals("available", row(day, "evening").getUseravailabilitystatus());
        assertEquals("not available", row(LocalDate.now().plusDays(6), "morning").getUseravailabilitystatus());
        // Reloaded rows arrive already marked synced.
        assertTrue(row(day, "evening").isSynced());
        assertEquals(R.color.calendar_available, color(Host.calendarCell(calendar, day(day)).findViewById(R.id.calendar_cell_afternoon)));
        assertEquals(R.color.calendar_unavailable,
                color(Host.calendarCell(calendar, day(LocalDate.now().plusDays(6))).findViewById(R.id.calendar_cell_afternoon)));
    }

    /** A day set while the send is under way (the phone turned meanwhile) is not marked as sent. */
    @Test
    public void aDaySetWhileTheSendIsUnderWayStaysUnsent() {
        open("17");
        LocalDate day = LocalDate.now().plusDays(2);
        tap(day);
        box(R.id.available).performClick();
        main.findViewById(R.id.ib_save).performClick();
        Host.idle();
        LocalDate later = LocalDate.now().plusDays(5);
        // Every step in this block runs while the test holds the server state's monitor, so any
        // server code synchronized on it waits until the later day has been changed in the
        // recreated activity.
        synchronized (BackendServer.state()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
            // Recreating the activity stands for the phone turning. The views are fetched again
            // before the tap.
            main = controller.recreate().get();
            Host.idleFor(Duration.ofMillis(300));
            findCalendar();
            tap(later);
            box(R.id.unavailable).performClick();
        }
        Host.waitFor("the answer to useravailability/sync", () -> row(day, "morning").isSynced());
        // After the answer for the first day, the row changed during the send keeps its value and
        // stays unsynced.
        assertEquals("not available", row(later, "morning").getUseravailabilitystatus());
        assertFalse(row(later, "morning").isSynced());
    }

    @Test
    public void leavingWithUnsavedChangesAsksToSave() {
        open("18");
        LocalDate day = LocalDate.now().plusDays(5);
        tap(day);
        // A single changed part is enough to leave unsaved changes.
        box(R.id.afternoon).performClick();

        // save from the prompt sends; afterwards back leaves without asking
        main.onBackPressed();
        // Idling lets the unsaved-changes prompt appear.
        Host.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have unsaved changes", message(prompt));
        // The positive button saves from the prompt.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the rows are marked synced on the request's thread just before the screen hears of it
        Host.waitFor("the answer to useravailability/sync", () -> row(day, "afternoon").isSynced()
                && !ShadowDialog.getLatestDialog().isShowing());
        // The saved part is in the server state.
        synchronized (BackendServer.state()) {
            assertEquals("available", stored("18", day, "afternoon").status);
        }
        // Saving from the prompt keeps the screen open, and only the second back press leaves.
        assertFalse(main.isFinishing());
        ShadowAlertDialog.reset();
        main.onBackPressed();
        Host.idle();
        // With nothing unsaved, the second back press shows no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingWithoutSavingDropsNothingOnTheServer() {
        open("18");
        LocalDate day = LocalDate.now().plusDays(5);
        tap(day);
        box(R.id.evening).performClick();
        main.onBackPressed();
        Host.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button leaves without sending.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
        synchronized (BackendServer.state()) {
            // The server has no row for the changed part, so leaving this way sends nothing.
            assertNull(stored("18", day, "evening"));
        }
    }

    @Test
    public void afterARotationLeavingWithUnsavedChangesStillAsks() {
        open("18");
        // The recreate comes right after the load, so the change is made in the new activity.
        controller.recreate();
        main = controller.get();
        Host.idleFor(Duration.ofMillis(300));
        findCalendar();
        tap(LocalDate.now().plusDays(5));
        box(R.id.afternoon).performClick();

        main.onBackPressed();
        Host.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt appears even though the change was made after the rotation.
        assertNotNull(prompt);
        assertEquals("You have unsaved changes", message(prompt));
        assertFalse(main.isFinishing());
    }

    /** Stores the login as LoginViewModel does for the seed user with this id, and opens the main screen on its availability tab. */
    private void open(String userId) {
        // The loop keeps the last seed user with the id. userId must belong to a seed user,
        // because user stays null otherwise.
        State.User user = null;
        for (State.User u : BackendServer.state().users) {
            if (u.id.equals(userId)) {
                user = u;
            }
        }
        App app = App.getApp();
        // The login data is written before MainActivity is built, so the activity starts as this
        // user, with the user's availability mode and country.
        APIToken.saveToken(app, user.apitoken);
        UserInfo.saveUserId(app, user.id);
        UserInfo.saveUserDay(app, user.availabilitymode);
        UserInfo.saveUserTel(app, user.availabilitytel);
        UserInfo.saveUserCountry(app, user.countrycode);
        UserInfo.saveUserName(app, user.firstname + " " + user.lastname);
        UserInfo.saveLogin(app, user.email);
        PreferenceUtil.setShowChat(user.showChat == 1);
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Waits for both loaders and for at least one local row, so the calendar has data to
        // colour. The idle that follows lets it lay out.
        Host.waitFor("the availability and the planning", () -> !AvailabilityManager.getManager().loaderData.getValue()
                && !SlotsManager.getManager().loaderData.getValue() && Useravailability.count(Useravailability.class, null, null) > 0);
        Host.idleFor(Duration.ofMillis(300));
        findCalendar();
    }

    private void findCalendar() {
        // The last AvailabilityFragment found is kept, and its view supplies the calendar.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AvailabilityFragment) {
                fragment = (AvailabilityFragment) f;
            }
        }
        calendar = fragment.getView().findViewById(R.id.calendar_view);
    }

    private void tap(LocalDate date) {
        // The 300 ms idle lets the panel open or close and the cell redraw before the next check.
        Host.calendarCell(calendar, day(date)).performClick();
        Host.idleFor(Duration.ofMillis(300));
    }

    private CheckBox box(int id) {
        return fragment.getView().findViewById(id);
    }

    /** Picks an item of the toolbar's "more" menu. */
    private void popupItem(String title) {
        // Opens the "more" popup and searches its content for the ListView. Each adapter view is
        // built on its own to compare its texts with the title. The first match is clicked, and no
        // match throws an AssertionError.
        main.findViewById(R.id.ib_more).performClick();
        Host.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = listIn(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (Host.texts(item).contains(title)) {
                items.performItemClick(item, i, items.getAdapter().getItemId(i));
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search of the view tree for the first ListView, or null if there is none.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the copy dialog from the toolbar's menu, picks a choice and waits for the copy. */
    private Dialog copy(int choice, LocalDate source) {
        // The header must start with "Week N: ", N counted as in week. After the choice, the
        // latest dialog is taken as the copy's progress dialog, and the wait lasts until it is
        // hidden. The copy dialog itself is returned so that its labels can be checked.
        popupItem("Copy");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.week)).getText().toString().startsWith("Week " + week(source) + ": "));
        dialog.findViewById(choice).performClick();
        Host.idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        Host.waitFor("the copy", () -> !progress.isShowing());
        return dialog;
    }

    /** The week number as the copy dialog counts it (the default locale's weeks). */
    private static int week(LocalDate date) {
        // Calendar.getInstance uses the default locale and time zone, so the week number follows
        // the locale's own week rules.
        Calendar cal = Calendar.getInstance();
        cal.setTime(day(date));
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    private static Useravailability row(LocalDate date, String daypart) {
        // Matched on the ISO date text of LocalDate.toString and the day part, for any user. The
        // first match is returned, or null when none exists.
        List<Useravailability> rows = Useravailability.find(Useravailability.class, "date = ? AND daypart = ?", date.toString(), daypart);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static State.Availability stored(String userId, LocalDate date, String daypart) {
        // Linear scan of the server rows, returning null when none matches. Callers hold the
        // state's monitor.
        for (State.Availability a : BackendServer.state().availability) {
            if (a.userid.equals(userId) && a.date.equals(date.toString()) && a.daypart.equals(daypart)) {
                return a;
            }
        }
        return null;
    }

    private static String message(AlertDialog dialog) {
        // The message of an AlertDialog is the TextView with android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The colour resource that a view's background shows. */
    private static int color(View view) {
        // The background must be a ColorDrawable. Its colour is mapped back to whichever of the
        // three resources it equals, and any other colour comes back as its raw value, which then
        // fails the comparison with a resource id.
        int color = ((ColorDrawable) view.getBackground()).getColor();
        for (int res : new int[]{R.color.calendar_available, R.color.calendar_unavailable, R.color.calendar_unknown}) {
            if (ContextCompat.getColor(view.getContext(), res) == color) {
                return res;
            }
        }
        return color;
    }

    private static Date day(int fromToday) {
        // A whole-day offset from today, which may be negative.
        return day(LocalDate.now().plusDays(fromToday));
    }

    private static Date day(LocalDate date) {
        // The start of the day in the default time zone, the Date form used for calendar lookups,
        // cells and formatted headers throughout these tests.
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
