/*
 * Ticks task check boxes on slots opened from the dashboard after a real login, answers the
 * dialogs that follow, and checks both the app's local records and the in-process backend's state.
 * Each read of BackendServer.state() happens inside a block synchronized on that object, because
 * the app's requests may change it while a test reads; waitServer wraps polled conditions the same
 * way. setUp leaves GPS on and the network provider off, and single tests turn GPS off to leave no
 * provider at all. The helpers complete, answer and shown build the usual sequence: click the box,
 * confirm, wait for the server, wait for the box to lock, then wait for the list to reload.
 */
package com.melvovio.boost;

import static com.melvovio.boost.JobsSlotTest.box;
import static com.melvovio.boost.JobsSlotTest.info;
import static com.melvovio.boost.JobsSlotTest.localTask;
import static com.melvovio.boost.JobsSlotTest.login;
import static com.melvovio.boost.JobsSlotTest.openFromDashboard;
import static com.melvovio.boost.JobsSlotTest.serverTask;
import static com.melvovio.boost.JobsSlotTest.tasks;
import static com.melvovio.boost.JobsSlotTest.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.enitities.Picture;
import com.melvovio.boost.helpers.enitities.Surveyquestionanswer;
import com.melvovio.boost.helpers.enitities.Surveysubmission;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.host.Host;
import com.melvovio.boost.ui.main.MainActivity;
import com.melvovio.boost.ui.main.slot.SlotActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.ActivitiesFragment;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.SinglePictureActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.survey.SurveyListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.State;

