/*
 * Fetches the expenses of one task on a background thread and reports the outcome to a listener on
 * the UI thread. getExpenses starts a GetExpensesThread, which posts the task id as a form field
 * with the stored API token and user id as headers, then hands a 200 body to ExpensesParser. A 401
 * hands the work to LoginRequest.refresh together with a fresh copy of the thread. Other statuses,
 * exceptions and parse failures end in onError. The activity is held weakly, so once it is
 * collected the request and the callbacks are skipped.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.parser.ExpensesParser;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;

import java.lang.ref.WeakReference;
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

public final class GetExpensesRequest {
    private static final String URL = "expense/get";
    private static final String PARAMETER_TASK_ID = "task_id";

    public static void getExpenses(Activity activity, Task task, GetExpensesListener listener) {
        new GetExpensesThread(activity, task, listener).start();
    }

    private static class GetExpensesThread extends BoostThread {
        /**
         * Held weakly so a pending request does not keep a finished activity alive; every use goes
         * through get(), which returns null once the activity is collected.
         */
        private WeakReference<Activity> activity;
        private Task task;
        private GetExpensesListener listener;

        public GetExpensesThread(Activity activity, Task task, GetExpensesListener listener) {
            super();

            this.activity = new WeakReference<Activity>(activity);
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Skips the request once the activity is collected, but super.run() below still runs.
            if (activity.get() != null) {
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The task id is sent under the form key task_id, so a task with id 42 is
                    // posted as task_id=42.
                    nameValuePairs.add(new BasicNameValuePair(PARAMETER_TASK_ID, task.getTaskid()));

                    setRequest("https://backend.example/api/" + URL, nameValuePairs);

                    // url, method, response and statusCode are not declared in this class and come
                    // from BoostThread; url is read here only after setRequest has been called.
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity.get()));
                    httpPost.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(activity.get()));
                    method = "POST";
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // A new client is built for every request and wrapped by
                    // BoostSSLSocketFactory.sslClient before it is used.
                    HttpClient httpClient = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    // The body is read before the status is checked, so response also holds the
                    // body of a failed request.
                    response = EntityUtils.toString(httpResponse.getEntity());
                    statusCode = httpResponse.getStatusLine().getStatusCode();


                    if (statusCode == 200) {
                        handleResponse(response);
                    }
                    else if (statusCode == 401) {
                        // A Thread can only be started once, so a new GetExpensesThread with the
                        // same activity, task and listener is handed over instead of this one. The
                        // refresh failure callback calls listener.onError directly, not through
                        // onError(), so it skips the null-activity check and runs on whatever
                        // thread LoginRequest calls it from.
                        LoginRequest.refresh(activity.get(), this, new LoginRequest.RefreshListener() {
                            @Override
                            public void onError() {
                                listener.onError();
                            }
                        }, new GetExpensesThread(activity.get(), task, listener));
                    }
                    else {
                        onError();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    onError();
                }
            }

            // Reached on every path, including the 401 hand-off and after an exception.
            super.run();
        }

        /**
         * JSON errors are logged here and reported through onError.
         */
        private void handleResponse(String response) {
            try {
                // Parsing runs on this worker thread; only the listener calls are moved to the UI
                // thread.
                ExpensesParser.parseExpenses(activity.get(), response);
                // Reached only when the parser returns without a JSONException; other runtime
                // exceptions propagate to the catch in run() and are reported as errors.
                onSuccess();
            } catch (JSONException e) {
                Logger.exception("GetExpensesRequest.handleResponse", e.getMessage());
                onError();
            }
        }

        private void onSuccess() {
            // Same guard as onError(): no callback once the activity is collected.
            Activity activity = this.activity.get();
            if (activity == null) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }

        private void onError() {
            // Same guard as run(): no callback once the activity is collected.
            Activity activity = this.activity.get();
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
     * Both callbacks arrive on the UI thread and carry no data, so the expenses must be read from
     * wherever ExpensesParser stored them.
     */
    public interface GetExpensesListener {
        void onSuccess();
        void onError();
    }
}
