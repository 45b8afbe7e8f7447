/*
 * Fetches the survey submission of one task and stores it through SurveyParser. GetSurveyThread
 * posts the task's survey id and task id to the v2 API, with the stored token and user id as
 * headers. A 200 body is parsed and then success is reported; parse failures, other statuses and
 * exceptions report an error, and both callbacks run on the UI thread. A 401 passes a fresh copy
 * of the thread to LoginRequest.refresh.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.parser.SurveyParser;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public final class GetSurveyRequest {
    /**
     * Resolved against the v2 base path, unlike the expenses, picture list and planning requests.
     */
    private static final String URL = "survey/submition";
    private static final String PARAMETER_SURVEY_ID = "surveyid";
    private static final String PARAMETER_TASK_ID = "taskid";

    public static void getSurvey(Activity activity, Task task, GetSurveyListener listener) {
        new GetSurveyThread(activity, task, listener).start();
    }

    private static class GetSurveyThread extends BoostThread {
        private Activity activity;
        private Task task;
        private GetSurveyListener listener;

        public GetSurveyThread(Activity activity, Task task, GetSurveyListener listener) {
            super();

            this.activity = activity;
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Two form fields are sent, so a task with survey 3 and id 42 posts
                // surveyid=3&taskid=42.
                nameValuePairs.add(new BasicNameValuePair(PARAMETER_SURVEY_ID, task.getSurvey_id()));
                nameValuePairs.add(new BasicNameValuePair(PARAMETER_TASK_ID, task.getTaskid()));

                setRequest("https://backend.example/api/v2/" + URL, nameValuePairs);

                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity));
                httpPost.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(activity));
                method = "POST";
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpClient httpClient = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
                HttpResponse httpResponse = httpClient.execute(httpPost);

                response = EntityUtils.toString(httpResponse.getEntity());
                statusCode = httpResponse.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    handleResponse(response);
                }
                else if (statusCode == 401) {
                    // A new thread with the same activity, task and listener is passed because
                    // this started thread cannot be started again.
                    LoginRequest.refresh(activity, this, new LoginRequest.RefreshListener() {
                        @Override
                        public void onError() {
                            listener.onError();
                        }
                    }, new GetSurveyThread(activity, task, listener));
                }
                else {
                    onError();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                onError();
            }

            super.run();
        }

        /**
         * JSON errors are printed and reported through onError.
         */
        private void handleResponse(String response) {
            try {
                // Parsing runs on the worker thread, and success is posted only after it returns
                // without a JSONException.
                SurveyParser.parse(activity, response);
                onSuccess();
            } catch (JSONException e) {
                e.printStackTrace();
                onError();
            }
        }

        private void onSuccess() {
            // activity is a strong reference here, so this returns early only when null was passed
            // to the constructor.
            if (activity == null) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }

        private void onError() {
            if (activity == null) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
        }
    }

    /**
     * Both callbacks arrive on the UI thread and carry no data, so the survey must be read from
     * wherever SurveyParser stored it.
     */
    public interface GetSurveyListener {
        void onSuccess();
        void onError();
    }

}
