/*
 * Stores survey submissions and their answers from a JSON array whose elements each hold a
 * "submition" object and an "answers" array. A submission whose guid already exists is skipped
 * together with all of its answers. An answer whose value ends in an image extension is
 * downloaded, and its value is replaced with the base64 image and saved again.
 */
package com.melvovio.boost.helpers.parser;

import android.app.Activity;

import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.enitities.Surveyquestionanswer;
import com.melvovio.boost.helpers.enitities.Surveysubmission;
import com.melvovio.boost.helpers.request.GetPictureRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyParser {
  private static final String ANSWERS = "answers";
  private static final String SUBMITION = "submition";

  public static void parse(final Activity activity, final String surveyResults) throws JSONException {
      // Null input, or text without any "{" such as "[]", ends without parsing anything.
      if (surveyResults != null && surveyResults.contains("{")) {
          JSONArray answersJson = new JSONArray(surveyResults);

          for (int i = 0; i < answersJson.length(); i++) {
            JSONObject answer = answersJson.getJSONObject(i);
            JSONObject submition = answer.getJSONObject(SUBMITION);
            // The submission is built from JSON before the existence check, and submissionExists
            // is then called on that instance with its own guid.
            final Surveysubmission submissionObject = new Surveysubmission(submition);


            if (!submissionObject.submissionExists(submissionObject.getGuid())) {
            
            // The submission is saved before its answers are built, and each answer is given this
            // object.
            submissionObject.save();
            JSONArray answers = answer.getJSONArray(ANSWERS);

            for(int j = 0; j < answers.length(); j++) {
                Logger.log(Logger.Type.DEBUG, "SurveyParser:Answer", answers.getJSONObject(j).toString());

                // The constructor saves the answer; an image answer is saved again with the path of
                // its downloaded file.
                final Surveyquestionanswer answerEntity = new Surveyquestionanswer(answers.getJSONObject(j), submissionObject);

                // If an image
                if (isImageUrlPart(answerEntity.getValue())) {
                    // The answer's current value is used as the picture path; on error the answer
                    // keeps that original value.
                    GetPictureRequest.getPicture(activity, answerEntity.getValue(), true, new GetPictureRequest.GetPictureListener() {
                        @Override
                        public void onSuccess(String base64Image) {
                            answerEntity.setValue(base64Image);
                            answerEntity.save();
                        }

                        @Override
                        public void onError() {}
                    });
                }
              }
            }
          }
      }
  }

  /**
   * The check is case-insensitive and tests only the suffix: "IMG_01.JPG" and "shot.png" match,
   * "file.gif" does not, and a value ending in "jpg" counts even without a dot.
   */
  private static boolean isImageUrlPart(String value) {
      return value.toLowerCase().endsWith("jpg") || value.toLowerCase().endsWith("jpeg")
              || value.toLowerCase().endsWith("png");
  }
}
