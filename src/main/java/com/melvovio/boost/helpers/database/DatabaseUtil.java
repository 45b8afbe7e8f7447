package com.melvovio.boost.helpers.database;

import android.content.Context;

import com.orm.SugarApp;
import com.melvovio.boost.database.AppDatabase;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.enitities.Activity;
import com.melvovio.boost.helpers.enitities.Elearning;
import com.melvovio.boost.helpers.enitities.ElearningPossibleAnswer;
import com.melvovio.boost.helpers.enitities.ElearningQuestion;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.enitities.Location;
import com.melvovio.boost.helpers.enitities.Picture;
import com.melvovio.boost.helpers.enitities.PossibleAnswer;
import com.melvovio.boost.helpers.enitities.Project;
import com.melvovio.boost.helpers.enitities.Projectfile;
import com.melvovio.boost.helpers.enitities.Survey;
import com.melvovio.boost.helpers.enitities.Surveyquestion;
import com.melvovio.boost.helpers.enitities.Surveyquestionanswer;
import com.melvovio.boost.helpers.enitities.Surveysubmission;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.helpers.enitities.Useravailability;
import com.melvovio.boost.helpers.enitities.marketplace.MarketPlaceSlot;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;

import java.io.File;
import java.util.List;

/**
 * Database utils class.
 */
public class DatabaseUtil {
    private static final String ACTIVITY_STATUS_APPROVED = "2";
    private static final String TASK_TYPE_EXPENSE = "expense";

    /**
     * Function to delete all data for an approved activity including task, surveys and pictures.
     *
     * @param activity activity used to get the date to delete
     */
    public static void deleteAllActivityDataIfNeeded(Activity activity){
        // The status id is compared as a string. Any status other than approved leaves every row
        // and file in place.
        if (ACTIVITY_STATUS_APPROVED.equals(activity.getApprovalstatus_id())) {
            boolean expenseFound = false;

            // Tasks are linked by the activity's local row id, passed as a string argument.
            List<Task> tasks = Task.find(Task.class, "activity = ?", String.valueOf(activity.getId()));

            // Get the task from the activity and based on the task type start deleting the data depending on the task type.
            for (Task task : tasks) {
                // Expense tasks keep their database rows, and only their image files are removed.
                // One expense task is enough to keep the activity row as well.
                if (TASK_TYPE_EXPENSE.equals(task.getTasktype())) {
                    deleteAllExpenseImagesForTheTask(task);
                    expenseFound = true;
                } else {
                    deleteAllSurveysForTheTask(task);
                    deleteAllElearningsForTheTask(task);
                    deleteAllPicturesForTheTask(task);
                    task.delete();
                }
            }

            // A null id means the activity row was never stored, so there is nothing to delete.
            if(!expenseFound && activity.getId() != null){
                activity.delete();
            }
        }
    }

