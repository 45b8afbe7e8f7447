/*
 * Walks through a task's own screens the way a user reaches them: signIn logs in once per test,
 * openSlot waits for the planning sync and opens a slot from its dashboard row or through
 * SlotActivity.showSlot, and clickTask taps a task row's title for that screen's intent. The app's
 * started intents are not run on their own: nextStarted takes each one from the application
 * shadow, and start builds it with Robolectric and records its controller in controllers so that
 * back and newIntent can drive it later. Results are checked against the local records and against
 * BackendServer.state(), read under its lock. dialogMessage reads the dialog in front and
 * dismisses most of them, and layout measures lists so that their rows exist as children.
 */
package com.melvovio.boost;

import static com.melvovio.boost.JobsSlotTest.localTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.melvovio.boost.helpers.FileHelper;
import com.melvovio.boost.helpers.ImageCompressor;
import com.melvovio.boost.helpers.ImageDto;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.enitities.Picture;
import com.melvovio.boost.helpers.enitities.Surveyquestion;
import com.melvovio.boost.helpers.enitities.Surveyquestionanswer;
import com.melvovio.boost.helpers.enitities.Surveysubmission;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.helpers.managers.SlotsManager;
import com.melvovio.boost.helpers.request.GetExpensesRequest;
import com.melvovio.boost.helpers.request.GetPictureListRequest;
import com.melvovio.boost.helpers.request.GetSurveyRequest;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.host.Host;
import com.melvovio.boost.ui.login.LoginActivity;
import com.melvovio.boost.ui.main.slot.SlotActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.SinglePictureActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses.ExpenseAmountActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses.ExpenseKilometerActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses.ExpenseListActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses.ExpenseSubTypeActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses.ExpenseSubmitActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses.ExpenseTaxActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses.ExpenseTravelTime;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.survey.SurveyActivity;
import com.melvovio.boost.ui.main.slot.tabs.linked_files.ImageActivity;
import com.melvovio.boost.ui.main.slot.tabs.linked_files.LinkedFilesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.State;

