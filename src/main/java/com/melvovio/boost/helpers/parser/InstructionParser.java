/*
 * Walks a nested scheme response, slot by slot and scheme by scheme, and writes instruction
 * timestamps onto stored Task, Survey and Surveyquestion rows. The whole walk runs inside one
 * Sugar transaction, and parseScheme is synchronized on the class, so two responses are never
 * applied at the same time. The three update helpers belong to the transaction callback; each one
 * finds rows by id, sets the timestamp and saves. A failure while reading pictures or questions is
 * caught and that block is left, while a JSONException anywhere else ends the rest of the walk.
 */
package com.melvovio.boost.helpers.parser;

import android.util.Log;

import com.orm.SugarTransactionHelper;
import com.melvovio.boost.helpers.enitities.Survey;
import com.melvovio.boost.helpers.enitities.Surveyquestion;
import com.melvovio.boost.helpers.enitities.Task;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstructionParser {
  public static synchronized void parseScheme(String response) {
		// Running in doInTansaction groups the many save calls made by the helpers into one
		// transaction.
		SugarTransactionHelper.doInTansaction(new SugarTransactionHelper.Callback() {
			@Override
			public void manipulateInTransaction() {
				JSONObject slots;
				try {
					slots = new JSONObject(response);
		      Log.d("parseSchemeDebug", slots.toString());
					// Keys are slot identifiers and every value must be an object; a non-object
					// value throws a JSONException that is caught at the outer level and stops all
					// remaining slots.
					Iterator<String> slotKeys = slots.keys();
	        while(slotKeys.hasNext()) {
	          String slotKey = slotKeys.next();
	          JSONObject slot = slots.getJSONObject(slotKey);
	          
	          Iterator<String> schemeKeys = slot.keys();
	          while(schemeKeys.hasNext()) {
	            String scheme_key = schemeKeys.next();
	            JSONObject scheme = slot.getJSONObject(scheme_key);

	            // Pictures
	            if(scheme.has("pictures")) {
	              // Any exception here, including a picture without a timestamp, is swallowed; the
	              // remaining pictures of this scheme are skipped, but its surveys are still
	              // processed.
	              try {
                  JSONObject pictures = scheme.getJSONObject("pictures");
                  Iterator<String> pictureKeys = pictures.keys();
                  while(pictureKeys.hasNext()) {
                    String key = pictureKeys.next();
                    JSONObject picture = pictures.getJSONObject(key);
                    String timestamp = picture.getString("timestamp");
                    updatePicture(key, timestamp);
                  }
                } catch (Exception e) {
                }
	            }
	            
	            // Surveys
	            if(scheme.has("surveys")) {
	              // Unlike the picture and question blocks, this part has no inner catch, so a
	              // survey missing "survey", "entity_id", "timestamp" or "survey_id" aborts the
	              // whole walk.
	              JSONObject surveys = scheme.getJSONObject("surveys");
	              Iterator<String> surveyKeys = surveys.keys();
	              while (surveyKeys.hasNext()) {
	                String key = surveyKeys.next();
	                JSONObject survey = surveys.getJSONObject(key);

	                JSONObject surveyObj = survey.getJSONObject("survey");
	                String entity_id = surveyObj.getString("entity_id");
	                String surveyTimestamp = surveyObj.getString("timestamp");
	                // The survey is stamped before its questions are read, so its stamp stays in
	                // place even if the question block fails.
	                updateSurvey(entity_id, surveyTimestamp);
	                
	                // Questions
	                String survey_id = surveyObj.getString("survey_id");
	                // Caught per survey, so a bad question list skips only the remaining questions
	                // of that survey.
	                try {
  	                JSONObject questions = survey.getJSONObject("questions");
  	                Iterator<String> questionKeys = questions.keys();
  	                while (questionKeys.hasNext()) {
  	                  String question_key = questionKeys.next();
  	                  JSONObject question = questions.getJSONObject(question_key);
  	                  String question_id = question.getString("entity_id");
  	                  String question_timestamp = question.getString("timestamp");
  	                  updateQuestion(survey_id, question_id, question_timestamp);
  	                }
	                } catch (Exception e) {
	                  e.printStackTrace();
	                              Log.d("parseScheme", e.getMessage());
	                }
	              }
	            }
	          }
	        }
				} catch (JSONException e) {
					e.printStackTrace();
		      Log.d("parseScheme", "error");
				}
			}

      // Stamps every question row matching both ids; when nothing matches, nothing is written.
      private void updateQuestion(String survey_id, String question_id, String timestamp) {
        Log.d("parseSchemeDebug", "add question: " + question_id + ": " + timestamp);
        List<Surveyquestion> questions = Surveyquestion.find(Surveyquestion.class, "surveyid = ? AND questionid = ?", survey_id, question_id);
        
        Iterator<Surveyquestion> iter = questions.iterator();
        while (iter.hasNext()) {
          Surveyquestion question = iter.next();
          question.setInstructionTimestamp(timestamp);
          question.save();
        }
      }

      private void updateSurvey(String entity_id, String timestamp) {
        // getString returns the text "null" for a JSON null, so a survey without an entity id is
        // skipped here.
        if(entity_id.equals("null")) return;

        Log.d("parseSchemeDebug", "add survey: " + entity_id + ": " + timestamp);
        List<Survey> surveys = Survey.find(Survey.class, "surveyid = ?", entity_id);        
        
        Iterator<Survey> iter = surveys.iterator();
        while (iter.hasNext()) {
          Survey survey = iter.next();
          survey.setInstructionTimestamp(timestamp);
          survey.save();
        }
      }

      // A picture key is treated as a task id, so each matching Task row receives the timestamp.
      private void updatePicture(String picture_id, String timestamp) {
        Log.d("parseSchemeDebug", "add picture: " + picture_id + ": " + timestamp);
        List<Task> tasks = Task.find(Task.class, "taskid = ?", picture_id);
        Iterator<Task> iter = tasks.iterator();
        while (iter.hasNext()) {
          Task task = iter.next();
          task.setInstructionTimestamp(timestamp);
          task.save();
        }
      }
		});
  }
}