    /**
     * Function to delete all expense images for the task. It iterates all the expense objects and tries to
     * delete them, if they have been found.
     *
     * @param task the task to delete the expense images from
     */
    private static void deleteAllExpenseImagesForTheTask(Task task) {
        // Each helper catches and prints its own errors, so one failing task does not stop the
        // others. Rows deleted before a failure stay deleted.
        try {
            List<Expense> expenses = Expense.find(Expense.class, "taskid = ?", task.getTaskid());

            // Iterate the expenses to delete the image if needed.
            for (Expense expense : expenses) {
                String imagePath = expense.getImage();

                if (imagePath != null) {
                    File file = new File(imagePath);

                    if (file.exists()) {
                        // The result of the file delete is ignored. The expense row is kept either
                        // way and still holds the path.
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to delete all surveys for a task.
     *
     * @param task the task used to get the surveys to delete
     */
    private static void deleteAllSurveysForTheTask(Task task) {
        try {
            List<Survey> surveys = Survey.find(Survey.class, "taskid = ?", task.getTaskid());

            for (Survey survey : surveys) {
                // Children are deleted before their parent. Questions match the survey's row id,
                // while answers match the question's questionid field.
                List<Surveyquestion> questions = Surveyquestion.find(Surveyquestion.class, "survey = ?", String.valueOf(survey.getId()));

                for (Surveyquestion question : questions) {
                    List<Surveyquestionanswer> answers = Surveyquestionanswer.find(Surveyquestionanswer.class, "surveyquestionid = ?", question.getQuestionid());

                    for (Surveyquestionanswer answer : answers) {
                        answer.delete();
                    }

                    question.delete();
                }

                // Submissions must match both the survey id and the task id, so submissions of the
                // same survey under other tasks remain.
                List<Surveysubmission> submissions = Surveysubmission.find(Surveysubmission.class, "surveyid = ? AND taskid = ?", survey.getSurvey_id(), survey.getTaskId());

                for (Surveysubmission submission : submissions) {
                    submission.delete();
                }

                survey.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to delete all elearnings from a task
     *
     * @param task the task used to get the elearnings to delete
     */
    private static void deleteAllElearningsForTheTask(Task task) {
        try {
            List<Elearning> elearnings = Elearning.find(Elearning.class, "taskid = ?", task.getTaskid());

            for (Elearning elearning : elearnings) {
                List<ElearningQuestion> questions = ElearningQuestion.find(ElearningQuestion.class, "elearning = ?", String.valueOf(elearning.getId()));

                for (ElearningQuestion question : questions) {
                    // Possible answers are keyed by elearningquestionid, not by the question's row
                    // id.
                    List<ElearningPossibleAnswer> possibleAnswers = ElearningPossibleAnswer.find(ElearningPossibleAnswer.class, "questionid = ?", String.valueOf(question.getElearningquestionid()));

                    for (ElearningPossibleAnswer possibleAnswer : possibleAnswers) {
                        possibleAnswer.delete();
                    }

                    question.delete();
                }

                elearning.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to delete all picture records from the database.
     *
     * @param task the task used to get the pictures to delete
     */
    private static void deleteAllPicturesForTheTask(Task task) {
        try {
            List<Picture> pictures = Picture.find(Picture.class, "taskid = ?", task.getTaskid());

            for (Picture picture : pictures) {
                picture.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to delete a slot and its project files when it has no activities.
     *
     * @param slot the slot that the data should get deleted
     */
    public static void deleteAllSlotDataIfNeeded(UserPlanningSlot slot){
        // The slot and its project files are removed only when no activity refers to the slot's
        // row id.
        try {
            List<Activity> activities = Activity.find(Activity.class, "slot = ?", String.valueOf(slot.getId()));

            if(activities == null || activities.size() == 0) {
                List<Projectfile> projectfiles = Projectfile.find(Projectfile.class, "slot = ?", String.valueOf(slot.getId()));

                for (Projectfile projectfile : projectfiles) {
                    projectfile.delete();
                }

                slot.delete();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Method for deleting all data from the database.
     *
     * @param context context to use
     */
    public static void deleteAllData(Context context) {
        // Token and login are cleared first, so the user stays logged out even if a later delete
        // throws.
        APIToken.saveToken(context, null);
        UserInfo.saveLogin(context, null);

        // Also delete the new sync date after deleting all data.
        PreferenceUtil.setNewSyncDate("");

        // Every row of each listed Sugar table is removed.
        Activity.deleteAll();
        Elearning.deleteAll();
        ElearningPossibleAnswer.deleteAll();
        ElearningQuestion.deleteAll();
        Expense.deleteAll();
        Location.deleteAll();
        Picture.deleteAll();
        PossibleAnswer.deleteAll();
        Project.deleteAll();
        Projectfile.deleteAll();
        Survey.deleteAll();
        Surveyquestion.deleteAll();
        Surveyquestionanswer.deleteAll();
        Surveysubmission.deleteAll();
        Task.deleteAll();
        Useravailability.deleteAll();
        UserPlanningSlot.deleteAll();
        MarketPlaceSlot.deleteAll();

        // The second database is cleared separately from the Sugar tables.
        AppDatabase.getDb().deleteAll();

        // Removes every file in the app's private files directory, not only files created by these
        // entities.
        String[] filelist = SugarApp.getSugarContext().fileList();
        if (filelist != null) {
            for (String fileName : filelist) {
                SugarApp.getSugarContext().deleteFile(fileName);
            }
        }
    }
}
