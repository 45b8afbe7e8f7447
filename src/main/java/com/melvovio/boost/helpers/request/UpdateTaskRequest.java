/*
 * Marks a task as completed on the server by posting its guid, its last local update time and the
 * fixed status value "completed", with token and user id headers, on a background thread. There is
 * no listener. The only response handled is 401, which hands LoginRequest.refresh a new
 * UpdateThread for the same task and no refresh listener.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.enitities.Task;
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

public final class UpdateTaskRequest {

    private static final String URL = "task/update";

    private static final String PARAMETER_GUID = "guid";
    private static final String PARAMETER_TIMESTAMP = "timestamplastlocalupdate";
    /**
     * Despite the names, these two are a form field name and its constant value, so every update
     * sends status=completed.
     */
    private static final String PARAMETER_STATUS_NAME = "status";
    private static final String PARAMETER_STATUS_VALUE = "completed";

    /**
     * Fire-and-forget: the caller learns nothing about the result.
     */
    public static void update(Activity activity, Task task) {

        new UpdateThread(activity, task).start();
    }

    private static class UpdateThread extends BoostThread {

        private Activity activity;
        private Task task;

        public UpdateThread(Activity activity, Task task) {
            super();
            this.activity = activity;
            this.task = task;
        }

        @Override
        public void run() {

            try {
                List<NameValuePair> parameters = new ArrayList<>();
                parameters.add(new BasicNameValuePair(PARAMETER_GUID,
                        task.getGuid()));
                // The timestamp is the task's string form of its last local update, read when the
                // thread runs, not when update was called.
                parameters.add(new BasicNameValuePair(PARAMETER_TIMESTAMP,
                        task.getTimestamplastlocalupdateStr()));
                parameters.add(new BasicNameValuePair(PARAMETER_STATUS_NAME,
                        PARAMETER_STATUS_VALUE));

                setRequest("https://boost.example/api/" + URL, parameters);

                HttpPost post = new HttpPost(this.url);
                post.addHeader(RequestConstants.HEADER_APITOKEN,
                        APIToken.getToken(activity));
                post.addHeader(RequestConstants.HEADER_USERID,
                        UserInfo.getUserId(activity));

                this.method = "POST";
                post.setEntity(new UrlEncodedFormEntity(parameters));
                HttpClient httpclient = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
                HttpResponse resp = httpclient.execute(post);
                response = EntityUtils.toString(resp.getEntity());

                statusCode = resp.getStatusLine().getStatusCode();

                // 200 and every other status fall through silently; the body and status stay only
                // in the inherited fields.
                if (statusCode == 401) {
                    LoginRequest.refresh(activity, this, null,
                            new UpdateThread(activity, task));
                }

            } catch (Exception exc) {
                // Failures, including a null task, are only printed.
                exc.printStackTrace();

            }

            super.run();
        }
    }
}
