/*
 * Drives the app end to end under Robolectric: each test logs in through the real login screen,
 * waits for the main screen's planning sync, opens a slot screen from the dashboard or the
 * calendar, and checks its tabs, Info content, task list and e-learning flow. Server data is
 * changed in place inside blocks synchronized on BackendServer.state(), the same lock the checks
 * take when they read it back. Host.prepare and Host.finish bracket every test. Helpers at the end
 * find resumed fragments, task rows, check boxes and views by their text, and look up server-side
 * slots and tasks by id.
 */
package com.melvovio.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.enitities.Picture;
import com.melvovio.boost.helpers.enitities.Surveysubmission;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.helpers.managers.SlotsManager;
import com.melvovio.boost.host.Host;
import com.melvovio.boost.ui.login.LoginActivity;
import com.melvovio.boost.ui.main.LocationActivity;
import com.melvovio.boost.ui.main.MainActivity;
import com.melvovio.boost.ui.main.slot.SlotActivity;
import com.melvovio.boost.ui.main.slot.tabs.SlotInfoFragment;
import com.melvovio.boost.ui.main.slot.tabs.activities.ActivitiesFragment;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.ElearningActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;
import backend.State;

/**
 * J28 (a slot opened from the dashboard and the calendar: tabs Tasks, Linked files, Info), J29 (the
 * Info tab, add to calendar, the location), J30 (the task list refreshed from the server) and J33
 * (e-learning), after a real login with the seed user and the main screen's planning sync.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsSlotTest {

    @Before
    public void setUp() {
        // Paired with Host.finish in the @After method, so every test runs between the two calls.
        Host.prepare();
    }

    @After
    public void finish() {
        Host.finish();
    }

    @Test
    public void slotOpensFromDashboardAndCalendarWithItsThreeTabs() {
        // Only the activity is kept from the controller, because this test never cycles the slot
        // screen's lifecycle.
        MainActivity main = login();

        SlotActivity fromDashboard = openFromDashboard(main, "Coop Zurich Bahnhofstrasse, Zurich").get();
        ActionBar bar = fromDashboard.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Tasks", tabText(bar, 0));
        assertEquals("Linked files", tabText(bar, 1));
        assertEquals("Info", tabText(bar, 2));
        // Index 0 is selected, so the slot screen starts on its Tasks tab.
        assertEquals(0, bar.getSelectedNavigationIndex());
        assertEquals("Tasks", bar.getTitle().toString());
        // The rows helper joins a row's texts with " | ", so the activity's header row reads its
        // name, then its time range.
        assertEquals("Lemonade tasting | 08:30 - 17:00", rows(tasks(fromDashboard)).get(0));

        bar.selectTab(bar.getTabAt(2));
        // Idling lets the tab switch finish, because info() only accepts a resumed
        // SlotInfoFragment and throws otherwise.
        Host.idle();
        assertEquals("Info", bar.getTitle().toString());
        assertTrue(Host.texts(info(fromDashboard).getView()).contains("Coop Zurich Bahnhofstrasse"));

        // the calendar's list opens a slot too
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // The wait gives the calendar tab time to attach its fragment and fill its list before the
        // fragment list is scanned.
        Host.idleFor(Duration.ofMillis(500));
        ListView list = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.melvovio.boost.ui.main.tabs.calendar.CalendarFragment) {
                list = f.getView().findViewById(android.R.id.list);
            }
        }
        // Finds the adapter position of the planning slot with guid slot-102; if it appears more
        // than once, the last match wins.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof UserPlanningSlot && ((UserPlanningSlot) item).getGuid().equals("slot-102")) {
                position = i;
            }
        }
        // Clicking with a freshly built row view fires the list's item-click listener as a tap
        // would, which starts the slot screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // start() also waits for the task list's refresh, so the rows below are read only after
        // loading ends.
        SlotActivity fromCalendar = start(shadowOf(main).getNextStartedActivity()).get();
        assertEquals(3, fromCalendar.getActionBar().getTabCount());
        // The rows differ from slot-101's list, which shows that the calendar opens the slot that
        // was tapped.
        assertEquals(List.of("Shelf merchandising | 09:00 - 13:00", "Check in", "Photo of the shelf", "Shelf report - 0", "Check out"),
                rows(tasks(fromCalendar)));
    }

    @Test
    public void infoShowsTheSlotAddsItToTheCalendarAndOpensTheLocation() {
        // Edited before login, so the planning sync already receives this slot with hours set to
        // JSON null and the times 12:15 to 17:45.
        synchronized (BackendServer.state()) {
            JsonObject slot = slot("101");
            slot.addProperty("hours", (String) null);
            slot.addProperty("timefrom", "12:15:00");
            slot.addProperty("timeto", "17:45:00");
        }
        MainActivity main = login();
        SlotActivity activity = openFromDashboard(main, "Coop Zurich Bahnhofstrasse, Zurich").get();
        ActionBar bar = activity.getActionBar();
        bar.selectTab(bar.getTabAt(2));
        Host.idle();
        SlotInfoFragment info = info(activity);
        View view = info.getView();

        LocalDate today = LocalDate.now();
        // Builds the expected date as a two-digit day and month and a four-digit year joined by
        // slashes; the date line puts two spaces on each side of the dash before the time range.
        String date = String.format("%02d/%02d/%d", today.getDayOfMonth(), today.getMonthValue(), today.getYear());
        assertEquals(date + "  -  12:15-17:45", text(view, R.id.date_time));
        assertEquals("Coop Zurich Bahnhofstrasse", text(view, R.id.location));
        assertEquals("Bahnhofstrasse 57\nZurich\nEntrance B", text(view, R.id.address));
        assertEquals("Stand near the drinks aisle", text(view, R.id.layout));
        assertEquals(View.VISIBLE, view.findViewById(R.id.Storetype).getVisibility());
        assertEquals("Supermarket", text(view, R.id.storetype));
        assertEquals("Task not started", text(view, R.id.timetracking));
        // The first Info list row is built straight from the adapter, so the check does not depend
        // on what the list has laid out.
        List<String> activities = Host.texts(((ListView) view.findViewById(android.R.id.list)).getAdapter()
                .getView(0, null, (ListView) view.findViewById(android.R.id.list)));
        assertEquals("Lemonade tasting", activities.get(0));
        assertTrue(activities.get(1), activities.get(1).contains("Number of hours: 8.0"));
        assertTrue(activities.get(1), activities.get(1).contains("Service type: Promotion"));

        // add to calendar: a calendar event with the slot's start and end (24-hour times)
        shadowOf(activity).clickMenuItem(R.id.add_to_calendar);
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Lemonade tasting", event.getStringExtra("title"));
        // millis() turns today's local time into epoch milliseconds in the default zone, so 12:15
        // today must match the intent's beginTime exactly.
        assertEquals(millis(today.atTime(12, 15)), event.getLongExtra("beginTime", 0));
        assertEquals(millis(today.atTime(17, 45)), event.getLongExtra("endTime", 0));
        assertFalse(event.getBooleanExtra("allDay", true));
        assertEquals("Bahnhofstrasse 57 Zurich", event.getStringExtra("eventLocation"));

        // the location opens the map screen
        view.findViewById(R.id.location_container).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
        // The map screen receives the database id of the slot's location as the extra "id".
        assertEquals(UserPlanningSlot.find(UserPlanningSlot.class, "guid = ?", "slot-101").get(0).getLocation().getId().longValue(),
                map.getLongExtra("id", 0));

        // the Tasks button goes back to the task list
        view.findViewById(R.id.tasks).performClick();
        Host.idle();
        // Pressing the Tasks button moves the action bar back to tab 0.
        assertEquals(0, bar.getSelectedNavigationIndex());
    }

    @Test
    public void taskListIsRefreshedFromTheServerOnEachResume() {
        MainActivity main = login();
        ActivityController<SlotActivity> controller = openFromDashboard(main, "Coop Zurich Bahnhofstrasse, Zurich");
        ActivitiesFragment tasks = tasks(controller.get());
        // the activity with its tasks in their order; the one that need not be completed is left out
        assertEquals(List.of("Lemonade tasting | 08:30 - 17:00", "Check in", "Photo of the display", "Shelf check - 0", "Expenses",
                "Product training", "Set up the tasting stand", "Check out"), rows(tasks));
        CheckBox stand = box(tasks, "Set up the tasting stand");
        assertFalse(stand.isChecked());
        // Before completion the box is unticked and still clickable; after the server completes
        // the task it must be ticked and locked.
        assertTrue(stand.isClickable());

        // meanwhile the office completes a task, adds a picture, a submission and an expense, and renews an instruction
        String instructionTime = LocalDate.now() + " 07:30:00";
        // Every change to the server state is made under its lock, so the server never answers
        // with a half-built record.
        synchronized (BackendServer.state()) {
            State s = BackendServer.state();
            // The server marks task 1006 completed, which the second refresh below must show as a
            // ticked, locked box.
            serverTask("1006").addProperty("taskstatus", "completed");
            State.Picture picture = new State.Picture();
            picture.guid = "picture-office-2";
            picture.taskid = "1002";
            picture.userid = "17";
            picture.imageurl = "/pictures/display.png";
            s.pictures.add(picture);
            State.Submission submission = new State.Submission();
            submission.guid = "submission-office-1";
            submission.survey_id = "41";
            submission.task_id = "1003";
            submission.userid = "17";
            submission.date = LocalDate.now() + " 09:10:00";
            submission.answers.addProperty("401", "4011");
            submission.answers.addProperty("402", "12");
            s.submissions.add(submission);
            State.Expense expense = new State.Expense();
            expense.guid = "expense-office-2";
            expense.task_id = "1004";
            expense.userid = "17";
            expense.name = "Train";
            expense.description = "";
            expense.date = LocalDate.now().toString();
            expense.amount = "8.80";
            // The chained assignment sets mileage, travel time and tax to "0" in one line.
            expense.mileage = expense.traveltime = expense.tax = "0";
            expense.type = "Public transport";
            expense.subtype = "Halbtax";
            expense.transporttype = expense.companycard = expense.expensepictureguid = "";
            expense.paymentwithcompanycard = "0";
            expense.timestampcreated = LocalDate.now() + " 07:00:00";
            s.expenses.add(expense);
            // Only the instruction of entity type projecttask with id 501 gets the new timestamp;
            // the wait below checks it through local task task-1002.
            for (State.Instruction i : s.instructions) {
                if (i.entityType.equals("projecttask") && i.entityId.equals("501")) {
                    i.timestamp = instructionTime;
                }
            }
        }

        // back on the screen: the slot is fetched again, then its pictures, submissions, expenses and instructions
        controller.pause().stop();
        controller.restart().resume();
        waitLoaded();
        // The four records arrive asynchronously, so the test waits until all of them are stored
        // locally before it asserts on them.
        Host.waitFor("the picture, the submission, the expense and the instruction", () ->
                Picture.count(Picture.class, "guid = ?", new String[]{"picture-office-2"}) == 1
                        && Surveysubmission.count(Surveysubmission.class, "guid = ?", new String[]{"submission-office-1"}) == 1
                        && Expense.count(Expense.class, "guid = ?", new String[]{"expense-office-2"}) == 1
                        && instructionTime.equals(localTask("task-1002").getInstructionTimestamp()));
        Picture picture = Picture.find(Picture.class, "guid = ?", "picture-office-2").get(0);
        // The picture's image file must exist and be non-empty, which shows the image was
        // downloaded and not only recorded.
        assertTrue(new java.io.File(picture.getImage()).length() > 0);
        // A second resume rebuilds the list from the data now stored, so the submission counter
        // shows 1 and the completed task shows as ticked.
        controller.pause().resume();
        waitLoaded();
        // The fragment is looked up again, because the resumed instance may not be the one read
        // before.
        tasks = tasks(controller.get());
        assertTrue(rows(tasks).contains("Shelf check - 1"));
        stand = box(tasks, "Set up the tasting stand");
        assertTrue(stand.isChecked());
        assertFalse(stand.isClickable());
        // A count of exactly 1 shows the later refreshes did not store the office's expense twice.
        assertEquals(1, Expense.count(Expense.class, "guid = ?", new String[]{"expense-office-2"}));
    }

    @Test
    public void elearningIsAnsweredWrongAnswersAreReportedAndRightOnesCompleteIt() {
        MainActivity main = login();
        ActivityController<SlotActivity> controller = openFromDashboard(main, "Coop Zurich Bahnhofstrasse, Zurich");
        SlotActivity slot = controller.get();
        CheckBox box = box(tasks(slot), "Product training");
        box.performClick();
        Host.idle();
        // Tapping the e-learning's box does not tick it; it starts the e-learning screen instead.
        assertFalse(box.isChecked());
        Intent intent = shadowOf(slot).getNextStartedActivity();
        assertEquals(ElearningActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the started intent through create, start and resume, so the questions are
        // shown.
        ElearningActivity elearning = Robolectric.buildActivity(ElearningActivity.class, intent).setup().get();

        List<String> texts = Host.texts(elearning);
        assertTrue(texts.containsAll(List.of("Which flavour is new this spring?", "Lemon-mint", "Cola", "Orange",
                "Which bottle sizes are sold?", "0.33 l", "0.5 l", "2 l")));
        View submit = elearning.findViewById(R.id.survey_submit);
        // Submit stays off until every question has an answer; after Cola only the first question
        // is answered.
        assertFalse(submit.isEnabled());
        withText(elearning, "Cola").performClick();
        assertFalse(submit.isEnabled());
        withText(elearning, "0.33 l").performClick();
        withText(elearning, "0.5 l").performClick();
        // The second question takes several choices, and both picks together enable submit.
        assertTrue(submit.isEnabled());

        // a wrong answer: shown, reported, submit off until an answer changes
        submit.performClick();
        assertEquals(View.VISIBLE, elearning.findViewById(R.id.elearning_wrong).getVisibility());
        // After a wrong answer, submit is off again until an answer changes.
        assertFalse(submit.isEnabled());
        // The report is sent in the background, so the test waits until the server has stored it.
        Host.waitFor("the wrong answers on the server", () -> {
            synchronized (BackendServer.state()) {
                return !BackendServer.state().wrongAnswers.isEmpty();
            }
        });
        synchronized (BackendServer.state()) {
            State.WrongAnswers wrong = BackendServer.state().wrongAnswers.get(0);
            assertEquals("1005", wrong.taskid);
            // The wrong answers go to the server as a JSON object keyed by question id, each
            // holding the chosen answer with wouldbecorrect 0.
            assertEquals("{\"21\":[{\"possibleanswer_id\":32,\"wouldbecorrect\":0}]}", wrong.wronganswers);
            // A wrong submission leaves the task not completed on the server.
            assertEquals("not completed", serverTask("1005").get("taskstatus").getAsString());
        }

        // the right answers: time tracking, and the screen closes
        withText(elearning, "Lemon-mint").performClick();
        // Changing the first answer to Lemon-mint enables submit again.
        assertTrue(submit.isEnabled());
        submit.performClick();
        Host.waitFor("the e-learning to close", elearning::isFinishing);
        assertEquals(View.GONE, elearning.findViewById(R.id.elearning_wrong).getVisibility());
        synchronized (BackendServer.state()) {
            assertEquals("completed", serverTask("1005").get("taskstatus").getAsString());
            // The list still holds a single report, so a right submission reports no wrong
            // answers.
            assertEquals(1, BackendServer.state().wrongAnswers.size());
        }

        // back on the slot the task is ticked and locked
        controller.pause().resume();
        waitLoaded();
        // The box is looked up again after resume, because the list rows are rebuilt.
        box = box(tasks(slot), "Product training");
        assertTrue(box.isChecked());
        assertFalse(box.isClickable());
    }

    @Test
    public void elearningWithAQuestionOfAnotherTypeOrWithoutOptionsCanBeSubmitted() {
        synchronized (BackendServer.state()) {
            // A text question and a question without options are appended, copied from the first
            // two questions with new ids 23 and 24; answering only the original two questions must
            // still enable submit.
            JsonArray questions = BackendServer.state().elearnings.get(0).getAsJsonArray("elearningquestion");
            JsonObject text = questions.get(1).getAsJsonObject().deepCopy();
            text.addProperty("id", "23");
            text.addProperty("questiontype", "text");
            text.add("possibleAnswers", new JsonArray());
            questions.add(text);
            JsonObject noOptions = questions.get(0).getAsJsonObject().deepCopy();
            noOptions.addProperty("id", "24");
            noOptions.add("possibleAnswers", new JsonArray());
            questions.add(noOptions);
        }
        ElearningActivity elearning = openElearning(openFromDashboard(login(), "Coop Zurich Bahnhofstrasse, Zurich").get());
        withText(elearning, "Lemon-mint").performClick();
        withText(elearning, "0.33 l").performClick();
        withText(elearning, "0.5 l").performClick();
        assertTrue(elearning.findViewById(R.id.survey_submit).isEnabled());
    }

    @Test
    public void elearningWhoseTimeTrackingFailsCanBeDoneAgain() {
        SlotActivity slot = openFromDashboard(login(), "Coop Zurich Bahnhofstrasse, Zurich").get();
        ElearningActivity elearning = openElearning(slot);
        withText(elearning, "Lemon-mint").performClick();
        withText(elearning, "0.33 l").performClick();
        withText(elearning, "0.5 l").performClick();
        // the server refuses the time tracking (it does not know the task's guid at the moment)
        synchronized (BackendServer.state()) {
            // The server's copy of task 1005 gets a different guid, so the time-tracking call does
            // not find the task.
            serverTask("1005").addProperty("guid", "task-1005-elsewhere");
        }
        elearning.findViewById(R.id.survey_submit).performClick();
        Host.waitFor("the e-learning to close", elearning::isFinishing);
        synchronized (BackendServer.state()) {
            // The guid is restored under the same lock, and the task must still be not completed.
            serverTask("1005").addProperty("guid", "task-1005");
            assertEquals("not completed", serverTask("1005").get("taskstatus").getAsString());
        }
        // opened again, it shows its questions to be answered once more
        assertFalse(openElearning(slot).isFinishing());
    }

    @Test
    public void refreshThatLoadsTheExpensesDoesNotHoldTheScreen() throws Exception {
        MainActivity main = login();
        // The third argument is passed as true; the intent this starts is taken from the main
        // screen's started activities.
        SlotActivity.showSlot(main, UserPlanningSlot.find(UserPlanningSlot.class, "guid = ?", "slot-101").get(0).getId(), true);
        SlotActivity slot = Robolectric.buildActivity(SlotActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // while the slot's refresh is answered, the UI thread is watched for waiting on the expense loads
        Thread ui = Thread.currentThread();
        AtomicBoolean waited = new AtomicBoolean();
        Thread watcher = new Thread(() -> {
            try {
                while (true) {
                    for (StackTraceElement e : ui.getStackTrace()) {
                        // compareAndSet(false, …) can only set the flag from false to true, so
                        // once a Thread.join frame is seen the flag stays true.
                        waited.compareAndSet(false, e.getClassName().equals(Thread.class.getName()) && e.getMethodName().equals("join"));
                    }
                    // Sampling every 5 ms keeps watching the UI thread until the interrupt ends
                    // the loop through sleep.
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                // the answer is handled
            }
        });
        watcher.start();
        // onComplete runs right here on the UI thread, so the watcher samples the stack while it
        // is handled.
        tasks(slot).onComplete();
        watcher.interrupt();
        // Joining the watcher makes sure its last sample is finished before the flag is read.
        watcher.join();
        assertFalse(waited.get());
        // Waits for the remaining loading to end before the test ends, so Host.finish does not run
        // while the screen is still loading.
        waitLoaded();
    }

    // ------------------------------------------------------------------------------------------

    /** Ticks the e-learning's box on the slot's task list and starts the e-learning screen it opens. */
    static ElearningActivity openElearning(SlotActivity slot) {
        // The same path as in the e-learning test: the box tap starts the e-learning screen and
        // leaves the box unticked.
        box(tasks(slot), "Product training").performClick();
        Host.idle();
        Intent intent = shadowOf(slot).getNextStartedActivity();
        assertEquals(ElearningActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ElearningActivity.class, intent).setup().get();
    }

    /** Logs in on the login screen as a user would and starts the main screen it opens, its planning synced. */
    static MainActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("demo@boost.example");
        ((EditText) login.findViewById(R.id.password)).setText("boost123");
        login.findViewById(R.id.ll_login).performClick();
        // A one-element array lets the lambda store the intent it finds, because lambdas cannot
        // assign local variables.
        Intent[] next = new Intent[1];
        Host.waitFor("the main screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // The planning counts as synced once the slots manager's loader reports false and at least
        // one planning slot is stored.
        Host.waitFor("the planning", () -> !SlotsManager.getManager().loaderData.getValue()
                && UserPlanningSlot.count(UserPlanningSlot.class, null, null) > 0);
        return main;
    }

    /** Taps the dashboard row that shows this location and starts the slot screen it opens. */
    static ActivityController<SlotActivity> openFromDashboard(MainActivity main, String location) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // The one-element array lets the waiting lambda hand the found list back to this method.
        RecyclerView[] list = new RecyclerView[1];
        Host.waitFor("the dashboard", () -> {
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.melvovio.boost.ui.main.tabs.dashboard.DashboardFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.rv_list);
                }
            }
            // The dashboard counts as ready once its list has laid out at least one row; until
            // then the wait keeps checking.
            return list[0] != null && list[0].getChildCount() > 0;
        });
        for (int i = 0; i < list[0].getAdapter().getItemCount(); i++) {
            // Scrolling and idling binds a row at position i, because
            // findViewHolderForAdapterPosition only returns bound rows.
            list[0].scrollToPosition(i);
            Host.idle();
            View row = list[0].findViewHolderForAdapterPosition(i).itemView;
            if (Host.texts(row).contains(location)) {
                row.performClick();
                return start(shadowOf(main).getNextStartedActivity());
            }
        }
        // Reached when no row shows the location, which fails the test with the missing text
        // named.
        throw new AssertionError("no dashboard row " + location);
    }

    /** Starts the slot screen of this intent and waits until its task list is refreshed from the server. */
    static ActivityController<SlotActivity> start(Intent intent) {
        assertEquals(SlotActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SlotActivity> controller = Robolectric.buildActivity(SlotActivity.class, intent).setup();
        // Returning only after the progress dialog closes means callers read a task list that is
        // already refreshed.
        waitLoaded();
        return controller;
    }

    /** Waits until no progress dialog shows. */
    static void waitLoaded() {
        // A shown ProgressDialog means loading is still under way; the wait ends only when none is
        // showing.
        Host.waitFor("the progress dialog to close", () -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    static ActivitiesFragment tasks(SlotActivity activity) {
        return fragment(activity, ActivitiesFragment.class);
    }

    static SlotInfoFragment info(SlotActivity activity) {
        return fragment(activity, SlotInfoFragment.class);
    }

    /**
     * Only a resumed fragment matches, so this finds the fragment of the tab now selected among
     * the framework fragments.
     */
    private static <T extends Fragment> T fragment(SlotActivity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown row of the task with this name, scrolled into view. */
    static View taskRow(ActivitiesFragment fragment, String name) {
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Task && ((Task) item).getName().equals(name)) {
                // setSelection scrolls the row into view, and idling lays it out; its child index
                // is its position minus the first visible position.
                list.setSelection(i);
                Host.idle();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no task " + name);
    }

    /**
     * Returns the check box of the row found by taskRow, which has already scrolled the row into
     * view.
     */
    static CheckBox box(ActivitiesFragment fragment, String name) {
        return taskRow(fragment, name).findViewById(R.id.check);
    }

    /** The texts of every row of the task list, joined per row. */
    static List<String> rows(ActivitiesFragment fragment) {
        ListView list = fragment.getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view is built for every adapter position, so rows below the visible area are
            // listed too.
            out.add(String.join(" | ", Host.texts(adapter.getView(i, null, list))));
        }
        return out;
    }

    /** The shown view of an activity whose text is this. */
    static View withText(android.app.Activity activity, String text) {
        // Walks the window's whole view tree depth-first and returns the first view in tree order
        // whose text matches.
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) {
            throw new AssertionError("no view " + text);
        }
        return found.get(0);
    }

    private static void find(View v, String text, List<View> found) {
        // contentEquals compares against any CharSequence, so styled text matches by its
        // characters alone.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                find(((android.view.ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }

    private static String tabText(ActionBar bar, int i) {
        // Each tab uses a custom view, and its label is the tv_text view inside it.
        return ((TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.tv_text)).getText().toString();
    }

    private static String text(View root, int id) {
        // Reads the text of the view with this id under root as a plain string.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static long millis(LocalDateTime time) {
        // Converts a local date-time to epoch milliseconds in the system's default time zone.
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static JsonObject slot(String id) {
        // Finds a server slot by its id; callers edit it in place and must hold the state's lock
        // while they do.
        for (JsonObject slot : BackendServer.state().slots) {
            if (slot.get("id").getAsString().equals(id)) {
                return slot;
            }
        }
        throw new AssertionError("no slot " + id);
    }

    /** The server's task with this id. */
    static JsonObject serverTask(String id) {
        // Walks every server slot, each of its activities and each activity's tasks, returning the
        // first task whose id matches.
        for (JsonObject slot : BackendServer.state().slots) {
            for (JsonElement a : slot.getAsJsonArray("activity")) {
                for (JsonElement t : a.getAsJsonObject().getAsJsonArray("task")) {
                    if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
                        return t.getAsJsonObject();
                    }
                }
            }
        }
        throw new AssertionError("no task " + id);
    }

    static Task localTask(String guid) {
        // Returns the first local Task stored with this guid.
        return Task.find(Task.class, "guid = ?", guid).get(0);
    }
}
