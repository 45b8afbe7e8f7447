/*
 * Asks the message/list endpoint for the user's messages and reports the outcome on the UI thread.
 * getMessages starts a MessageListThread, and run sends an authenticated GET. On 200, onSuccess
 * checks that the reply is a JSON object holding a message array before posting
 * onMessagesReceived. A 401 goes to LoginRequest.refresh. Any other status, or a thrown exception
 * including a JSON error from onSuccess, posts onError. The listener is told only that messages
 * arrived; the parsed data is not passed to it.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageListRequest {
    private static final String URL           = "message/list";
    private static final String JSON_MESSAGES = "message";



    public interface MessageListListener {
        void onMessagesReceived();

        void onError();
    }

    public static void getMessages(Activity activity, MessageListListener listener) {
        MessageListThread thread = new MessageListThread(activity, listener);
        thread.start();
    }

    private static class MessageListThread extends BoostThread {
        private MessageListListener listener;
        private Activity activity;

        public MessageListThread(Activity activity, MessageListListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Read before the try, so a failure in this call falls outside the catch below.
            final String userId = UserInfo.getUserId(activity);

            try {

                url = "https://planning.example/api/" + URL;

                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity));
                httpGet.addHeader(RequestConstants.HEADER_USERID, userId);

                method = "GET";

                HttpClient client = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());

                HttpResponse httpResponse = client.execute(httpGet);
                response = EntityUtils.toString(httpResponse.getEntity());

                statusCode = httpResponse.getStatusLine().getStatusCode();

                // Only 200 counts as success; a 204, for example, goes to onError.
                if (statusCode == 200) {
                    onSuccess(response);
                } else if (statusCode == 401){
                    // The anonymous RefreshListener routes refresh errors through this thread's
                    // onError, so they also reach the UI thread.
                    LoginRequest.refresh(activity, this, new LoginRequest.RefreshListener() {
                        @Override
                        public void onError() {
                            MessageListThread.this.onError();
                        }
                    }, new MessageListThread(activity, listener));
                } else {
                    onError();
                }
            } catch (Exception e) {
                // Covers network errors and a JSONException from onSuccess, such as a body without
                // the message key.
                onError();
                e.printStackTrace();
            }
            super.run();
        }

        /**
         * Posts listener.onError to the UI thread; used for both status failures and exceptions.
         */
        public void onError() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
        }

        private void onSuccess(String response) throws JSONException {
            JSONObject json = new JSONObject(response);
            // throws if the message array is missing
            json.getJSONArray(JSON_MESSAGES);

            // Posted only after the array check passes, so a malformed body never triggers
            // onMessagesReceived.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMessagesReceived();
                }
            });

        }
    }
}
