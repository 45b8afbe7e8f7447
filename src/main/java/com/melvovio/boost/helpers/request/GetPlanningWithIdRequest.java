/*
 * Downloads the planning for a single slot id and passes it to PlanningParser as a partial update.
 * The thread builds a GET from the id and the lower-cased language and sends the stored token and
 * user id. A 200 body is parsed, a 401 hands a fresh copy of the thread to LoginRequest.refresh,
 * and everything else ends in onError on the UI thread. It reuses
 * GetPlanningRequest.PlanningListener, so completion is signalled through the same listener type
 * as the full planning.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.parser.PlanningParser;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.Language;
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

public final class GetPlanningWithIdRequest {

    /**
     * %1$s takes the slot id and %2$s the language, so id 7 and "DE" give
     * userplanningslot/getwithid?slotId=7&lang=gsw-ch; the id is inserted as is, without URL
     * encoding.
     */
    private static final String URL = "userplanningslot/getwithid?slotId=%1$s&lang=%2$s";

    public static void getPlanning(Activity activity, String id, GetPlanningRequest.PlanningListener listener) {
        Logger.log(Logger.Type.DEBUG, "GetPlanningWithIdRequest", "getPlanning:id:" + id);

        new GetPlanningThread(activity, id, listener).start();
    }

    private static class GetPlanningThread extends BoostThread {
        private Activity activity;
        private String id;
        private GetPlanningRequest.PlanningListener listener;

        public GetPlanningThread(Activity activity, String id, GetPlanningRequest.PlanningListener listener) {
            super();

            this.activity = activity;
            this.id = id;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // Build the url
                url = "https://backend.example/api/" + String.format(URL, id, Language.getLanguage(activity).toLowerCase().replace("de", "gsw-ch"));

                // Perform the request
                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity));
                httpGet.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(activity));
                method = "GET";

                // Uses the client's default timeouts, not the two-minute limits set by the full
                // planning request.
                HttpClient httpClient = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
                HttpResponse httpResponse = httpClient.execute(httpGet);

                response = EntityUtils.toString(httpResponse.getEntity());
                statusCode = httpResponse.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    handleResponse(response);
                }
                else if (statusCode == 401) {
                    // A new thread with the same activity, id and listener is passed because this
                    // started thread cannot be started again.
                    LoginRequest.refresh(activity, this, new LoginRequest.RefreshListener() {
                        @Override
                        public void onError() {
                            listener.onError();
                        }
                    }, new GetPlanningThread(activity, id, listener));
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

        private void onError() {
            if (activity == null) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
        }

        private void handleResponse(String response) throws JSONException {
            // Passes false as the whole-planning flag, the same value GetPlanningRequest passes
            // when it sends last_updated.
            PlanningParser.parse(activity, false, response, listener);
        }
    }
}
