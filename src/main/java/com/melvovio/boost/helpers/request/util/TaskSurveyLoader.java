/*
 * Starts the survey request for a task and only logs the result: a debug entry on success and an
 * error entry on failure. Both entries are tagged TaskSurveyLoader.
 */
package com.melvovio.boost.helpers.request.util;

import android.app.Activity;

import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.request.GetSurveyRequest;

public final class TaskSurveyLoader {

    private static final String TAG = "TaskSurveyLoader";

    public static void loadSurveys(Activity activity, Task task){
        GetSurveyRequest.getSurvey(activity, task, new GetSurveyRequest.GetSurveyListener() {
            @Override
            public void onSuccess() {
                Logger.log(Logger.Type.DEBUG, TAG, "loadSurveys success");
            }

            @Override
            public void onError() {
                Logger.log(Logger.Type.ERROR, TAG, "loadSurveys error");
            }
        });
    }
}
