/*
 * Downloads the user's planning, either in full or only the changes since the last sync, and hands
 * the body to PlanningParser. GetPlanningThread chooses the mode on each run. With firstLaunch
 * set, or when no sync date is stored, it asks for everything; otherwise it adds last_updated and
 * marks the response as partial. The request logs its address, user id and status, uses two-minute
 * timeouts, and on a 401 passes a fresh copy of itself to LoginRequest.refresh. Success is
 * reported by the parser through the listener; this class reports only errors.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.PreferenceUtil;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public final class GetPlanningRequest {
    private static final String URL = "userplanningslot/get?lang=%1$s";

    /**
     * downloadWholePlanning becomes the thread's firstLaunch flag, and true always requests the
     * full planning.
     */
    public static void getPlanning(Activity activity, PlanningListener listener, boolean downloadWholePlanning) {
        new GetPlanningThread(activity, listener, downloadWholePlanning).start();
    }

    private static class GetPlanningThread extends BoostThread {
        private Activity activity;
        private PlanningListener listener;
        /**
         * Reset at the start of each run and passed to the parser, so it says whether the body
         * holds the full planning or a partial update.
         */
        private boolean wholePlanning;
        private boolean firstLaunch;

        public GetPlanningThread(Activity activity, PlanningListener listener, boolean firstLaunch) {
            super();

            this.activity = activity;
            this.listener = listener;
            this.firstLaunch = firstLaunch;
        }

        @Override
        public void run() {
            try {
                wholePlanning = true;

                // replace swaps every "de" in the language code for "gsw-ch", so "de" yields
                // userplanningslot/get?lang=gsw-ch; the code is not lower-cased first.
                url = "https://backend.example/api/" + String.format(URL, Language.getLanguage(activity).replace("de","gsw-ch"));

                if (!firstLaunch) {
                    String lastUpdated = PreferenceUtil.getNewSyncDate();

                    // An empty stored date falls back to the full download, with wholePlanning
                    // still true.
                    if (!lastUpdated.isEmpty()) {
                        // Only spaces are escaped, so a stored value "a b" is sent as
                        // last_updated=a%20b.
                        url += "&last_updated=" + lastUpdated.replace(" ", "%20");
                        wholePlanning = false;
                    }
                }

                Logger.writeLogToFile("getPlanning url: " + url);
                Logger.writeLogToFile("getPlanning UserId: " + UserInfo.getUserId(activity));

                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity));
                httpGet.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(activity));
                method = "GET";

                HttpParams httpParameters = new BasicHttpParams();
                // 2 * 60 * 1000 = 120000 ms, so connecting and waiting for data may each take up
                // to two minutes.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 2 * 60 * 1000);
                HttpConnectionParams.setSoTimeout(httpParameters, 2 * 60 * 1000);
                HttpClient httpClient = BoostSSLSocketFactory.sslClient(new DefaultHttpClient(httpParameters));

                HttpResponse httpResponse = httpClient.execute(httpGet);

                response = EntityUtils.toString(httpResponse.getEntity());
                statusCode = httpResponse.getStatusLine().getStatusCode();

                Logger.writeLogToFile("getPlanning statusCode: " + statusCode);

                if (statusCode == 200) {
                    handleResponse(response);
                }
                else if (statusCode == 401) {
                    LoginRequest.refresh(activity, this, new LoginRequest.RefreshListener() {
                        @Override
                        public void onError() {
                            listener.onError();
                        }
                    }, new GetPlanningThread(activity, listener, firstLaunch));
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
            // The listener is handed to the parser, which is the only place onComplete can be
            // reached from, since this class never calls it.
            PlanningParser.parse(activity, wholePlanning, response, listener);
        }
    }

    public interface PlanningListener {
        void onComplete();
        void onError();
    }
}
