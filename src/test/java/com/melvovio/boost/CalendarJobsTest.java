/*
 * Robolectric tests drive the calendar tab of MainActivity and the pending-planning screen against
 * an in-process backend whose slots are JsonObjects. login fills in the login form, takes the
 * intent LoginActivity starts, builds MainActivity from it and waits until planning slots are
 * stored locally. openCalendarTab then selects the fourth tab and returns its CalendarFragment.
 * The checks read list rows as joined texts, map cell backgrounds back to colour resources with
 * background, and read server slots under the state's monitor.
 */
package com.melvovio.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.helpers.managers.SlotsManager;
import com.melvovio.boost.host.Host;
import com.melvovio.boost.ui.login.LoginActivity;
import com.melvovio.boost.ui.main.MainActivity;
import com.melvovio.boost.ui.main.slot.SlotActivity;
import com.melvovio.boost.ui.main.tabs.calendar.AcceptDeclineActivity;
import com.melvovio.boost.ui.main.tabs.calendar.CalendarFragment;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import backend.State;

/**
 * J10 (the calendar tab: planning marks, the approved slots by week and day, a tap on a date or a
 * slot, today, legend) and J11 (accepting pending planning through AcceptDeclineActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    /**
     * Kept so that the main screen can be paused and resumed after the pending planning is
     * accepted.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        Host.prepare();
        // Frames every 16 ms, about 60 per second, so idling for a set time lets the calendar's
        // scrolls advance.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @After
    public void finish() {
        Host.finish();
    }

    @Test
    public void calendarTabMarksPlanningListsApprovedSlotsAndFollowsTaps() {
        // the server's planning: tomorrow's approved slot is done as a deputy
        synchronized (BackendServer.state()) {
            // Edits the seed JSON in place before logging in, so the planning load sees the first
            // activity of slot 102 with deputy set to 1.
            slot("102").getAsJsonArray("activity").get(0).getAsJsonObject().addProperty("deputy", 1);
        }
        login("demo@boost.example", "boost123");
        CalendarFragment fragment = openCalendarTab();
        CalendarPickerView calendar = fragment.getView().findViewById(R.id.calendar_view);

        // months from the first of the month two months back
        LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(2);
        assertEquals(0, calendar.getMonthCellWithIndexByDate(day(first)).monthIndex);
        assertNull(calendar.getMonthCellWithIndexByDate(day(first.minusDays(1))));
        // Cells take their colour from the planning on that day: today and yesterday approved,
        // tomorrow deputy, day 3 pending, and day 5 the plain background. The banner is visible
        // because pending slots exist.
        assertEquals(R.color.calendar_approved, background(Host.calendarCell(calendar, day(0))));
        assertEquals(R.color.calendar_approved, background(Host.calendarCell(calendar, day(-1))));
        assertEquals(R.color.calendar_deputy, background(Host.calendarCell(calendar, day(1))));
        assertEquals(R.color.calendar_pending, background(Host.calendarCell(calendar, day(3))));
        assertEquals(R.color.calendar_day_background, background(Host.calendarCell(calendar, day(5))));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.accept_new).getVisibility());

        // the approved slots under week and day headers, in date order
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Each entry joins one row's texts, so headers and slot rows can be found by index.
        List<String> rows = rows(list);
        SimpleDateFormat dayHeader = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        assertTrue(rows.get(0), rows.get(0).startsWith("Week "));
        // A slot row follows its day header directly.
        assertTrue(rows.get(rows.indexOf(dayHeader.format(day(-4))) + 1).contains("Shelf merchandising"));
        assertTrue(rows.indexOf(dayHeader.format(day(-4))) < rows.indexOf(dayHeader.format(day(-1))));
        assertTrue(rows.indexOf(dayHeader.format(day(-1))) < rows.indexOf(dayHeader.format(day(0))));
        assertTrue(rows.indexOf(dayHeader.format(day(0))) < rows.indexOf(dayHeader.format(day(1))));
        // The pending day 3 has no header, so the list holds approved slots only.
        assertEquals(-1, rows.indexOf(dayHeader.format(day(3))));

        // a tap on a slot opens it
        int position = rows.indexOf(dayHeader.format(day(1))) + 1;
        // The position doubles as the item id in the click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SlotActivity.class.getName(), opened.getComponent().getClassName());
        // The "id" extra equals the local row id, and the guid confirms that the row is tomorrow's
        // slot 102.
        assertEquals(((UserPlanningSlot) list.getItemAtPosition(position)).getId().longValue(), opened.getLongExtra("id", 0));
        assertEquals("slot-102", ((UserPlanningSlot) list.getItemAtPosition(position)).getGuid());

        // today from the toolbar; the legend
        calendar.setSelection(calendar.getAdapter().getCount() - 1);
        // Idling lets the list move to the last month before Today is pressed.
        Host.idle();
        main.findViewById(R.id.ib_today).performClick();
        Host.idleFor(Duration.ofMillis(200));
        assertEquals(day(0), calendar.getSelectedDate());
        // Today both selects the day and scrolls its month to the top.
        assertEquals(calendar.getMonthCellWithIndexByDate(day(0)).monthIndex, calendar.getFirstVisiblePosition());
        main.findViewById(R.id.ib_legend).performClick();
        Host.idle();
        Dialog legend = ShadowDialog.getLatestDialog();
        assertTrue(legend.isShowing());
        // The legend reuses the available and unavailable ids for the approved and pending
        // entries.
        assertEquals(R.color.calendar_approved, background(legend.findViewById(R.id.available)));
        assertEquals(R.color.calendar_pending, background(legend.findViewById(R.id.unavailable)));
        assertEquals(R.color.calendar_deputy, background(legend.findViewById(R.id.deputy)));

        // a tap on a date sets the subtitle and scrolls the list to the day (last: the list's
        // smooth scroll then keeps posting frames, so the looper is not idled after it)
        legend.dismiss();
        Host.calendarCell(calendar, day(-1)).performClick();
        int yesterday = rows.indexOf(dayHeader.format(day(-1)));
        // Runs single tasks instead of idling, because the smooth scroll keeps posting frames.
        frames(60);
        TextView subtitle = main.findViewById(R.id.tv_subtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals(dayHeader.format(day(-1)), subtitle.getText().toString());
        // The list has scrolled away from the top, and yesterday's header lies between its first
        // and last visible rows.
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertTrue(list.getFirstVisiblePosition() <= yesterday && yesterday <= list.getLastVisiblePosition());
    }

    @Test
    public void theExpandedListStillMovesTheCalendarAfterADateIsChosen() {
        login("demo@boost.example", "boost123");
        CalendarFragment fragment = openCalendarTab();
        CalendarPickerView calendar = fragment.getView().findViewById(R.id.calendar_view);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Host.calendarCell(calendar, day(-1)).performClick();
        // Lets the list's scroll to the chosen date advance first.
        frames(60);
        calendar.setSelection(calendar.getAdapter().getCount() - 1);
        frames(20);
        // The calendar's position at the last month, so that a move back can be measured.
        int month = calendar.getFirstVisiblePosition();

        // a drag expands the list and ends its scroll; scrolling it then brings the calendar back
        long t = SystemClock.uptimeMillis();
        // A synthetic drag from y 60 to 200 in 14 moves of 10 pixels, released two seconds after
        // it starts.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 60, 0));
        for (int y = 70; y <= 200; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 200, 0));
        frames(60);
        // Scrolling the expanded list to its second row should bring the calendar to an earlier
        // month.
        list.setSelection(1);
        frames(200);
        assertTrue(calendar.getFirstVisiblePosition() < month);
    }

    @Test
    public void acceptingPendingPlanningApprovesItOnTheServerAndInTheApp() {
        login("demo@boost.example", "boost123");
        CalendarFragment fragment = openCalendarTab();
        fragment.getView().findViewById(R.id.accept_new).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AcceptDeclineActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the started intent, so it gets the same extras.
        AcceptDeclineActivity accept = Robolectric.buildActivity(AcceptDeclineActivity.class, intent).setup().get();

        // the pending slots under their dates; no check boxes outside the Netherlands
        ListView list = accept.findViewById(android.R.id.list);
        List<String> rows = rows(list);
        SimpleDateFormat dayHeader = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        // One header and one slot per pending day: day 3 and day 10, four rows in all.
        assertEquals(dayHeader.format(day(3)), rows.get(0));
        assertEquals(dayHeader.format(day(10)), rows.get(2));
        assertEquals(4, rows.size());
        // The seed user is not Dutch, so the accept box layout is hidden and every slot is sent as
        // accepted.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.accept_layout).getVisibility());
        assertTrue(Host.texts(accept).contains("To decline a slot, please call +41440000000"));

        accept.findViewById(R.id.send).performClick();
        // The activity finishes after the server's answer.
        Host.waitFor("the answer to userplanningslot/update", accept::isFinishing);
        synchronized (BackendServer.state()) {
            assertEquals("APPROVED", slot("104").get("approvalstatus").getAsString());
            assertEquals("APPROVED", slot("105").get("approvalstatus").getAsString());
        }

        // back on the calendar: the banner is gone and the days are approved; the next sync agrees
        controller.pause().resume();
        Host.waitFor("the planning", () -> !SlotsManager.getManager().loaderData.getValue());
        CalendarPickerView calendar = fragment.getView().findViewById(R.id.calendar_view);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.accept_new).getVisibility());
        // Day 3 is now approved, while day 10 shows the deputy colour.
        assertEquals(R.color.calendar_approved, background(Host.calendarCell(calendar, day(3))));
        assertEquals(R.color.calendar_deputy, background(Host.calendarCell(calendar, day(10))));
        assertTrue(rows(fragment.getView().findViewById(android.R.id.list)).contains(dayHeader.format(day(3))));
        // The guid is the assertion message, so a failure names the slot.
        for (UserPlanningSlot slot : UserPlanningSlot.listAll(UserPlanningSlot.class)) {
            assertEquals(slot.getGuid(), "APPROVED", slot.getApprovalstatus());
        }
    }

    @Test
    public void dutchUsersLeaveSlotsOutAndSendNothingWhenNoneIsLeft() {
        // All seed users become Dutch before logging in, so each pending slot gets its accept box.
        synchronized (BackendServer.state()) {
            for (State.User u : BackendServer.state().users) {
                u.countrycode = "NL";
            }
        }
        login("demo@boost.example", "boost123");
        openCalendarTab().getView().findViewById(R.id.accept_new).performClick();
        AcceptDeclineActivity accept = Robolectric.buildActivity(AcceptDeclineActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = accept.findViewById(android.R.id.list);

        // every slot starts accepted; leaving all out sends nothing
        CheckBox first = list.getChildAt(1).findViewById(R.id.cbAccept);
        // Children 1 and 3 are the slot rows after the headers at 0 and 2.
        CheckBox second = list.getChildAt(3).findViewById(R.id.cbAccept);
        assertTrue(first.isShown() && first.isChecked());
        first.performClick();
        // A freshly built view is also unchecked, so the choice is kept outside the clicked view.
        assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cbAccept)).isChecked());
        second.performClick();
        accept.findViewById(R.id.send).performClick();
        Host.idle();
        // With both boxes cleared, the send shows a toast and the screen stays open.
        assertEquals("No slots selected", ShadowToast.getTextOfLatestToast());
        assertFalse(accept.isFinishing());

        // the second slot is accepted, the first left out
        second.performClick();
        // Only the second slot is checked again, so only it is sent as accepted.
        accept.findViewById(R.id.send).performClick();
        Host.waitFor("the answer to userplanningslot/update", accept::isFinishing);
        synchronized (BackendServer.state()) {
            // The slot left out stays pending, both on the server and in the local row.
            assertEquals("PENDING", slot("104").get("approvalstatus").getAsString());
            assertEquals("APPROVED", slot("105").get("approvalstatus").getAsString());
        }
        assertEquals("PENDING", UserPlanningSlot.find(UserPlanningSlot.class, "guid = ?", "slot-104").get(0).getApprovalstatus());
    }

    /** Runs the main looper's next tasks one by one (idleFor does not end while the list's smooth scroll waits). */
    private static void frames(int tasks) {
        // Each pass runs one task of the main looper, so the count limits how far a posted
        // animation gets.
        for (int i = 0; i < tasks; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Logs in on the login screen as a user would and starts the main screen it opens, its data loaded. */
    private void login(String email, String password) {
        // Goes through LoginActivity as a user would, with the form filled in and the login view
        // clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.ll_login).performClick();
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] next = new Intent[1];
        Host.waitFor("the main screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // MainActivity is built from the intent the login started, so it gets that intent's
        // extras.
        controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        main = controller.get();
        // Waits for the planning loader and for at least one stored slot.
        Host.waitFor("the planning", () -> !SlotsManager.getManager().loaderData.getValue()
                && UserPlanningSlot.count(UserPlanningSlot.class, null, null) > 0);
    }

    private CalendarFragment openCalendarTab() {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // The 500 ms idle lets the selected tab's fragment attach before the search. No
        // CalendarFragment means an AssertionError.
        Host.idleFor(Duration.ofMillis(500));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment) {
                return (CalendarFragment) f;
            }
        }
        throw new AssertionError("no calendar tab");
    }

    /** The texts of all rows of a list, one joined string per row. */
    private static List<String> rows(ListView list) {
        // Each row is built fresh, without a recycled view, and its texts are joined with " | ".
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(String.join(" | ", Host.texts(adapter.getView(i, null, list))));
        }
        return out;
    }

    /** The colour resource that a cell's background shows. */
    private int background(View cell) {
        // The background must be a ColorDrawable. Its colour is mapped back to whichever of the
        // four resources it equals, and any other colour comes back raw.
        int color = ((ColorDrawable) cell.getBackground()).getColor();
        for (int res : new int[]{R.color.calendar_approved, R.color.calendar_pending, R.color.calendar_deputy, R.color.calendar_day_background}) {
            if (ContextCompat.getColor(cell.getContext(), res) == color) {
                return res;
            }
        }
        return color;
    }

    private static JsonObject slot(String id) {
        // Finds a server slot by the text of its id, throwing an AssertionError if it is missing.
        // Reads inside the tests hold the state's monitor.
        for (JsonObject slot : BackendServer.state().slots) {
            if (slot.get("id").getAsString().equals(id)) {
                return slot;
            }
        }
        throw new AssertionError("no slot " + id);
    }

    private static Date day(int fromToday) {
        // A whole-day offset from today, which may be negative.
        return day(LocalDate.now().plusDays(fromToday));
    }

    private static Date day(LocalDate date) {
        // The start of the day in the default time zone, the form used for cells and headers here.
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