/**
 * J31 (a task completed by its check box: the gates, the pending pictures, surveys and expenses going
 * up, then the time tracking) and J32 (check in and check out with the location, the Info timer, the
 * SMS fallback), on slots opened from the dashboard after a real login.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTaskCompletionTest {

    /**
     * Taken from the application in setUp so each test can switch providers or feed a fix through
     * its shadow.
     */
    private LocationManager locations;

    @Before
    public void setUp() {
        Host.prepare();
        locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS on and network off is the default: the check-in test feeds its fix through GPS, and
        // the SMS tests switch GPS off so that no provider is enabled.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    @After
    public void finish() {
        Host.finish();
    }

    @Test
    public void taskIsCompletedByItsBoxOnTheServerAndStaysTickedAfterTheNextSync() {
        // The slot is picked by the location name shown on its dashboard row, which is how a user
        // finds today's slot.
        ActivityController<SlotActivity> controller = openFromDashboard(login(), "Coop Zurich Bahnhofstrasse, Zurich");
        CheckBox box = box(tasks(controller.get()), "Set up the tasting stand");
        box.performClick();
        answer("Are you sure this task is complete?", DialogInterface.BUTTON_POSITIVE);
        // The wait is on the server's record, not on the UI, so the asserts below only run once
        // the completion has really reached the backend.
        waitServer("the task completed on the server", () -> "completed".equals(serverTask("1006").get("taskstatus").getAsString()));
        // A completed task's box stops being clickable, so the lock shows the app has handled the
        // server's answer.
        Host.waitFor("the box locked", () -> !box.isClickable());
        waitLoaded();
        assertTrue(box.isChecked());
        assertTrue(localTask("task-1006").isCompleted());
        // The entry's datetime and timestampcreated must be the same value, and it must start with
        // today's ISO date (yyyy-MM-dd), so the time was stamped when the box was ticked.
        synchronized (BackendServer.state()) {
            State.TimeEntry entry = entry("task-1006");
            assertEquals(entry.datetime, entry.timestampcreated);
            assertTrue(entry.datetime, entry.datetime.startsWith(LocalDate.now().toString()));
        }

        // the next sync keeps it ticked and locked
        controller.pause().resume();
        waitLoaded();
        CheckBox again = box(tasks(controller.get()), "Set up the tasting stand");
        assertTrue(again.isChecked());
        assertFalse(again.isClickable());
    }

    @Test
    public void pendingPicturesSurveysAndExpensesGoUpBeforeTheTimeTracking() throws Exception {
        ActivityController<SlotActivity> controller = openFromDashboard(login(), "Coop Zurich Bahnhofstrasse, Zurich");
        // what the task screens left to send: a picture, a new and an edited submission, a new and an edited expense
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
        // The picture file needs real bytes, because the server-side check below asserts the
        // stored upload is not empty.
        Files.copy(Path.of("stubs/data/files/pictures/display.png"), photo.toPath());
        // The picture belongs to task-1002, so only completing that task should send it; its id is
        // looked up again after the upload.
        Picture picture = new Picture(localTask("task-1002"), photo.getPath(), null);
        Surveysubmission created = submission("4012");
        Surveysubmission edited = submission("4013");
        // Posted 2 makes this the edited submission, while the other keeps the value submission()
        // leaves it; both must end at posted 1.
        edited.setPosted(2).save();
        Expense newExpense = expense("Parking 1", "7.50");
        Expense editedExpense = expense("Parking 2", "9.00");
        editedExpense.setPosted(2).save();

        // Each complete call ticks one task and waits until the server has it completed, so that
        // task's pending items can be checked right after.
        complete(controller, "Photo of the display", "1002");
        synchronized (BackendServer.state()) {
            State.Picture sent = null;
            for (State.Picture p : BackendServer.state().pictures) {
                if (p.guid.equals(picture.getGuid())) {
                    sent = p;
                }
            }
            assertEquals("1002", sent.taskid);
            // imageurl starts with a slash, so substring(1) makes it relative to
            // target/backend-files; a size above zero proves the file's bytes went up, not only
            // the record.
            assertTrue(Files.size(Path.of("target/backend-files").resolve(sent.imageurl.substring(1))) > 0);
        }
        assertEquals(1, Picture.findById(Picture.class, picture.getId()).getPosted());

        complete(controller, "Shelf check", "1003");
        synchronized (BackendServer.state()) {
            // found counts server submissions by guid, so a duplicate post, or an edit sent as a
            // second copy, fails the check of exactly one.
            for (Surveysubmission local : List.of(created, edited)) {
                int found = 0;
                for (State.Submission sub : BackendServer.state().submissions) {
                    if (sub.guid.equals(local.getGuid())) {
                        found++;
                        assertEquals("41", sub.survey_id);
                        assertEquals("1003", sub.task_id);
                        // Question 401 holds the radio answer each submission was built with: 4012
                        // for the created one, 4013 for the edited one; the guid serves as the
                        // failure message.
                        assertEquals(local.getGuid(), local == created ? "4012" : "4013", sub.answers.get("401").getAsString());
                    }
                }
                assertEquals(1, found);
            }
        }
        assertEquals(1, Surveysubmission.findById(Surveysubmission.class, created.getId()).getPosted());
        assertEquals(1, Surveysubmission.findById(Surveysubmission.class, edited.getId()).getPosted());

        complete(controller, "Expenses", "1004");
        synchronized (BackendServer.state()) {
            // The new and the edited expense must both reach the server under task 1004 with their
            // local name and amount, compared as strings such as 7.50.
            for (Expense local : List.of(newExpense, editedExpense)) {
                State.Expense sent = null;
                for (State.Expense e : BackendServer.state().expenses) {
                    if (e.guid.equals(local.getGuid())) {
                        sent = e;
                    }
                }
                assertEquals(local.getName(), sent.name);
                assertEquals("1004", sent.task_id);
                assertEquals(local.getAmount(), sent.amount);
            }
        }
        assertEquals(1, Expense.findById(Expense.class, newExpense.getId()).getPosted());
        assertEquals(1, Expense.findById(Expense.class, editedExpense.getId()).getPosted());
    }

    @Test
    public void aFailedUploadGivesAnErrorAndTheBoxOpensAgain() {
        ActivityController<SlotActivity> controller = openFromDashboard(login(), "Coop Zurich Bahnhofstrasse, Zurich");
        // a picture whose file is gone from the device
        Picture picture = new Picture(localTask("task-1002"), new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gone.jpg").getPath(), null);
        CheckBox box = box(tasks(controller.get()), "Photo of the display");
        box.performClick();
        answer("Are you sure this task is complete?", DialogInterface.BUTTON_POSITIVE);
        // The error dialog is only waited for, not answered; the asserts then show the failure
        // left the box unticked and clickable, the picture at posted 0, the server task not
        // completed and no time entry.
        Host.waitFor("the error", () -> shown("An error occurred while completing the task"));
        waitLoaded();
        assertFalse(box.isChecked());
        assertTrue(box.isClickable());
        assertEquals(0, Picture.findById(Picture.class, picture.getId()).getPosted());
        synchronized (BackendServer.state()) {
            assertEquals("not completed", serverTask("1002").get("taskstatus").getAsString());
            assertNull(entry("task-1002"));
        }
    }

    @Test
    public void gatesKeepTheBoxOpen() {
        // With no pictures on the server the picture task has nothing recorded, which is the gate
        // that opens the picture screen instead of completing the task.
        synchronized (BackendServer.state()) {
            BackendServer.state().pictures.clear();
        }
        MainActivity main = login();
        ActivitiesFragment tasks = tasks(openFromDashboard(main, "Coop Zurich Bahnhofstrasse, Zurich").get());

        // a survey and a picture task with nothing recorded open their screens
        CheckBox survey = box(tasks, "Shelf check");
        survey.performClick();
        assertFalse(survey.isChecked());
        // getNextStartedActivity takes the next started intent from the shadow, so each check sees
        // the screen that its own click opened.
        assertEquals(SurveyListActivity.class.getName(), shadowOf(tasks.getActivity()).getNextStartedActivity().getComponent().getClassName());
        CheckBox picture = box(tasks, "Photo of the display");
        picture.performClick();
        assertFalse(picture.isChecked());
        assertEquals(SinglePictureActivity.class.getName(), shadowOf(tasks.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // offline
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline check; a null active
        // network is what the app reads as offline.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CheckBox stand = box(tasks, "Set up the tasting stand");
        stand.performClick();
        // Offline, this dialog comes in place of the confirmation, and the box stays unticked
        // after it is dismissed.
        answer("No data connection", DialogInterface.BUTTON_POSITIVE);
        assertFalse(stand.isChecked());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // a slot of tomorrow
        ActivitiesFragment tomorrow = tasks(openFromDashboard(main, "Migros Winterthur Neuwiesen, Winterthur").get());
        CheckBox checkIn = box(tomorrow, "Check in");
        checkIn.performClick();
        // The expected message carries tomorrow's date as dd/MM/yy in the default locale;
        // java.sql.Date.valueOf turns the LocalDate into the Date that SimpleDateFormat formats.
        String date = new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(java.sql.Date.valueOf(LocalDate.now().plusDays(1)));
        answer("You can only complete this task on " + date, DialogInterface.BUTTON_POSITIVE);
        assertFalse(checkIn.isChecked());

        // an expense task without expenses asks, then completes without a check
        ActivitiesFragment past = tasks(openFromDashboard(main, "Volg Uster, Uster").get());
        CheckBox expenses = box(past, "Expenses");
        expenses.performClick();
        answer("There are no expenses. Do you want to complete the task?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(expenses.isChecked());
        assertFalse(expenses.isClickable());
        // Only the expense task of the past slot goes through, so 1052 is the one completion
        // expected on the server.
        waitServer("the expense task completed", () -> "completed".equals(serverTask("1052").get("taskstatus").getAsString()));
        // None of the gated boxes may have reached the server: there are no time entries for 1011
        // or 1006, and 1003 and 1002 are still not completed.
        synchronized (BackendServer.state()) {
            assertNull(entry("task-1011"));
            assertNull(entry("task-1006"));
            assertEquals("not completed", serverTask("1003").get("taskstatus").getAsString());
            assertEquals("not completed", serverTask("1002").get("taskstatus").getAsString());
        }
    }

    @Test
    public void checkInAndOutSendTheTimeThenTheFixAndDriveTheInfoTimer() {
        ActivityController<SlotActivity> controller = openFromDashboard(login(), "Coop Zurich Bahnhofstrasse, Zurich");
        SlotActivity activity = controller.get();
        ActionBar bar = activity.getActionBar();

        CheckBox checkIn = box(tasks(activity), "Check in");
        checkIn.performClick();
        answer("Are you sure this task is complete?", DialogInterface.BUTTON_POSITIVE);
        // The check-in entry is sent before any fix exists, so its lat starts as 0.0.
        waitServer("the check-in", () -> entry("task-1001") != null);
        Host.waitFor("the box locked", () -> !checkIn.isClickable());
        waitLoaded();
        synchronized (BackendServer.state()) {
            assertEquals("0.0", entry("task-1001").lat);
            assertEquals("completed", serverTask("1001").get("taskstatus").getAsString());
        }
        // the fix comes: the same entry gets the position
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.3744);
        fix.setLongitude(8.539);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the fix to the listeners registered with the LocationManager; Host.idle
        // then runs the work they post.
        shadowOf(locations).simulateLocation(fix);
        Host.idle();
        waitServer("the position", () -> "47.3744".equals(entry("task-1001").lat));
        synchronized (BackendServer.state()) {
            assertEquals("8.539", entry("task-1001").lon);
            // A single time-tracking entry shows the fix updated the check-in's entry instead of
            // adding a second one.
            assertEquals(1, BackendServer.state().timetracking.size());
        }
        assertFalse(shown("Please use SMS to check in"));

        // the Info tab runs the timer
        bar.selectTab(bar.getTabAt(2));
        Host.idle();
        TextView timer = info(activity).getView().findViewById(R.id.timetracking);
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("00:00:\\d\\d"));

        // check out: the timer stops
        bar.selectTab(bar.getTabAt(0));
        Host.idle();
        CheckBox checkOut = box(tasks(activity), "Check out");
        checkOut.performClick();
        answer("Are you sure this task is complete?", DialogInterface.BUTTON_POSITIVE);
        waitServer("the check-out", () -> "completed".equals(serverTask("1008").get("taskstatus").getAsString()));
        Host.waitFor("the box locked", () -> !checkOut.isClickable());
        waitLoaded();
        bar.selectTab(bar.getTabAt(2));
        Host.idle();
        // After check-out the timer field shows the text Task finished instead of a running time.
        assertEquals("Task finished", ((TextView) info(activity).getView().findViewById(R.id.timetracking)).getText().toString());
    }

    @Test
    public void withoutALocationProviderADayUserIsOfferedTheSms() {
        // With GPS off as well as the network provider, no location provider is left, which is the
        // case that brings up the SMS offer.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<SlotActivity> controller = openFromDashboard(login(), "Coop Zurich Bahnhofstrasse, Zurich");
        CheckBox checkIn = box(tasks(controller.get()), "Check in");
        checkIn.performClick();
        answer("Are you sure this task is complete?", DialogInterface.BUTTON_POSITIVE);
        waitServer("the check-in", () -> entry("task-1001") != null);
        Host.waitFor("the SMS offer", () -> shown("Please use SMS to check in"));
        answer("Please use SMS to check in", DialogInterface.BUTTON_POSITIVE);
        // Pressing the offer's positive button starts a SENDTO intent whose smsto uri and sms_body
        // extra carry the number and the arrival text.
        Intent sms = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:3669", sms.getDataString());
        assertEquals("demo@boost.example arrived at Coop Zurich Bahnhofstrasse", sms.getStringExtra("sms_body"));
    }

    @Test
    public void withoutALocationProviderANightUserIsNotOfferedTheSms() {
        synchronized (BackendServer.state()) {
            for (State.User u : BackendServer.state().users) {
                // Every server user is made a night user before login, so the logged-in user takes
                // the night mode.
                u.availabilitymode = "night";
            }
        }
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<SlotActivity> controller = openFromDashboard(login(), "Coop Zurich Bahnhofstrasse, Zurich");
        complete(controller, "Check in", "1001");
        // The extra idle gives any posted SMS dialog time to appear before the check that none is
        // showing.
        Host.idle();
        assertFalse(shown("Please use SMS to check in"));
    }

    // ------------------------------------------------------------------------------------------

    /** Ticks the box of the task with this title, confirms, and waits until the server has it completed. */
    private static void complete(ActivityController<SlotActivity> controller, String title, String serverId) {
        CheckBox box = box(tasks(controller.get()), title);
        box.performClick();
        answer("Are you sure this task is complete?", DialogInterface.BUTTON_POSITIVE);
        waitServer(title + " completed on the server", () -> "completed".equals(serverTask(serverId).get("taskstatus").getAsString()));
        Host.waitFor("the box locked", () -> !box.isClickable());
        waitLoaded();
        assertTrue(box.isChecked());
    }

    /**
     * Builds a local submission for survey 41 on task-1003 dated today at 10:00:00, with question
     * 401 answered by radioAnswer and 402 by 18; the answers are tied to it through their
     * constructor.
     */
    private static Surveysubmission submission(String radioAnswer) {
        Surveysubmission submission = new Surveysubmission();
        submission.setData("41", LocalDate.now() + " 10:00:00", localTask("task-1003"));
        new Surveyquestionanswer("401", radioAnswer, submission);
        new Surveyquestionanswer("402", "18", submission);
        return submission;
    }

    /**
     * Builds a local expense for task 1004 of type Parking with tax 7.7 and the given amount,
     * using the same Bundle keys as the expense screens.
     */
    private static Expense expense(String name, String amount) {
        Bundle data = new Bundle();
        data.putString(ExpenseContstants.TASK_ID, "1004");
        data.putString(ExpenseContstants.TYPE, "Parking");
        data.putString(ExpenseContstants.TAX, "7.7");
        data.putString(ExpenseContstants.AMOUNT, amount);
        Expense expense = new Expense();
        expense.setData(name, data);
        return expense;
    }

    /** Checks that the latest dialog shows this message and presses one of its buttons. */
    private static void answer(String message, int button) {
        // Idling first lets the dialog posted by the click show; idling after the press lets the
        // button's handler run its work.
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message, dialog != null && dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        Host.idle();
    }

    /**
     * Unlike answer it only reads and returns false when no dialog is showing, so it can serve as
     * a polled condition.
     */
    private static boolean shown(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static void waitServer(String what, BooleanSupplier condition) {
        // Each poll takes the state's lock, so the condition reads the server state while no
        // request is changing it.
        Host.waitFor(what, () -> {
            synchronized (BackendServer.state()) {
                return condition.getAsBoolean();
            }
        });
    }

    /** The server's time-tracking entry of a task, or null. */
    private static State.TimeEntry entry(String taskGuid) {
        // Returns the first entry with this task guid; callers here hold the state's lock or call
        // it through waitServer.
        for (State.TimeEntry e : BackendServer.state().timetracking) {
            if (e.taskguid.equals(taskGuid)) {
                return e;
            }
        }
        return null;
    }
}
