/*
 * Turns a JSON notification payload into a TaskStackBuilder back stack. The branch depends on
 * which keys are present, checked in order. With type and entry_id, matching stored
 * UserPlanningSlot rows are deleted and each removal is broadcast locally. With taskid, the stack
 * is main, then the slot screen, then an optional expense, picture or survey screen. With
 * userplanningslotid, main opens on tab 2, and any other payload opens main on tab 3. Any
 * exception leaves the stack as main alone.
 */
package com.melvovio.boost.helpers;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.ui.main.MainActivity;
import com.melvovio.boost.ui.main.slot.SlotActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.SinglePictureActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses.ExpenseListActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.survey.SurveyListActivity;

import java.util.List;

import org.json.JSONObject;

public final class PayloadToTaskBuilder {

    private static final String TAG = "PayloadToTaskBuilder";

    private static final String ID = "id";
    private static final String USER_PLANNING_SLOT_ID = "userplanningslotid";
    private static final String TASK_ID = "taskid";
    private static final String EXPENSE_ID = "expenseid";
    private static final String PICTURE_ID = "pictureid";
    private static final String SURVEY_SUBMISSION_ID = "surveysubmissionid";

    private static final String TYPE = "type";
    private static final String ENTRY_ID = "entry_id";

    /**
     * Extra key that carries the tab index given to MainActivity.
     */
    private static final String TAB = "TAB";

    public static TaskStackBuilder get(Context context, String payload) {
        Logger.log(Logger.Type.DEBUG, TAG, payload);

        TaskStackBuilder taskBuilder = TaskStackBuilder.create(context);
        Intent mainAct = new Intent(context, MainActivity.class);

        try {
            JSONObject jsonData = new JSONObject(payload);
            // This branch wins even if the payload also has taskid. It adds no intent, so the
            // builder it returns is empty.
            if (jsonData.has(TYPE) && jsonData.has(ENTRY_ID)) {
                String slotId = jsonData.get(ENTRY_ID).toString();
                // The entry_id value is turned into a string and matched against the slotid
                // column. No match means nothing is deleted or broadcast.
                List<UserPlanningSlot> userPlanningSlots = UserPlanningSlot.find(UserPlanningSlot.class, "slotid = ?", slotId);
                for (UserPlanningSlot userPlanningSlot : userPlanningSlots) {
                    Logger.log(Logger.Type.DEBUG, TAG, "delete UserPlanningSlot with id: " + userPlanningSlot.getSlotid());

                    Intent intent = new Intent("ACTION_UPDATE_PAGE");
                    intent.putExtra("WHAT", "REMOVE_USER_PLANNING_SLOT");
                    intent.putExtra("USER_PLANNING_SLOT_ID", userPlanningSlot.getSlotid());
                    // Each slot's removal is broadcast with action ACTION_UPDATE_PAGE and its slot
                    // id before the row is deleted.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    userPlanningSlot.delete();
                }
            } else if (jsonData.has(TASK_ID)) {
                String taskId = jsonData.getString(TASK_ID);
                // The column name is the same string as the payload key. Only the first matching
                // task is used, and with no match the builder stays empty.
                List<Task> tasks = Task.find(Task.class, TASK_ID + " = ?", taskId);
                if (tasks.size() > 0) {
                    Task task = tasks.get(0);
                    Intent taskActivity = new Intent(context, SlotActivity.class);
                    // The slot screen gets the id of the task's activity's slot. A null anywhere
                    // in that chain throws before any intent is added, so the catch leaves main
                    // alone.
                    taskActivity.putExtra(ID, task.getActivity().getSlot().getId());

                    // Only one sub-screen is opened, checked as expense, then picture, then
                    // survey. The sub-id's value is not read; each screen receives the task's id.
                    if (jsonData.has(EXPENSE_ID)) {
                        Intent actExpense = new Intent(context, ExpenseListActivity.class);
                        actExpense.putExtra(ID, task.getId());

                        taskBuilder.addNextIntentWithParentStack(mainAct);
                        taskBuilder.addNextIntentWithParentStack(taskActivity);
                        taskBuilder.addNextIntent(actExpense);
                    } else if (jsonData.has(PICTURE_ID)) {
                        Intent actPicture = new Intent(context, SinglePictureActivity.class);
                        actPicture.putExtra(ID, task.getId());

                        taskBuilder.addNextIntentWithParentStack(mainAct);
                        taskBuilder.addNextIntentWithParentStack(taskActivity);
                        taskBuilder.addNextIntent(actPicture);
                    } else if (jsonData.has(SURVEY_SUBMISSION_ID)) {
                        Intent actSurvey = new Intent(context, SurveyListActivity.class);
                        actSurvey.putExtra(ID, task.getId());

                        taskBuilder.addNextIntentWithParentStack(mainAct);
                        taskBuilder.addNextIntentWithParentStack(taskActivity);
                        taskBuilder.addNextIntent(actSurvey);
                    } else {
                        // Without a sub-id key, the stack ends at the slot screen.
                        taskBuilder.addNextIntentWithParentStack(mainAct);
                        taskBuilder.addNextIntent(taskActivity);
                    }
                }
            } else if (jsonData.has(USER_PLANNING_SLOT_ID)) {
                //обновление слотов
                mainAct.putExtra(TAB, 2);

                // Added without a parent stack, so only MainActivity is started.
                taskBuilder.addNextIntent(mainAct);
            } else {
                mainAct.putExtra(TAB, 3);

                taskBuilder.addNextIntent(mainAct);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Reached on invalid JSON or on any exception inside a branch.
            taskBuilder.addNextIntent(mainAct);
        }

        return taskBuilder;
    }

}
