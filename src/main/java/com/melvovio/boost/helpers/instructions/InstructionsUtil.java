/*
 * Gathers the instruction files that open planning slots need, schedules WorkManager jobs to
 * download them, and reports how many are already on disk. Each kind of download enqueues a
 * one-time request that needs a connected network and keeps its UUID in static state. The status
 * checks later look that UUID up to tell whether the job is running. Both list builders walk slot,
 * activity, task, survey and question rows into Instruction values, which checkInstructionsStatus
 * counts against stored files. getSavedInstructions reports stored files older than a day-based
 * cutoff.
 */
package com.melvovio.boost.helpers.instructions;

import android.os.AsyncTask;
import android.util.LongSparseArray;
import android.util.Pair;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.orm.StringUtil;
import com.melvovio.boost.App;
import com.melvovio.boost.helpers.FileHelper;
import com.melvovio.boost.helpers.enitities.Activity;
import com.melvovio.boost.helpers.enitities.Survey;
import com.melvovio.boost.helpers.enitities.Surveyquestion;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.helpers.enitities.enums.TaskTypes;
import com.melvovio.boost.helpers.instructions.workers.DownloadAllFilesForSlotWorker;
import com.melvovio.boost.helpers.instructions.workers.DownloadAllFilesWorker;
import com.melvovio.boost.helpers.instructions.workers.DownloadOneFileWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class InstructionsUtil {

    /**
     * Keys of the input Data built here for the download workers.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_ID = "id";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_PERIOD = "period";
    /**
     * TAG_ALL_PERIOD lets startPeriodDownload cancel its earlier scheduled run, so repeated calls
     * replace the pending run instead of stacking them.
     */
    private static final String TAG_ALL = "TAG_ALL";
    private static final String TAG_ALL_PERIOD = "TAG_ALL_PERIOD";

    /**
     * Keyed by buildName, for example "projecttask_42". A later download of the same item
     * overwrites the earlier request id.
     */
    private static HashMap<String, UUID> worksMap = new HashMap<>();
    /**
     * Id of the latest all-files request from either downloadAll or startPeriodDownload.
     * checkStatusOfAllFiles clears it once every file is present.
     */
    private static UUID downloadAllUUID;
    /**
     * Slot id to the UUID of its latest per-slot request. The entry is removed once all of that
     * slot's files exist.
     */
    private static LongSparseArray<UUID> slotRequests = new LongSparseArray<>();

    /**
     * Days back from today's midnight used as the cutoff in getSavedInstructions.
     */
    private static final int SAVED_FILES_DAYS_OFFSET = 3;


    /**
     * Queues one file download whose input carries the type, id and timestamp. It waits until the
     * device has a connected network.
     */
    private static void download(int type, String id, String timestamp) {
        Data data = new Data.Builder().putInt(KEY_TYPE, type).putString(KEY_ID, id).putString(KEY_TIMESTAMP, timestamp).build();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadOneFileWorker.class).setConstraints(constraints).setInputData(data).build();
        worksMap.put(buildName(type, id), request.getId());
        WorkManager.getInstance(App.getApp()).enqueue(request);
    }

    private static String buildName(int type, String id) {
        return InstructionType.getName(type) + "_" + id;
    }

    public static void downloadAll() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadAllFilesWorker.class).setConstraints(constraints).addTag(TAG_ALL).build();
        downloadAllUUID = request.getId();
        WorkManager.getInstance(App.getApp()).enqueue(request);
    }

    /**
     * Blocks on the WorkInfo future. Only RUNNING counts, so a request that is still ENQUEUED
     * reports false. A failed lookup prints its trace and also returns false.
     */
    private static boolean isDownloadAllInProgress() {
        if (downloadAllUUID == null) return false;

        try {
            ListenableFuture<WorkInfo> workInfoFuture = WorkManager.getInstance(App.getApp()).getWorkInfoById(downloadAllUUID);
            return workInfoFuture.get().getState() == WorkInfo.State.RUNNING;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Counts on a background thread, then reports on the UI thread in onPostExecute. isDownloading
     * is true only if the job was running and the UUID was not just cleared. For example, 5 of 5
     * present clears the UUID, and the callback then gets false even if the worker is still
     * RUNNING.
     */
    public static void checkStatusOfAllFiles(StatusCallback callback) {
        new AsyncTask<Void, Void, Pair<Integer, Integer>>() {
            private boolean inProgress;

            @Override
            protected Pair<Integer, Integer> doInBackground(Void... voids) {
                Pair<Integer, Integer> result = checkInstructionsStatus(getAllInstructionsList());
                // Asked off the main thread: the lookup blocks until WorkManager answers.
                inProgress = isDownloadAllInProgress();
                return result;
            }

            @Override
            protected void onPostExecute(Pair<Integer, Integer> result) {

                // Integer.equals compares values, whereas == on boxed Integers compares
                // references. An empty list gives 0 and 0, which also counts as all present.
                if (result.first.equals(result.second)) {
                    downloadAllUUID = null;
                }

                callback.update(result.first, result.second, inProgress && downloadAllUUID != null);
            }
        }.execute();
    }

    /**
     * Returns (existing, total) in that order. Duplicate instructions in the list are counted each
     * time they appear.
     */
    private static Pair<Integer, Integer> checkInstructionsStatus(List<Instruction> array) {
        int existingFiles = 0;
        int totalFiles = 0;
        for (Instruction instruction : array) {
            totalFiles++;

            if (FileHelper.isInstructionFileExist(instruction)) {
                existingFiles++;
            }
        }

        return new Pair<>(existingFiles, totalFiles);
    }

    /**
     * Order follows slot date, then activity, then task ordervalue. Tasks marked "does not need to
     * be completed" are excluded in SQL, and completed ones are skipped here. "ordervalue +0"
     * makes SQLite sort numerically, so "10" comes after "9" rather than before "2".
     */
    public static List<Instruction> getAllInstructionsList() {
        List<Instruction> arrayOfFilesToDownload = new ArrayList<>();

        List<UserPlanningSlot> plannedSlots = getAllNotCompletedSlots();
        for (int i = 0; i < plannedSlots.size(); i++) {
            List<Activity> activities = getActivities(plannedSlots.get(i));

            for (Activity activity : activities) {
                List<Task> tasks = Task.findWithQuery(Task.class, "SELECT * FROM " + Task.getTableName(Task.class) + " WHERE activity = ? and taskstatus != ? ORDER BY ordervalue +0 ASC", Long.toString(activity.getId()), "does not need to be completed");

                for (Task task : tasks) {
                    if (task.isCompleted()) continue;

                    if (task.getTasktype().equals(TaskTypes.PICTURE.getValue())) {
                        if (task.isHasInstruction()) {
                            arrayOfFilesToDownload.add(new Instruction(InstructionType.PICTURE, task.getProjecttask_id(), task.getInstructionTimestamp()));
                        }
                    } else if (task.getTasktype().equals(TaskTypes.SURVEY.getValue())) {
                        // Requires a survey row for the task. With none, get(0) throws and the
                        // whole list fails.
                        Survey survey = Survey.find(Survey.class, "surveyid = ? AND taskid = ?", task.getSurvey_id() + "", task.getTaskid() + "").get(0);

                        if (survey.isHasInstruction()) {
                            arrayOfFilesToDownload.add(new Instruction(InstructionType.SURVEY, survey.getSurvey_id(), survey.getInstructionTimestamp()));
                        }

                        // The column name comes from the ORM's naming helper, and "+0" again
                        // forces a numeric order.
                        String orderBy = StringUtil.toSQLName("order_value");
                        List<Surveyquestion> questions = Surveyquestion.findWithQuery(Surveyquestion.class,
                                "SELECT * FROM " + Surveyquestion.getTableName(Surveyquestion.class) + " WHERE surveyid = ? AND taskid = ? ORDER BY " + orderBy + " +0",
                                task.getSurvey_id(), task.getTaskid());
                        for (Surveyquestion question : questions) {
                            if (question.isHasInstruction()) {
                                arrayOfFilesToDownload.add(new Instruction(InstructionType.QUESTION, question.getQuestionid(), question.getInstructionTimestamp()));
                            }
                        }
                    }
                }
            }
        }

        return arrayOfFilesToDownload;
    }

    /**
     * The slot id goes under KEY_ID as a long, while single-file downloads put a string id under
     * the same key.
     */
    public static void downloadBySlot(long id) {
        Data data = new Data.Builder().putLong(KEY_ID, id).build();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadAllFilesForSlotWorker.class).setConstraints(constraints).setInputData(data).build();
        // A newer request for the same slot replaces the stored UUID, so only the latest request
        // is tracked.
        slotRequests.put(id, request.getId());
        WorkManager.getInstance(App.getApp()).enqueue(request);
    }

    /**
     * Uses the same rule as isDownloadAllInProgress: it blocks on the future, and only RUNNING
     * counts.
     */
    private static boolean isDownloadAllBySlotInProgress(long id) {
        UUID slotRequest = slotRequests.get(id);
        if (slotRequest == null) return false;

        try {
            ListenableFuture<WorkInfo> workInfoFuture = WorkManager.getInstance(App.getApp()).getWorkInfoById(slotRequest);
            return workInfoFuture.get().getState() == WorkInfo.State.RUNNING;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Performs the same walk as getAllInstructionsList, but for a single slot. Changes to one walk
     * need matching changes in the other. An unknown slot id yields an empty list.
     */
    public static List<Instruction> getSlotInstructionsList(long id) {
        List<Instruction> arrayOfFilesToDownload = new ArrayList<>();

        UserPlanningSlot slot = UserPlanningSlot.findById(UserPlanningSlot.class, id);
        if (slot == null) return arrayOfFilesToDownload;
        List<Activity> activities = getActivities(slot);

        for (Activity activity : activities) {
            List<Task> tasks = Task.findWithQuery(Task.class, "SELECT * FROM " + Task.getTableName(Task.class) + " WHERE activity = ? and taskstatus != ? ORDER BY ordervalue +0 ASC", Long.toString(activity.getId()), "does not need to be completed");

            for (Task task : tasks) {
                if (task.isCompleted()) continue;

                if (task.getTasktype().equals(TaskTypes.PICTURE.getValue())) {
                    if (task.isHasInstruction()) {
                        arrayOfFilesToDownload.add(new Instruction(InstructionType.PICTURE, task.getProjecttask_id(), task.getInstructionTimestamp()));
                    }
                } else if (task.getTasktype().equals(TaskTypes.SURVEY.getValue())) {
                    Survey survey = Survey.find(Survey.class, "surveyid = ? AND taskid = ?", task.getSurvey_id() + "", task.getTaskid() + "").get(0);

                    if (survey.isHasInstruction()) {
                        arrayOfFilesToDownload.add(new Instruction(InstructionType.SURVEY, survey.getSurvey_id(), survey.getInstructionTimestamp()));
                    }

                    String orderBy = StringUtil.toSQLName("order_value");
                    List<Surveyquestion> questions = Surveyquestion.findWithQuery(Surveyquestion.class,
                            "SELECT * FROM " + Surveyquestion.getTableName(Surveyquestion.class) + " WHERE surveyid = ? AND taskid = ? ORDER BY " + orderBy + " +0",
                            task.getSurvey_id(), task.getTaskid());
                    for (Surveyquestion question : questions) {
                        if (question.isHasInstruction()) {
                            arrayOfFilesToDownload.add(new Instruction(InstructionType.QUESTION, question.getQuestionid(), question.getInstructionTimestamp()));
                        }
                    }
                }
            }
        }

        return arrayOfFilesToDownload;
    }

    /**
     * Counts on a background thread. The slot's progress lookup runs in onPostExecute on the UI
     * thread and waits for WorkManager there. Once every file is present, the slot entry is
     * removed, so isDownloading then reports false.
     */
    public static void checkStatusOfAllBySlotFiles(long id, StatusCallback callback) {
        new AsyncTask<Long, Void, Pair<Integer, Integer>>() {
            @Override
            protected Pair<Integer, Integer> doInBackground(Long... ids) {
                long id = ids[0];
                try {
                    // Any exception while collecting, such as a missing survey row, is printed and
                    // yields null, and onPostExecute then skips the callback.
                    return checkInstructionsStatus(getSlotInstructionsList(id));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Pair<Integer, Integer> result) {
                if (result == null) return;

                if (result.first.equals(result.second)) {
                    slotRequests.remove(id);
                }

                callback.update(result.first, result.second, isDownloadAllBySlotInProgress(id));
            }
        }.execute(id);
    }

    /**
     * Replaces any pending scheduled all-files run with one delayed to the next 02:00:00.000 local
     * time. At 23:30 today's 02:00 has passed, so 24 hours are added and the delay is 2.5 hours,
     * or 9,000,000 ms. At 01:00 the delay is 1 hour.
     */
    public static void startPeriodDownload() {
        WorkManager.getInstance(App.getApp()).cancelAllWorkByTag(TAG_ALL_PERIOD);

        Calendar currentDate = Calendar.getInstance();
        Calendar dueDate = Calendar.getInstance();
        // Set Execution around 2:00:00 AM
        dueDate.set(Calendar.HOUR_OF_DAY, 2);
        dueDate.set(Calendar.MILLISECOND, 0);
        dueDate.set(Calendar.MINUTE, 0);
        dueDate.set(Calendar.SECOND, 0);
        if (dueDate.before(currentDate)) {
            dueDate.add(Calendar.HOUR_OF_DAY, 24);
        }
        long timeDiff = dueDate.getTimeInMillis() - currentDate.getTimeInMillis();

        // KEY_PERIOD set to true marks this run as the scheduled one in the worker's input.
        Data data = new Data.Builder().putBoolean(KEY_PERIOD, true).build();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadAllFilesWorker.class).setConstraints(constraints).setInitialDelay(timeDiff, TimeUnit.MILLISECONDS).setInputData(data).addTag(TAG_ALL_PERIOD).build();
        // Status checks now track this delayed request. While it waits it is ENQUEUED, so
        // isDownloading stays false.
        downloadAllUUID = request.getId();
        WorkManager.getInstance(App.getApp()).enqueue(request);
    }

    /**
     * Returns slots dated today or earlier, approved, and with at least one task "not completed".
     * GROUP BY keeps each slot once despite the joins, and the result is ordered oldest first.
     * DATE('now') is the current UTC date in SQLite.
     */
    private static List<UserPlanningSlot> getAllNotCompletedSlots() {
        String tblSlots = UserPlanningSlot.getTableName(UserPlanningSlot.class);

        return UserPlanningSlot.findWithQuery(UserPlanningSlot.class,
                "SELECT slot.* FROM " + tblSlots + " slot "
                        + "INNER JOIN activity ON activity.slot = slot.id "
                        + "INNER JOIN task ON activity.id = task.activity "
                        + "WHERE task.taskstatus = ? "
                        + "AND DATE(slot.date) <= DATE('now') "
                        + "AND approvalstatus == 'APPROVED' "
                        + "GROUP BY slot.id "
                        + "ORDER BY DATE(slot.date) ASC", "not completed");
    }

    private static List<Activity> getActivities(UserPlanningSlot plannedSlot) {
        return Activity.find(Activity.class, "slot = ?", Long.toString(plannedSlot.getId()));
    }

    /**
     * These lookups use buildName with no timestamp, so the file is found by type and id alone.
     */
    private static File getSurveyInstruction(String id) {
        return FileHelper.getInstructionFile(buildName(InstructionType.SURVEY, id));
    }

    private static File getQuestionInstruction(String id) {
        return FileHelper.getInstructionFile(buildName(InstructionType.QUESTION, id));
    }

    private static File getPictureInstruction(String id) {
        return FileHelper.getInstructionFile(buildName(InstructionType.PICTURE, id));
    }

    public static void downloadSurvey(String surveyId, String timestamp) {
        download(InstructionType.SURVEY, surveyId, timestamp);
    }

    public static void downloadQuestion(String questionId, String timestamp) {
        download(InstructionType.QUESTION, questionId, timestamp);
    }

    public static void downloadPicture(String pictureId, String timestamp) {
        download(InstructionType.PICTURE, pictureId, timestamp);
    }

    public static void openSurveyInstruction(android.app.Activity activity, String id) {
        FileHelper.startFileIntent(activity, getSurveyInstruction(id).getPath());
    }

    public static void openQuestionInstruction(android.app.Activity activity, String id) {
        FileHelper.startFileIntent(activity, getQuestionInstruction(id).getPath());
    }

    public static void openPictureInstruction(android.app.Activity activity, String id) {
        FileHelper.startFileIntent(activity, getPictureInstruction(id).getPath());
    }

    /**
     * The cutoff is midnight SAVED_FILES_DAYS_OFFSET days before today. At 15:00 on a Thursday, it
     * is 00:00 on Monday. Files last modified before the cutoff are returned by base name.
     */
    public static HashSet<String> getSavedInstructions() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        calendar.add(Calendar.DAY_OF_YEAR, -SAVED_FILES_DAYS_OFFSET);
        long cutoffTime = calendar.getTimeInMillis();

        HashSet<String> notUsedInstructions = new HashSet<>();

        for (File file : FileHelper.getSavedInstructions()) {
            long lastModified = file.lastModified();

            if (cutoffTime > lastModified) {
                // strip the file extension
                String name = file.getName();
                if (name.contains(".")) {
                    // Only the text before the first dot is kept, so "survey_7_123.pdf" becomes
                    // "survey_7_123" and "a.b.pdf" becomes "a".
                    name = name.split("\\.")[0];
                }

                notUsedInstructions.add(name);
            }
        }

        return notUsedInstructions;
    }

    /**
     * Gets the number of files present, the number needed, and whether the tracked download is
     * running.
     */
    public interface StatusCallback {
        void update(int downloaded, int total, boolean isDownloading);
    }
}
