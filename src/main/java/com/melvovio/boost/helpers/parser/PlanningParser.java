/*
 * Stores a planning response and starts the downloads that depend on it. The optional sections are
 * handled in a fixed order. First, planning slots are rebuilt inside a Sugar transaction. A worker
 * thread then starts a loader for each stored task by type and a scheme request for each slot, and
 * parse waits for it to finish. Projects, surveys and e-learning entries follow, and then the new
 * sync date. onComplete is posted to the UI thread last. parse is synchronized on the class, which
 * also keeps the shared static timers consistent. context must be an Activity, because it is cast
 * to one.
 */
package com.melvovio.boost.helpers.parser;

import android.app.Activity;
import android.content.Context;

import com.orm.SugarTransactionHelper;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.enitities.Elearning;
import com.melvovio.boost.helpers.enitities.Project;
import com.melvovio.boost.helpers.enitities.Survey;
import com.melvovio.boost.helpers.enitities.Surveyquestion;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.helpers.enitities.enums.TaskTypes;
import com.melvovio.boost.helpers.request.GetPlanningRequest;
import com.melvovio.boost.helpers.request.instructions.GetSchemeRequest;
import com.melvovio.boost.helpers.request.util.TaskExpensesLoader;
import com.melvovio.boost.helpers.request.util.TaskPicturesLoader;
import com.melvovio.boost.helpers.request.util.TaskSurveyLoader;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlanningParser {

  /**
   * Top-level keys of the planning response; each section is optional and is handled only when
   * present.
   */
  private static final String PLANNING_SLOT = "planningslot";
  private static final String PROJECT = "project";
  private static final String SURVEY = "survey";
  private static final String ELEARNING = "elearning";
  private static final String NEW_SYNCDATE = "newSyncdate";

  /**
   * Used only to measure section durations for debug logs; they are static and shared, which is
   * why parse is synchronized.
   */
  private static long slotsStartTime;
  private static long sectionStartTime;
  private static final String TAG="PlanningParser";

  public static synchronized void parse(final Context context, final boolean theWholePlanning, final String planningJson, final GetPlanningRequest.PlanningListener listener) throws JSONException {

      Logger.log(Logger.Type.DEBUG, TAG, "theWholePlanning = " + theWholePlanning);
    Logger.writeLogToFile("parse theWholePlanning: " + theWholePlanning);

      // Malformed input throws here, before any stored data is changed.
      final JSONObject mainJson = new JSONObject(planningJson);
      sectionStartTime = System.currentTimeMillis();
      if (mainJson.has(PLANNING_SLOT)) {
          Logger.writeLogToFile("planningJson has planningslot");
          final JSONArray planningSlot = mainJson.getJSONArray(PLANNING_SLOT);
          if (theWholePlanning) {
              // A full planning clears all stored slots first, outside the transaction, so they
              // are gone even if a later step fails.
              UserPlanningSlot.deleteAll(UserPlanningSlot.class);
          }

          SugarTransactionHelper.doInTansaction(new SugarTransactionHelper.Callback() {
              @Override
              public void manipulateInTransaction() {

                  // For a full planning, instruction timestamps that earlier scheme data wrote on
                  // questions, surveys and tasks are reset to null before the slots are rebuilt.
                  if (theWholePlanning) {
                      Logger.writeLogToFile("GetSchemeRequest delete all marks");
                      // Any exception while resetting is only printed, so slot creation still
                      // runs.
                      try {
                          List<Surveyquestion> questions = Surveyquestion.find(Surveyquestion.class, "instruction_timestamp IS NOT \"null\"");
                          for (Surveyquestion q : questions) {
                              Logger.writeLogToFile("GetSchemeRequest delete question mark " + q.getQuestionid() + " " + q.getInstructionTimestamp());
                              q.setInstructionTimestamp(null);
                              q.save();
                          }
                          List<Survey> surveys = Survey.find(Survey.class, "instruction_timestamp IS NOT \"null\"");
                          for (Survey survey : surveys) {
                              Logger.writeLogToFile("GetSchemeRequest delete survey mark " + survey.getSurvey_id() + " " + survey.getInstructionTimestamp());
                              survey.setInstructionTimestamp(null);
                              survey.save();
                          }
                          List<Task> tasks = Task.find(Task.class, "instruction_timestamp IS NOT \"null\"");
                          for (Task task : tasks) {
                              Logger.writeLogToFile("GetSchemeRequest delete task mark " + task.getProjecttask_id() + " " + task.getInstructionTimestamp());
                              task.setInstructionTimestamp(null);
                              task.save();
                          }
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                  }
                  slotsStartTime = System.currentTimeMillis();
                  final int len = planningSlot.length();
                  Logger.writeLogToFile("creating UserPlanningSlots");
                  for (int i = 0; i < len; i++) {
                      try {
                          // The object is not kept, so whatever it stores happens in its
                          // constructor; a bad element is logged and skipped while the loop
                          // continues.
                          UserPlanningSlot slot = new UserPlanningSlot(context, planningSlot.getJSONObject(i));
                          Logger.writeLogToFile("UserPlanningSlot: " + slot.toString());
                      } catch(JSONException e) {
                          Logger.writeLogToFile("while creating UserPlanningSlot: " + e.getMessage());
                          e.printStackTrace();
                      }
                  }
                  // len counts every element, including any that failed above.
                  Logger.writeLogToFile(String.format("%d UserPlanningSlots were written to db", len));

                  Logger.log(Logger.Type.DEBUG, TAG, "Creating " + len + " Userplanning slots took " +
                          (System.currentTimeMillis() - slotsStartTime) + " milliseconds");
              }
          });

          // multithreaded
          final List<Task> tasks = Task.listAll(Task.class);
          final List<UserPlanningSlot> slots = UserPlanningSlot.listAll(UserPlanningSlot.class);

          // The work runs on a separate thread, but it is joined right away, so parse does not
          // return until every loader and scheme request has been started.
          Thread threadParseAll = new Thread(new Runnable() {
              @Override
              public void run() {
                  for (Task task : tasks) {
                      if (TaskTypes.PICTURE.getValue().equals(task.getTasktype())) {
                          // Each task type gets its own loader, and tasks of any other type are
                          // skipped.
                          TaskPicturesLoader.loadPictures((Activity) context, task);
                      } else if (TaskTypes.SURVEY.getValue().equals(task.getTasktype())) {
                          TaskSurveyLoader.loadSurveys((Activity) context, task);
                      } else if (TaskTypes.EXPENSE.getValue().equals(task.getTasktype())) {
                          TaskExpensesLoader.loadExpenses((Activity) context, task);
                      }
                      try {
                          // A 50 ms pause follows each task; for example, 40 tasks add at least 2
                          // seconds before scheme requests begin.
                          TimeUnit.MILLISECONDS.sleep(50);
                      } catch (InterruptedException e) {
                          Logger.writeLogToFile("while parsing Tasks: " + e.getMessage());
                          e.printStackTrace();
                      }
                  }

                  // GetSchemeRequest is told the number of slots before the first getScheme call.
                  GetSchemeRequest.init(slots.size());
                  for(UserPlanningSlot slot : slots) {
                      GetSchemeRequest.getScheme(slot.getSlotid());
                      try {
                          TimeUnit.MILLISECONDS.sleep(50);
                      } catch (InterruptedException e) {
                          Logger.writeLogToFile("while parsing \u0448\u0442\u0456\u0435\u043a\u0433\u0441\u0435\u0448\u0449\u0442\u0456: " + e.getMessage());
                          e.printStackTrace();
                      }
                  }
              }
          });
          threadParseAll.start();
          try {
              // If the calling thread is interrupted, the wait is abandoned and parsing continues
              // while the worker may still be running.
              threadParseAll.join();
          } catch (InterruptedException e) {
              e.printStackTrace();
          }
      }

      Logger.log(Logger.Type.DEBUG, TAG, "Processing PLANNING_SLOT data took " +
              (System.currentTimeMillis() - sectionStartTime) + " milliseconds");
      // The timer is reset before each section, so each log line reports only that section's
      // duration.
      sectionStartTime = System.currentTimeMillis();

      if (mainJson.has(PROJECT)) {
          final JSONArray projects = mainJson.getJSONArray(PROJECT);
          for (int i = 0, len = projects.length(); i < len; i++) {
              final JSONObject tmpProject = projects.getJSONObject(i);
              // Projects, like the surveys and e-learning entries below, are constructed from JSON
              // and not kept, so any persistence happens in their constructors.
              new Project(context, tmpProject);
          }
      }

      Logger.log(Logger.Type.DEBUG, TAG, "Processing PROJECT data took " +
              (System.currentTimeMillis() - sectionStartTime) + " milliseconds");
      sectionStartTime = System.currentTimeMillis();

      if (mainJson.has(SURVEY)) {
          final JSONArray surveys = mainJson.getJSONArray(SURVEY);
          for (int i = 0, len = surveys.length(); i < len; i++) {
              final JSONObject tmpSurvey = surveys.getJSONObject(i);
              new Survey(tmpSurvey);
          }
      }

      Logger.log(Logger.Type.DEBUG, TAG, "Processing SURVEY data took " +
              (System.currentTimeMillis() - sectionStartTime) + " milliseconds");
      sectionStartTime = System.currentTimeMillis();

      if (mainJson.has(ELEARNING)) {
          final JSONArray elearnings = mainJson.getJSONArray(ELEARNING);
          for (int i = 0, len = elearnings.length(); i < len; i++) {
              final JSONObject tmpElearning = elearnings.getJSONObject(i);
              new Elearning(tmpElearning);
          }
      }

      Logger.log(Logger.Type.DEBUG, TAG, "Processing ELEARNING data took " +
              (System.currentTimeMillis() - sectionStartTime) + " milliseconds");

      // The new sync date is stored only after a full planning, and only once every section has
      // been processed.
      if (theWholePlanning && mainJson.has(NEW_SYNCDATE)) {
          PreferenceUtil.setNewSyncDate(mainJson.getString(NEW_SYNCDATE));
      }

      ((Activity)context).runOnUiThread(new Runnable() {
          @Override
          public void run() {
              // A JSONException from any section escapes parse before this point, so the listener
              // is called only when every section succeeds.
              listener.onComplete();
          }
      });
  }

  /**
   * Deletes each stored slot whose slotid matches no element's "id" in the given array; optString
   * yields an empty string when "id" is absent. Every stored slot is compared against every
   * element, and an element that cannot be read is printed and ignored.
   */
  private static void deleteUnexistingPlanningSlots(JSONArray planningSlot) {
    Iterator<UserPlanningSlot> slotsIterator = UserPlanningSlot.findAll(UserPlanningSlot.class);
    while (slotsIterator.hasNext()) {
      boolean shouldBeDeleted = true;
        UserPlanningSlot slot = slotsIterator.next();
        String slotid = slot.getSlotid();
        int len = planningSlot.length();
        for (int i=0; i<len; i++) {
            try {
                JSONObject json_data = planningSlot.getJSONObject(i);
                if (slotid.equals(json_data.optString("id"))) {
                    shouldBeDeleted = false;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (shouldBeDeleted) {
            slot.delete();
            // The slot is logged after deletion, using the values it still holds in memory.
            Logger.log(Logger.Type.INFO, PlanningParser.class.toString(), "Slot deleted:\n" + slot);
        }
    }
  }
}