/**
 * J34-J38: surveys, pictures and expenses of a task, the slot's linked files and instruction files.
 * The seed user logs in, the planning sync stores the slots, the slot opens as the dashboard (or the
 * calendar) opens it and the task row's title opens the task's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTaskScreensTest {

    /**
     * Set in setUp; the shadows of its package manager, content resolver and started activities
     * are used throughout.
     */
    private Application app;

    @Before
    public void setUp() {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void finish() {
        Host.finish();
    }

    // ---- J34 surveys ----

    /** Add a submission from the empty list, fill it in, save; completing the task sends it (survey/create). */
    @Test
    public void surveyIsFilledInSavedAndSentWhenTheTaskIsCompleted() throws Exception {
        Activity slot = openSlot("101");
        // The number after the dash in the row title is the task's count of submissions, 0 because
        // nothing is stored yet.
        Activity list = start(clickTask(slot, "Shelf check - 0"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_survey).getVisibility());
        assertTrue(Host.texts(list).contains("No surveys yet"));

        // The add action lives in the options menu, so it is clicked through the activity's
        // shadow.
        shadowOf(list).clickMenuItem(R.id.add_survey);
        Activity survey = start(nextStarted("survey screen"));
        List<String> shown = Host.texts(survey);
        assertTrue(shown.toString(), shown.contains("Is the display set up? *"));
        // The child question waits for its parent's answer.
        assertFalse(shown.contains("How many bottles are on the display? *"));
        button(survey, "Yes").performClick();
        // Answering Yes on the parent shows the child question at once, without a save.
        assertTrue(Host.texts(survey).contains("How many bottles are on the display? *"));
        answerField(survey, "How many bottles are on the display? *").setText("24");
        // Two options of the multiple-choice question are ticked; they reach the server as a JSON
        // array, 4031 then 4033.
        button(survey, "Lemon").performClick();
        button(survey, "Berry").performClick();
        // The picture question takes a photo from the camera.
        button(survey, app.getString(R.string.survey_activity_camera)).performClick();
        // The camera intent names its output through EXTRA_OUTPUT; providedFile maps that uri to
        // the real file, so copying a picture there and returning RESULT_OK plays the camera app's
        // part.
        ShadowActivity.IntentForResult camera = shadowOf(survey).getNextStartedActivityForResult();
        Files.copy(Paths.get("stubs/data/files/pictures/display.png"), providedFile(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(survey).receiveResult(camera.intent, Activity.RESULT_OK, null);
        survey.findViewById(R.id.survey_submit).performClick();
        // Finishing shows that the save passed the required-question checks.
        assertTrue(survey.isFinishing());

        Host.idle();
        // Coming back resumes the list, which then shows the saved submission instead of its empty
        // view.
        back(list);
        assertEquals(View.GONE, list.findViewById(R.id.no_survey).getVisibility());
        assertEquals(1, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
        // The saved submission stays unsent (posted 0) until its task is completed.
        Surveysubmission saved = Surveysubmission.find(Surveysubmission.class, "taskid = ?", "1003").get(0);
        assertEquals(0, saved.getPosted());

        // Back on the task list the row counts the submission; ticking the box sends it.
        slot = openSlot("101");
        completeTask(slot, "Shelf check - 1");
        State.Submission sent = waitForSubmission(saved.getGuid());
        assertEquals("1003", sent.task_id);
        assertEquals("41", sent.survey_id);
        // The radio answer Yes is stored as its option id 4011, not as its label, while 402 keeps
        // the typed 24.
        assertEquals("4011", sent.answers.get("401").getAsString());
        assertEquals("24", sent.answers.get("402").getAsString());
        JsonArray flavours = sent.answers.get("403").getAsJsonArray();
        assertEquals(2, flavours.size());
        assertEquals("4031", flavours.get(0).getAsString());
        assertEquals("4033", flavours.get(1).getAsString());
        // The photo went up as a file part and the answer is where the server keeps it.
        assertTrue(sent.answers.get("404").getAsString(), sent.answers.get("404").getAsString().startsWith("/uploads/survey/"));
        Host.waitFor("submission posted", () -> Surveysubmission.findById(Surveysubmission.class, saved.getId()).getPosted() == 1);
    }

    /** Required questions stop the save; a hidden child is neither required nor stored. */
    @Test
    public void surveyChecksRequiredQuestionsAndLeavesHiddenOnesOut() {
        Activity slot = openSlot("101");
        Activity list = start(clickTask(slot, "Shelf check - 0"));
        clickText(list, "Add survey");
        Activity survey = start(nextStarted("survey screen"));

        survey.findViewById(R.id.survey_submit).performClick();
        // dialogMessage also dismisses the warning, so the next submit can be tried on the same
        // screen.
        assertEquals("Please answer this question: Is the display set up?", dialogMessage());
        assertFalse(survey.isFinishing());

        button(survey, "Yes").performClick();
        survey.findViewById(R.id.survey_submit).performClick();
        assertEquals("Please answer this question: How many bottles are on the display?", dialogMessage());

        // "No" hides the child question, so the survey can be saved without it.
        button(survey, "No").performClick();
        survey.findViewById(R.id.survey_submit).performClick();
        assertTrue(survey.isFinishing());
        Surveysubmission saved = Surveysubmission.find(Surveysubmission.class, "taskid = ?", "1003").get(0);
        List<String> questions = new ArrayList<>();
        // Answers are found by the submission's row id, and each is written as question=value, for
        // example 401=4012, so both parts can be checked.
        for (Surveyquestionanswer a : Surveyquestionanswer.find(Surveyquestionanswer.class, "submission = ?", String.valueOf(saved.getId()))) {
            questions.add(a.getSurveyquestion_id() + "=" + a.getValue());
        }
        assertTrue(questions.toString(), questions.contains("401=4012"));
        // Searching the joined list for 402= catches a stored child answer whatever its value.
        assertFalse(questions.toString(), questions.toString().contains("402="));
    }

    /** A question whose parentanswerids the server sends as null is stored, and the questions after it too. */
    @Test
    public void questionsWithNullParentAnswerIdsAreStored() {
        // Question 404's parentanswerids becomes a JSON null in every survey before the first sync
        // reads them.
        synchronized (BackendServer.state()) {
            for (com.google.gson.JsonObject survey : BackendServer.state().surveys) {
                for (com.google.gson.JsonElement q : survey.getAsJsonArray("surveyquestion")) {
                    if (q.getAsJsonObject().get("id").getAsString().equals("404")) {
                        q.getAsJsonObject().add("parentanswerids", com.google.gson.JsonNull.INSTANCE);
                    }
                }
            }
        }
        openSlot("101");
        // Five stored questions for survey 41 on task 1003 show that 404 and the questions after
        // it were all kept.
        assertEquals(5, Surveyquestion.count(Surveyquestion.class, "surveyid = ? AND taskid = ?", new String[]{"41", "1003"}));
    }

    /**
     * The server's stored submissions come down with the planning (v2/survey/submition) and open
     * filled in; a long press deletes one (survey/delete), only online.
     */
    @Test
    public void storedSubmissionsComeFromTheServerOpenFilledInAndAreDeletedOnline() {
        synchronized (BackendServer.state()) {
            State.Submission sub = new State.Submission();
            sub.guid = "submission-of-1003";
            sub.survey_id = "41";
            sub.task_id = "1003";
            sub.userid = "17";
            sub.date = "2026-01-02 10:00:00";
            sub.answers.addProperty("401", "4011");
            sub.answers.addProperty("402", "12");
            BackendServer.state().submissions.add(sub);
        }
        Activity slot = openSlot("101");
        // The planning sync brings the server's submission down; the wait on its guid runs before
        // the list is opened.
        Host.waitFor("submission from the server", () -> Surveysubmission.count(Surveysubmission.class, "guid = ?", new String[]{"submission-of-1003"}) == 1);
        Activity list = start(clickTask(slot, "Shelf check - 1"));
        ListView rows = list.findViewById(android.R.id.list);
        // Rows exist as children only after layout, so this comes before getChildAt(0).
        layout(rows);
        assertEquals("2026-01-02 10:00:00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());

        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        Activity survey = start(nextStarted("stored submission"));
        assertTrue(((RadioButton) button(survey, "Yes")).isChecked());
        assertEquals("12", answerField(survey, "How many bottles are on the display? *").getText().toString());

        // The slot's syncs bring the submission down again: they end before the delete.
        waitForQuietServer();
        // Offline the delete is refused.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The long-click listener is called directly, which starts the list's action mode; field
        // reads that mode from the activity's private actionMode field, since no view returns it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        android.view.ActionMode mode = field(list, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        assertEquals(app.getString(R.string.action_is_unable_without_internet), dialogMessage());
        // The refused delete leaves the local record in place.
        assertEquals(1, Surveysubmission.count(Surveysubmission.class, "guid = ?", new String[]{"submission-of-1003"}));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The same action mode is used for the online attempt after the network is restored.
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        // The local row goes at once; the server's deleted flag is waited for afterwards.
        assertEquals(0, Surveysubmission.count(Surveysubmission.class, "guid = ?", new String[]{"submission-of-1003"}));
        Host.waitFor("survey/delete", () -> {
            synchronized (BackendServer.state()) {
                for (State.Submission s : BackendServer.state().submissions) {
                    if (s.guid.equals("submission-of-1003")) {
                        return s.deleted;
                    }
                }
            }
            return false;
        });
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_survey).getVisibility());
    }

    // ---- J35 pictures ----

    /**
     * The task's pictures, also the one the server holds; one taken with the camera and one chosen
     * from the gallery join them and go up with picture/create when the task is completed.
     */
    @Test
    public void picturesAreListedTakenChosenAndSentWhenTheTaskIsCompleted() throws Exception {
        Activity slot = openSlot("101");
        // The seed picture arrives with the sync, so its local record is waited for before the
        // screen opens.
        Host.waitFor("the server's picture", () -> Picture.count(Picture.class, "guid = ?", new String[]{"picture-seed-1"}) == 1);
        Activity pictures = start(clickTask(slot, "Photo of the display"));
        GridView grid = pictures.findViewById(R.id.pictures);
        // layout returns the laid-out child count: the seed picture alone at first.
        assertEquals(1, layout(grid));
        assertEquals(View.GONE, pictures.findViewById(R.id.no_pictures).getVisibility());

        pictures.findViewById(R.id.take).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(pictures).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority must be the app's FileProvider, since providedFile resolves the uri
        // against that provider's roots.
        assertEquals("com.melvovio.boost.fileprovider", output.getAuthority());
        // The camera app writes the photo where the FileProvider's uri points (xml/file_paths).
        Files.copy(Paths.get("stubs/data/files/pictures/display.png"), providedFile(output).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // receiveResult delivers the camera's answer to onActivityResult; the grid then holds the
        // seed and the new photo.
        shadowOf(pictures).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(2, layout(grid));

        pictures.findViewById(R.id.choose).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(pictures).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        Uri chosen = Uri.parse("content://media/external/images/media/42");
        // The content resolver's shadow serves receipt.png's bytes for that uri, which the screen
        // reads as the gallery's pick.
        shadowOf(app.getContentResolver()).registerInputStream(chosen,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/data/files/pictures/receipt.png"))));
        shadowOf(pictures).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals(3, layout(grid));

        // The slot is opened again so its task list shows the pictures just added before the box
        // is ticked.
        slot = openSlot("101");
        completeTask(slot, "Photo of the display");
        // Three live pictures on the server: the seed plus the camera photo and the gallery pick.
        Host.waitFor("picture/create", () -> serverPictures("1002").size() == 3);
        List<String> fromGallery = new ArrayList<>();
        for (State.Picture p : serverPictures("1002")) {
            fromGallery.add(p.from_gallery);
        }
        // The camera photo and the gallery pick carry different from_gallery values, so both true
        // and false must appear.
        assertTrue(fromGallery.toString(), fromGallery.contains("true") && fromGallery.contains("false"));
        // Each new one carries the device's data taken with it.
        for (State.Picture p : serverPictures("1002")) {
            // The seed picture came down from the server, so it is left out of the device-data
            // check.
            if (p.guid.equals("picture-seed-1")) {
                continue;
            }
            assertTrue(p.device_info, p.device_info.contains("\"os_type\":\"android\""));
            assertTrue(p.device_status, p.device_status.contains("isInternetConnected"));
        }
        Host.waitFor("task completed", () -> Task.find(Task.class, "taskid = ?", "1002").get(0).isCompleted());

        // A completed task's pictures can no longer be changed.
        Activity again = start(new Intent(app, SinglePictureActivity.class).putExtra("id", Task.find(Task.class, "taskid = ?", "1002").get(0).getId()));
        assertEquals(View.GONE, again.findViewById(R.id.buttons).getVisibility());
    }

    /** A chosen photo is turned upright by the EXIF rotation of the photo itself. */
    @Test
    public void aChosenPhotoIsTurnedByItsOwnExifRotation() throws Exception {
        File photo = new File(app.getCacheDir(), "turned.jpg");
        // A 40 by 20 JPEG is tagged ROTATE_90; if the copy applies the turn, it decodes 20 wide
        // and 40 high.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] bytes = Files.readAllBytes(photo.toPath());
        Uri chosen = Uri.parse("content://media/external/images/media/9");
        // A supplier gives a new stream for each open, so the copy can open the uri more than once
        // and always read it from the start.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(chosen, () -> new ByteArrayInputStream(bytes));

        Bitmap copy = BitmapFactory.decodeFile(FileHelper.copy(app, chosen).getPath());
        assertEquals(20, copy.getWidth());
        assertEquals(40, copy.getHeight());
    }

    /** When the scaled copy of a picture can't be written, the original is the one to send. */
    @Test
    public void aScaledCopyThatCannotBeWrittenLeavesTheOriginal() throws Exception {
        File original = new File(app.getExternalFilesDir(null), "display.png");
        Files.copy(Paths.get("stubs/data/files/pictures/display.png"), original.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // A folder holds the copy's name, so the copy can't be written.
        assertTrue(new File(original.getParent(), "temp_display.png").mkdirs());

        // decodeFile is asked for a smaller copy; because a folder holds the temp_ name, it
        // reports the picture as not scaled and returns the original's path to send.
        ImageDto dto = ImageCompressor.decodeFile(original.getPath(), 150, 150, 80);
        assertFalse(dto.isScaled());
        assertEquals(original.getPath(), dto.getTempPath());
    }

    /** A long press deletes a picture (picture/delete), only online. */
    @Test
    public void aPictureIsDeletedOnlineOnly() {
        Activity slot = openSlot("101");
        Host.waitFor("the server's picture", () -> Picture.count(Picture.class, "guid = ?", new String[]{"picture-seed-1"}) == 1);
        Activity pictures = start(clickTask(slot, "Photo of the display"));
        GridView grid = pictures.findViewById(R.id.pictures);
        assertEquals(1, layout(grid));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // longPressAndConfirm answers the delete question; the offline refusal that follows is
        // read and dismissed by dialogMessage.
        longPressAndConfirm(grid, app.getString(R.string.screen_delete_picture));
        assertEquals(app.getString(R.string.action_is_unable_without_internet), dialogMessage());
        // The refused delete leaves the picture in the grid.
        assertEquals(1, layout(grid));

        shadowOf(cm).setActiveNetworkInfo(online);
        longPressAndConfirm(grid, app.getString(R.string.screen_delete_picture));
        assertEquals(0, layout(grid));
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.no_pictures).getVisibility());
        assertEquals(0, Picture.count(Picture.class, "guid = ?", new String[]{"picture-seed-1"}));
        Host.waitFor("picture/delete", () -> {
            synchronized (BackendServer.state()) {
                // The server keeps the record and flags it isdeleted 1; get(0) reads the first
                // server picture, which the test takes to be the seed.
                return BackendServer.state().pictures.get(0).isdeleted == 1;
            }
        });
    }

    /** A picture stored without a file path (as the no-argument constructor leaves it) is deleted. */
    @Test
    public void aPictureWithoutAFileIsDeleted() {
        // A no-argument Picture has no file path; delete must still remove its row, and the count
        // over the whole table (no where clause) must be zero.
        Picture picture = new Picture();
        picture.save();
        picture.delete();
        assertEquals(0, Picture.count(Picture.class, null, null));
    }

    // ---- J36 expenses ----

    /**
     * The task's expenses (also the server's); add goes type, tax, amount (checked), receipt and
     * submit, which sends expense/create and comes back to the refreshed list.
     */
    @Test
    public void anExpenseIsAddedThroughItsStepsAndSent() throws Exception {
        Activity slot = openSlot("101");
        Host.waitFor("the server's expense", () -> Expense.count(Expense.class, "guid = ?", new String[]{"expense-seed-1"}) == 1);
        Activity list = start(clickTask(slot, "Expenses"));
        ListView rows = list.findViewById(R.id.expenses);
        // One row at first: the server's expense, listed as Parking.
        assertEquals(1, layout(rows));
        assertTrue(Host.texts(rows).contains("Parking"));

        list.findViewById(R.id.add).performClick();
        Intent add = nextStarted("type step");
        // A missing EXPENSE_ID extra is what marks the flow as a new expense; the task id travels
        // as a string.
        assertFalse("add is no edit", add.hasExtra(ExpenseContstants.EXPENSE_ID));
        assertEquals("1004", add.getStringExtra(ExpenseContstants.TASK_ID));
        Activity type = start(add);
        // Swiss users do not see the Dutch types.
        assertEquals(View.GONE, type.findViewById(R.id.nl).getVisibility());
        type.findViewById(R.id.parking).performClick();
        Activity tax = start(nextStarted("tax step"));
        assertTrue(Host.texts(tax).toString(), Host.texts(tax).containsAll(Arrays.asList("0.0%", "7.7%")));
        // field2 is the second rate, 7.7, which the sent tax confirms below.
        tax.findViewById(R.id.field2).performClick();
        Activity amount = start(nextStarted("amount step"));

        // Next with an empty field shows the Insert_amount warning, which dialogMessage dismisses.
        clickText(amount, "Next");
        assertEquals(app.getString(R.string.Insert_amount), dialogMessage());
        EditText field = amount.findViewById(R.id.amount);
        // The field takes at most three digits before the point; a point without them is refused.
        type(field, "1234");
        // The fourth typed digit is dropped, so 1234 becomes 123.
        assertEquals("123", field.getText().toString());
        field.setText("");
        // The text .5 is accepted while typing but refused on Next with wrong_format.
        type(field, ".5");
        clickText(amount, "Next");
        assertEquals(app.getString(R.string.wrong_format), dialogMessage());
        field.setText("");
        type(field, "8.40");
        clickText(amount, "Next");
        Activity receipt = start(nextStarted("receipt step"));

        receipt.findViewById(R.id.choose).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(receipt).getNextStartedActivityForResult();
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(chosen,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/data/files/pictures/receipt.png"))));
        // The chosen receipt comes back as the result intent's data, and the resolver's shadow
        // serves its bytes.
        shadowOf(receipt).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        receipt.findViewById(R.id.confirm).performClick();
        Activity submit = start(nextStarted("submit step"));
        assertEquals("Parking 1", ((EditText) submit.findViewById(R.id.name)).getText().toString());
        submit.findViewById(R.id.submit).performClick();

        Intent back = nextStarted("back to the list");
        assertEquals(ExpenseListActivity.class.getName(), back.getComponent().getClassName());
        // The return intent reuses the existing list through CLEAR_TOP and SINGLE_TOP, so it is
        // delivered with newIntent on that list's controller instead of starting a new list.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        controllers.get(list).newIntent(back);
        // After newIntent the list is refreshed: the seed plus Parking 1.
        assertEquals(2, layout(rows));
        assertTrue(Host.texts(rows).contains("Parking 1"));

        State.Expense sent = waitForExpense("1004", "Parking 1");
        assertEquals("Parking", sent.type);
        assertEquals("7.7", sent.tax);
        // The amount reaches the server exactly as typed, trailing zero included.
        assertEquals("8.40", sent.amount);
        // The receipt travels as its own upload, so the server expense holds a picture and a
        // non-empty picture guid.
        assertNotNull("receipt uploaded", sent.picture);
        assertFalse(sent.expensepictureguid.isEmpty());
        Host.waitFor("expense posted", () -> Expense.find(Expense.class, "name = ?", "Parking 1").get(0).getPosted() == 1);
    }

    /** The types that have a subtype step, and travel, each take their own way to the last step. */
    @Test
    public void eachExpenseTypeTakesItsSteps() {
        Activity slot = openSlot("101");
        Activity list = start(clickTask(slot, "Expenses"));
        list.findViewById(R.id.add).performClick();
        Activity type = start(nextStarted("type step"));

        // Kilometer: single ride, the distance filled in from the slot, straight to submit.
        Activity sub = step(type, R.id.kilometer, ExpenseSubTypeActivity.class);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.group_kilometer).getVisibility());
        assertEquals(View.GONE, sub.findViewById(R.id.group_versandkosten).getVisibility());
        Activity km = step(sub, R.id.subtype_einzeln, ExpenseKilometerActivity.class);
        // The distance 3.2 is filled in from the slot, so Next needs no input.
        assertEquals("3.2", ((EditText) km.findViewById(R.id.kilometers)).getText().toString());
        clickText(km, "Next");
        // The travel-time step finishes at once and forwards; through returns the intent it
        // forwards with, here the submit step.
        Intent submit = through(ExpenseTravelTime.class);
        assertEquals(ExpenseSubmitActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals("Kilometer", submit.getStringExtra(ExpenseContstants.TYPE));
        assertEquals("Einzeln", submit.getStringExtra(ExpenseContstants.SUBTYPE));
        assertEquals("3.2", submit.getStringExtra(ExpenseContstants.MILEAGE));

        // Public transport: a ticket kind, then the amount.
        sub = step(type, R.id.public_transport, ExpenseSubTypeActivity.class);
        sub.findViewById(R.id.subtype_ga).performClick();
        Intent amount = through(ExpenseTravelTime.class);
        assertEquals(ExpenseAmountActivity.class.getName(), amount.getComponent().getClassName());
        assertEquals("GA", amount.getStringExtra(ExpenseContstants.SUBTYPE));

        // Board and lodging: a night takes the 0.0/3.8 % tax step before the amount, a meal goes to the amount.
        sub = step(type, R.id.kost_und_logis, ExpenseSubTypeActivity.class);
        Activity tax = step(sub, R.id.subtype_ubernachtung, ExpenseTaxActivity.class);
        assertTrue(Host.texts(tax).contains("3.8%"));
        // On this tax step field2 is the 3.8 rate, read back from the amount step's TAX extra.
        Activity amountStep = step(tax, R.id.field2, ExpenseAmountActivity.class);
        assertEquals("3.8", amountStep.getIntent().getStringExtra(ExpenseContstants.TAX));
        // The subtype is stored as its German label, umlaut included.
        assertEquals("Übernachtung", amountStep.getIntent().getStringExtra(ExpenseContstants.SUBTYPE));
        // A meal goes straight to the amount, with no tax step.
        step(sub, R.id.subtype_essen, ExpenseAmountActivity.class);

        // Postage: a letter, then the amount.
        sub = step(type, R.id.versandkosten, ExpenseSubTypeActivity.class);
        // The postage subtype reaches the amount step as the label Brief.
        assertEquals("Brief", step(sub, R.id.subtype_brief, ExpenseAmountActivity.class).getIntent().getStringExtra(ExpenseContstants.SUBTYPE));
    }

    /**
     * A row opens the steps filled in and sends expense/update; a long press deletes
     * (expense/delete); offline a new one is kept for later; a completed task's expenses are read-only.
     */
    @Test
    public void expensesAreEditedDeletedKeptOfflineAndReadOnlyWhenCompleted() {
        Activity list = tapSeedExpense();
        ListView rows = list.findViewById(R.id.expenses);
        Intent edit = nextStarted("type step");
        // The edit intent carries the local row id under EXPENSE_ID; getLongExtra's default of 0
        // would fail the comparison if the extra were missing.
        assertEquals((long) Expense.find(Expense.class, "guid = ?", "expense-seed-1").get(0).getId(), edit.getLongExtra(ExpenseContstants.EXPENSE_ID, 0));
        Activity type = start(edit);
        // In edit mode the type step replays the stored type and finishes at once, forwarding to
        // the tax step.
        assertTrue(type.isFinishing());
        Activity tax = start(nextStarted("tax step"));
        // The stored rate is shown activated on the tax step.
        assertTrue(tax.findViewById(R.id.field2).isActivated());
        Activity amount = step(tax, R.id.field2, ExpenseAmountActivity.class);
        EditText field = amount.findViewById(R.id.amount);
        // The amount step opens with the stored amount, ready to change.
        assertEquals("12.50", field.getText().toString());
        field.setText("");
        type(field, "15.00");
        clickText(amount, "Next");
        Activity receipt = start(nextStarted("receipt step"));
        receipt.findViewById(R.id.confirm).performClick();
        Activity submit = start(nextStarted("submit step"));
        assertEquals("Parking", ((EditText) submit.findViewById(R.id.name)).getText().toString());
        submit.findViewById(R.id.submit).performClick();
        controllers.get(list).newIntent(nextStarted("back to the list"));
        // waitForExpense finds the seed by its name, and the outer wait repeats until its server
        // amount reads 15.00.
        Host.waitFor("expense/update", () -> "15.00".equals(waitForExpense("1004", "Parking").amount));

        longPressAndConfirm(rows, app.getString(R.string.screen_delete_expense));
        assertEquals(0, layout(rows));
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_expenses).getVisibility());
        Host.waitFor("expense/delete", () -> {
            synchronized (BackendServer.state()) {
                // The server keeps the deleted expense and flags it; get(0) is taken to be the
                // seed.
                return BackendServer.state().expenses.get(0).deleted;
            }
        });

        // Offline the new expense is stored unsent (posted 0) for the task's completion.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        list.findViewById(R.id.add).performClick();
        type = start(nextStarted("type step"));
        Activity sub = step(type, R.id.versandkosten, ExpenseSubTypeActivity.class);
        amount = step(sub, R.id.subtype_paket, ExpenseAmountActivity.class);
        // An amount typed with a decimal comma is accepted and the flow goes on.
        type(amount.findViewById(R.id.amount), "4,5");
        clickText(amount, "Next");
        receipt = start(nextStarted("receipt step"));
        receipt.findViewById(R.id.confirm).performClick();
        submit = start(nextStarted("submit step"));
        submit.findViewById(R.id.submit).performClick();
        controllers.get(list).newIntent(nextStarted("back to the list"));
        // The one row is the offline expense, since the seed was deleted above.
        assertEquals(1, layout(rows));
        Expense kept = Expense.find(Expense.class, "taskid = ?", "1004").get(0);
        assertEquals(0, kept.getPosted());
        assertEquals("Paket/Einschreiben", kept.getSubtype());
        // A second of idle time leaves the server with only the deleted seed, showing the offline
        // expense was not sent.
        Host.idleFor(Duration.ofSeconds(1));
        synchronized (BackendServer.state()) {
            assertEquals(1, BackendServer.state().expenses.size());
        }

        // Completed: no add, and the steps show the expense without taking input.
        Activity done = start(new Intent(app, ExpenseListActivity.class)
                .putExtra("id", Task.find(Task.class, "taskid = ?", "1004").get(0).getId()).putExtra("completed", true));
        assertEquals(View.GONE, done.findViewById(R.id.add).getVisibility());
        ListView doneRows = done.findViewById(R.id.expenses);
        layout(doneRows);
        // No long-click listener means a completed task's expenses can't be deleted.
        assertNull(doneRows.getOnItemLongClickListener());
        doneRows.performItemClick(doneRows.getChildAt(0), 0, doneRows.getAdapter().getItemId(0));
        Intent view = nextStarted("type step");
        // The completed flag is passed on to each step, which shows the values without taking
        // input.
        assertTrue(view.getBooleanExtra("completed", false));
        start(view);
        sub = start(nextStarted("subtype step"));
        // The stored subtype is shown activated, and the other choices can't be clicked.
        assertTrue(sub.findViewById(R.id.subtype_paket).isActivated());
        assertFalse(sub.findViewById(R.id.subtype_brief).isClickable());
        amount = step(sub, R.id.subtype_paket, ExpenseAmountActivity.class);
        assertFalse(amount.findViewById(R.id.amount).isEnabled());
    }

    /** The task list's fetches of a task's pictures, submissions and expenses tell their listener of a stored answer. */
    @Test
    public void theTaskFetchesReportTheirSuccess() {
        Activity slot = openSlot("101");
        // The listeners run on another thread, so the list is filled asynchronously and only read
        // after the wait.
        List<String> heard = new ArrayList<>();
        GetPictureListRequest.getImageList(slot, localTask("task-1002"), new GetPictureListRequest.GetPictureListListener() {
            @Override public void onSuccess() { heard.add("pictures"); }
            @Override public void onError() { heard.add("pictures failed"); }
        });
        GetSurveyRequest.getSurvey(slot, localTask("task-1003"), new GetSurveyRequest.GetSurveyListener() {
            @Override public void onSuccess() { heard.add("surveys"); }
            @Override public void onError() { heard.add("surveys failed"); }
        });
        GetExpensesRequest.getExpenses(slot, localTask("task-1004"), new GetExpensesRequest.GetExpensesListener() {
            @Override public void onSuccess() { heard.add("expenses"); }
            @Override public void onError() { heard.add("expenses failed"); }
        });
        // Each listener adds exactly one entry, so three entries mean each fetch answered once;
        // containsAll then tells success from failure.
        Host.waitFor("the three answers", () -> heard.size() == 3);
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("pictures", "surveys", "expenses")));
    }

    /** A stored parking/toll expense opens its amount step for editing. */
    @Test
    public void aParkingOrTollExpenseOpensForEditing() {
        synchronized (BackendServer.state()) {
            // The seed's type is changed on the server before the sync, so the stored expense is a
            // parking/toll one.
            BackendServer.state().expenses.get(0).type = "Parkeer-/tolkosten";
        }
        editSeedExpense();
        // For this type the replayed type step forwards straight to the amount step, which shows
        // the stored 12.50.
        Activity amount = start(nextStarted("amount step"));
        assertEquals(ExpenseAmountActivity.class, amount.getClass());
        assertEquals("12.50", ((EditText) amount.findViewById(R.id.amount)).getText().toString());
    }

    /** A stored tax without a dot ("0") shows its rate selected also where numbers take a decimal comma. */
    @Test
    public void aStoredTaxWithoutADotIsShownSelectedInAGermanLocale() {
        synchronized (BackendServer.state()) {
            // A tax of 0 written without a dot is what this case stores locally through the sync.
            BackendServer.state().expenses.get(0).tax = "0";
        }
        editSeedExpense();
        Locale locale = Locale.getDefault();
        // The default locale changes only while the tax step starts and is restored in finally, so
        // later code keeps its own.
        Locale.setDefault(Locale.GERMANY);
        try {
            // field1 is the 0.0 rate, which must be shown activated even though the locale formats
            // numbers with a comma.
            assertTrue(start(nextStarted("tax step")).findViewById(R.id.field1).isActivated());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Taps the server's expense, whose type step replays its type and closes. */
    private void editSeedExpense() {
        tapSeedExpense();
        // The seed's replayed type step finishes at once; the caller takes the step it forwards
        // to.
        assertTrue(start(nextStarted("type step")).isFinishing());
    }

    /** Opens slot 101's expense list and taps the server's expense; returns the list. */
    private Activity tapSeedExpense() {
        Activity slot = openSlot("101");
        // The seed expense comes down with the sync, so its local record is waited for before the
        // list opens.
        Host.waitFor("the server's expense", () -> Expense.count(Expense.class, "guid = ?", new String[]{"expense-seed-1"}) == 1);
        Activity list = start(clickTask(slot, "Expenses"));
        ListView rows = list.findViewById(R.id.expenses);
        layout(rows);
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        return list;
    }

    // ---- J37 linked files ----

    /**
     * The Linked files tab lists the project's files under the activity; pdf and docx come from
     * files.example once and open in a viewer through the FileProvider (or the no_file_supprot
     * question when nothing can open them); an image opens in ImageActivity; url and video open
     * their intents.
     */
    @Test
    public void linkedFilesAreListedAndOpened() {
        Activity slot = openSlot("101");
        // Navigation item 1 is the Linked files tab.
        slot.getActionBar().setSelectedNavigationItem(1);
        Host.idle();
        ListView files = linkedFilesList(slot);
        layout(files);
        // First comes the activity's name, then each linked file by its title.
        assertEquals(Arrays.asList("Lemonade tasting", "product-manual.pdf", "tasting-briefing.docx", "display-layout.png",
                "promotion.html", "training.mp4"), Host.texts(files));

        // Nothing on the device opens a pdf: the user is offered the store.
        clickRow(files, "product-manual.pdf");
        // The pdf is downloaded before any viewer is looked for, so the wait polls the latest
        // dialog for the no_file_supprot message.
        Host.waitFor("the pdf downloaded", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && app.getString(R.string.no_file_supprot).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // dialogMessage reads the question again and presses its positive button, which starts the
        // store search.
        assertEquals(app.getString(R.string.no_file_supprot), dialogMessage());
        Intent store = nextStarted("store search");
        assertEquals(Uri.parse("market://search?q=pdf"), store.getData());

        // With a viewer for content uris installed, the next click opens the pdf instead of
        // asking.
        installViewer();
        clickRow(files, "product-manual.pdf");
        Intent pdf = nextStarted("pdf viewer");
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("com.melvovio.boost.fileprovider", pdf.getData().getAuthority());
        assertTrue(pdf.getData().getPath().endsWith(".pdf"));
        assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The second click reuses the file from the first, so the server was asked for it once in
        // all.
        assertEquals("downloaded once", 1, requests("/docs/product-manual.pdf"));

        clickRow(files, "tasting-briefing.docx");
        Intent docx = nextStarted("docx viewer");
        assertTrue(docx.getData().getPath().endsWith(".docx"));
        assertEquals(1, requests("/docs/tasting-briefing.docx"));

        clickRow(files, "display-layout.png");
        Activity image = start(nextStarted("image screen"));
        assertEquals(ImageActivity.class, image.getClass());
        // The image is loaded asynchronously, so the wait is on the ImageView getting a drawable.
        Host.waitFor("the image shown", () -> ((ImageView) image.findViewById(R.id.image)).getDrawable() != null);
        assertEquals(1, requests("/docs/display-layout.png"));

        clickRow(files, "promotion.html");
        Intent url = nextStarted("browser");
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        // A url file opens in the browser as it is, without a download.
        assertEquals(Uri.parse("https://files.example/links/promotion.html"), url.getData());

        clickRow(files, "training.mp4");
        Intent video = nextStarted("video player");
        assertEquals(Uri.parse("https://files.example/videos/training.mp4"), video.getData());
        assertEquals("video/*", video.getType());
    }

    // ---- J38 instruction files ----

    /**
     * The Tasks menu's download shows while instruction files are missing and runs the worker
     * (instruction/getInstruction); the status follows; the picture and survey screens open them.
     */
    @Test
    public void instructionFilesAreDownloadedForTheSlotAndOpenedFromTheTaskScreens() {
        synchronized (BackendServer.state()) {
            List<State.Instruction> instructions = BackendServer.state().instructions;
            // Three instructions are added before login: one each for a project task, a survey and
            // a survey question of slot 102.
            instructions.add(instruction("projecttask", "502", "/instructions/display-guide.pdf"));
            instructions.add(instruction("survey", "42", "/instructions/shelf-check.pdf"));
            instructions.add(instruction("surveyquestion", "423", "/instructions/photo-example.png"));
        }
        // signIn comes first so the wait on task 1012's instruction flag can run before the slot
        // is opened.
        signIn();
        Host.waitFor("the slot's instruction scheme", () -> Task.find(Task.class, "taskid = ?", "1012").size() == 1
                && Task.find(Task.class, "taskid = ?", "1012").get(0).isHasInstruction());
        Activity slot = openSlot("102");
        Host.idle();
        MenuItem download = shadowOf(slot).getOptionsMenu().findItem(R.id.download);
        TextView status = slot.findViewById(R.id.tv_inst_downloaded_status);
        // The download item shows while any of the slot's instruction files is missing.
        Host.waitFor("download shown while files are missing", download::isVisible);
        // The status text and the stored files make up the failure message, to show what was
        // found.
        assertEquals(status.getText() + " " + slotFiles(), View.GONE, status.getVisibility());

        shadowOf(slot).clickMenuItem(R.id.download);
        // When all are there the status and the menu item go.
        Host.waitFor("the slot's three instruction files", () -> slotFiles().size() == 3 && !download.isVisible()
                && status.getVisibility() == View.GONE);
        // Each file name is the entity type, its id and the instruction's timestamp with the
        // separators dropped, plus the file's extension.
        assertTrue(slotFiles().toString(), slotFiles().containsAll(Arrays.asList("projecttask_502_20260101090000.pdf",
                "survey_42_20260101090000.pdf", "surveyquestion_423_20260101090000.png")));
        // The logged request carries the user id, entity id, entity type and language; the
        // survey's instruction was asked for once.
        assertEquals(1, requests("/api/instruction/getInstruction?HTTP_USERID=17&entityId=42&entityType=survey&lang=en"));

        // The screens open their instruction files in a viewer.
        installViewer();
        Activity pictures = start(clickTask(slot, "Photo of the shelf"));
        pictures.findViewById(R.id.instruction).performClick();
        // The picture screen's instruction button opens the project task's file through the
        // installed viewer.
        assertTrue(nextStarted("picture instruction").getData().getPath().contains("/projecttask_502_"));
        Activity list = start(clickTask(slot, "Shelf report - 0"));
        clickText(list, "Add survey");
        Activity survey = start(nextStarted("survey screen"));
        // The survey screen shows two instruction buttons: the survey's first, then the
        // question's.
        List<View> buttons = instructionButtons(survey);
        assertEquals(2, buttons.size());
        buttons.get(0).performClick();
        assertTrue(nextStarted("survey instruction").getData().getPath().contains("/survey_42_"));
        buttons.get(1).performClick();
        assertTrue(nextStarted("question instruction").getData().getPath().contains("/surveyquestion_423_"));

        // A newer survey instruction on the server: after the next sync one of three files is missing.
        synchronized (BackendServer.state()) {
            for (State.Instruction i : BackendServer.state().instructions) {
                if (i.entityType.equals("survey") && i.entityId.equals("42")) {
                    // A later timestamp on the server makes the stored survey file out of date.
                    i.timestamp = "2026-03-01 10:00:00";
                }
            }
        }
        // Reopening the slot runs the sync that notices the newer timestamp.
        slot = openSlot("102");
        TextView newStatus = slot.findViewById(R.id.tv_inst_downloaded_status);
        MenuItem newDownload = shadowOf(slot).getOptionsMenu().findItem(R.id.download);
        Host.waitFor("status of two of three", () -> newStatus.getVisibility() == View.VISIBLE
                && newStatus.getText().toString().equals("Downloaded 2 of 3 instructions") && newDownload.isVisible());

        // The survey screen fetches the missing file in the background when its instruction is tapped.
        survey = start(new Intent(app, SurveyActivity.class).putExtra("id", Task.find(Task.class, "taskid = ?", "1013").get(0).getId()));
        instructionButtons(survey).get(0).performClick();
        // The survey's file is missing, so the tap shows a toast while it downloads.
        assertEquals(app.getString(R.string.survey_activity_instruction_downloading), ShadowToast.getTextOfLatestToast());
        // The new file is named after the new timestamp, so its prefix tells it from the old one.
        Host.waitFor("the newer file", () -> instructionFiles().stream().anyMatch(f -> f.startsWith("survey_42_20260301100000")));
    }

    // ---- the user's way to a task screen ----

    private Intent nextStarted(String what) {
        // The one-element array carries the intent out of the lambda; each poll takes one started
        // intent from the application shadow, so intents are used in the order they were started
        // and none is returned twice.
        Intent[] next = new Intent[1];
        Host.waitFor(what, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Keyed by activity instance; back and newIntent look screens up here, so only screens opened
     * through start can be driven that way.
     */
    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    private Activity start(Intent intent) {
        try {
            // The class comes from the intent's component, and setup takes the activity through
            // its launch lifecycle until it is visible.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            controllers.put(c.get(), c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user comes back to a screen (the one above it finished). */
    private void back(Activity activity) {
        // Pausing and resuming runs the screen's onResume, where it shows what the screen above
        // changed.
        controllers.get(activity).pause().resume();
    }

    /**
     * Null until signIn runs; JUnit makes a new instance for each test, so each test logs in once.
     */
    private Activity main;

    /** Logs in with the seed user (once per test) and reaches the main screen, which syncs the planning. */
    private void signIn() {
        if (main == null) {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.email)).setText("demo@boost.example");
            ((EditText) login.findViewById(R.id.password)).setText("boost123");
            login.findViewById(R.id.ll_login).performClick();
            // The login's click starts the main screen, which is built here so its planning sync
            // runs.
            main = start(nextStarted("main screen"));
        }
    }

    /**
     * Waits for the planning sync and opens the slot as the user does: today's from its row (its
     * location's name) on the dashboard, another one as the calendar's slot list opens it.
     */
    private Activity openSlot(String slotId) {
        signIn();
        // The user waits for the main screen's sync (its loader) to end.
        Host.waitFor("planning sync", () -> !PreferenceUtil.getNewSyncDate().isEmpty()
                && !SlotsManager.getManager().loaderData.getValue());
        UserPlanningSlot slot = UserPlanningSlot.find(UserPlanningSlot.class, "slotid = ?", slotId).get(0);
        // A slot whose date equals today's ISO date is opened from the dashboard; any other one
        // goes through showSlot, as the calendar does.
        if (slot.getDate().equals(java.time.LocalDate.now().toString())) {
            String place = slot.getLocation().getName();
            ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
            Host.waitFor("the dashboard's reload", () -> !SlotsManager.getManager().loaderData.getValue());
            RecyclerView dashboard = main.findViewById(R.id.rv_list);
            // Rows appear as the RecyclerView lays out; each poll idles 20 ms, then clicks the
            // first row whose texts contain the location's name.
            Host.waitFor("the dashboard's row " + place, () -> {
                Host.idleFor(Duration.ofMillis(20));
                for (int i = 0; i < dashboard.getChildCount(); i++) {
                    if (Host.texts(dashboard.getChildAt(i)).toString().contains(place)) {
                        dashboard.getChildAt(i).performClick();
                        return true;
                    }
                }
                return false;
            });
        } else {
            SlotActivity.showSlot(main, slot.getId(), true);
        }
        Intent intent = nextStarted("slot screen");
        assertEquals(SlotActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = start(intent);
        // The slot screen must be opened for this slot's row id, passed as the long extra id.
        assertEquals("the slot's row", (long) slot.getId(), intent.getLongExtra("id", 0));
        ListView tasks = activity.findViewById(android.R.id.list);
        // The slot screen has loaded once its task list lays out at least one row.
        Host.waitFor("task list", () -> layout(tasks) > 0);
        return activity;
    }

    /** Lays a list out on a phone-sized screen and gives its number of rows. */
    /** Waits until the app has sent nothing to the server for a second (its syncs have ended). */
    private static void waitForQuietServer() {
        // seen[0] holds the last request count and seen[1] how many polls in a row it has stayed
        // the same; any new request resets the streak, and the wait ends after 100 unchanged
        // polls.
        int[] seen = {-1, 0};
        Host.waitFor("the syncs to end", () -> {
            int n;
            synchronized (BackendServer.state()) {
                n = BackendServer.state().requests.size();
            }
            seen[1] = n == seen[0] ? seen[1] + 1 : 0;
            seen[0] = n;
            return seen[1] >= 100;
        });
    }

    /**
     * The list is measured at exactly 480 by 4000 pixels, a height tall enough for the lists here;
     * the result is the laid-out child count, not the adapter's count.
     */
    private static int layout(AbsListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildCount();
    }

    private static View taskRow(Activity slot, String taskTitle) {
        ListView list = slot.findViewById(android.R.id.list);
        View[] row = new View[1];
        // Only rows with both a tv_text and a check count as task rows; the title must match
        // exactly, so Shelf check - 0 and Shelf check - 1 differ, and the last match wins.
        Host.waitFor("task row " + taskTitle, () -> {
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tv_text);
                if (text != null && list.getChildAt(i).findViewById(R.id.check) != null && text.getText().toString().equals(taskTitle)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Taps the title of the task row that shows this text. */
    private Intent clickTask(Activity slot, String taskTitle) {
        // The title container opens the task's screen, while the check box next to it completes
        // the task.
        taskRow(slot, taskTitle).findViewById(R.id.title_container).performClick();
        return nextStarted("task screen " + taskTitle);
    }

    /** Ticks the task's box and confirms with Finish. */
    private void completeTask(Activity slot, String taskTitle) {
        ((CheckBox) taskRow(slot, taskTitle).findViewById(R.id.check)).performClick();
        // dialogMessage returns this confirmation without pressing it, so the positive button is
        // pressed here on the same dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Are_you_sure_this_task_is_complete), dialogMessage());
        ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static State.Instruction instruction(String type, String id, String file) {
        State.Instruction i = new State.Instruction();
        i.entityType = type;
        i.entityId = id;
        i.file = file;
        // Every instruction starts with the same timestamp, which becomes part of the stored file
        // names.
        i.timestamp = "2026-01-01 09:00:00";
        return i;
    }

    /** The stored instruction files of slot 102. */
    private static List<String> slotFiles() {
        List<String> out = new ArrayList<>();
        for (String f : instructionFiles()) {
            // Only files of the three instructions added for slot 102 count, whatever timestamp
            // their names carry.
            if (f.matches("(projecttask_502|survey_42|surveyquestion_423)_.*")) {
                out.add(f);
            }
        }
        return out;
    }

    /** The names of the stored instruction files. */
    private static List<String> instructionFiles() {
        // list() gives null while the folder doesn't exist yet, which is read as no files.
        String[] names = new File(android.os.Environment.getExternalStorageDirectory(), "boostlive/instructions").list();
        return names == null ? new ArrayList<>() : Arrays.asList(names);
    }

    private static List<View> instructionButtons(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, RuntimeEnvironment.getApplication()
                .getString(R.string.survey_activity_instruction), View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** How often the server was asked for this path. */
    private static int requests(String path) {
        synchronized (BackendServer.state()) {
            int n = 0;
            for (String r : BackendServer.state().requests) {
                // Each logged request is a method, a space, then the path with its query;
                // /docs/a.pdf counts /docs/a.pdf and /docs/a.pdf?x but not /docs/a.pdf2.
                String p = r.substring(r.indexOf(' ') + 1);
                if (p.equals(path) || p.startsWith(path + "?")) {
                    n++;
                }
            }
            return n;
        }
    }

    /** An app on the device that views content that other apps share. */
    private void installViewer() {
        // Registers an activity for VIEW on content uris, so resolving the FileProvider's view
        // intents finds a viewer instead of leading to the store question.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private static ListView linkedFilesList(Activity slot) {
        // The Linked files page is found among the activity's framework fragments; without it the
        // test fails with an assertion.
        for (android.app.Fragment f : slot.getFragmentManager().getFragments()) {
            if (f instanceof LinkedFilesFragment) {
                return ((LinkedFilesFragment) f).getListView();
            }
        }
        throw new AssertionError("no Linked files page");
    }

    private static void clickRow(ListView list, String text) {
        // Rows are laid out first so they exist as children; the first row whose texts contain the
        // text is clicked with its position and id.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<State.Picture> serverPictures(String taskId) {
        List<State.Picture> out = new ArrayList<>();
        synchronized (BackendServer.state()) {
            for (State.Picture p : BackendServer.state().pictures) {
                // Only pictures of this task not flagged deleted are counted, so a deleted seed
                // drops out.
                if (p.taskid.equals(taskId) && p.isdeleted == 0) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    /** The file behind a uri of the app's FileProvider, by the roots of xml/file_paths. */
    private File providedFile(Uri uri) {
        String root = uri.getPathSegments().get(0);
        String rest = uri.getPath().substring(root.length() + 2);
        File base = root.equals("files") ? app.getFilesDir()
                : root.equals("external_files") ? app.getExternalFilesDir(null) : android.os.Environment.getExternalStorageDirectory();
        return new File(base, rest);
    }

    /** Long-presses the first row and answers the question with yes. */
    private static void longPressAndConfirm(AbsListView list, String question) {
        layout(list);
        // The listener is called directly with the first row, so the list must be laid out before
        // this.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        assertEquals(question, dialogMessage());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed action finish before the caller checks the list.
        Host.idle();
    }

    /** Clicks a view of a step and starts the step it opens, which must be of the given class. */
    private Activity step(Activity from, int viewId, Class<? extends Activity> next) {
        // The click must start an intent for the given class, which is then started and returned
        // as the next step.
        from.findViewById(viewId).performClick();
        Intent intent = nextStarted(next.getSimpleName());
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /** Starts a step that forwards at once and gives where it forwards to. */
    private Intent through(Class<? extends Activity> step) {
        Intent intent = nextStarted(step.getSimpleName());
        assertEquals(step.getName(), intent.getComponent().getClassName());
        // A step that forwards finishes at once, which is checked before the intent it started is
        // taken.
        assertTrue(start(intent).isFinishing());
        return nextStarted("after " + step.getSimpleName());
    }

    private static State.Expense waitForExpense(String taskId, String name) {
        State.Expense[] found = new State.Expense[1];
        // The last server expense that matches task and name wins; the wait ends once one is
        // found.
        Host.waitFor("expense " + name + " on the server", () -> {
            synchronized (BackendServer.state()) {
                for (State.Expense e : BackendServer.state().expenses) {
                    if (e.task_id.equals(taskId) && e.name.equals(name)) {
                        found[0] = e;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private State.Submission waitForSubmission(String guid) {
        State.Submission[] found = new State.Submission[1];
        // The last server submission with this guid wins; the wait ends once one is found.
        Host.waitFor("submission " + guid + " on the server", () -> {
            synchronized (BackendServer.state()) {
                for (State.Submission s : BackendServer.state().submissions) {
                    if (s.guid.equals(guid)) {
                        found[0] = s;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The message of the dialog in front, which the user then closes with its button. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("no dialog in front", dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        String text = message.getText().toString();
        // The task-complete confirmation and the Delete this questions are returned unanswered for
        // the caller to confirm; any other dialog is dismissed with its positive button so the
        // test can go on.
        if (text.equals(RuntimeEnvironment.getApplication().getString(R.string.Are_you_sure_this_task_is_complete))
                || text.startsWith("Delete this")) {
            return text;
        }
        ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        return text;
    }

    /** The shown compound button (radio, check box) or button with this text. */
    private static View button(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText matches parts of the text, ignoring case, so only a shown TextView
        // whose text is exactly equal is returned; the cast lets the List<View> be filled.
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void clickText(Activity activity, String text) {
        button(activity, text).performClick();
    }

    /** The screen's open contextual action bar and the like, which the user sees but no view gives. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so a field of a superclass is
            // not found.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the text into the field one key at a time. */
    private static void type(EditText field, String text) {
        // Each append is its own edit, so the field's filters or watchers act per key as in
        // typing, which is what drops the fourth digit.
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
    }

    /** The text field under the question with this text. */
    private static EditText answerField(Activity activity, String question) {
        View label = button(activity, question);
        // The answer field is found under the question label's parent, among the label's siblings.
        return ((View) label.getParent()).findViewById(R.id.survey_activity_answer);
    }
}
