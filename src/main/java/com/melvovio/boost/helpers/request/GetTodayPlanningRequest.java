/*
 * Fetches the user's planning slots from the planning API on a background thread and hands the
 * reply to PlanningParser. getPlanning starts a GetPlanningThread, whose run builds the URL from
 * the app language and, after the first launch, from the stored sync date. The sync date decides
 * whether a full or an incremental planning is requested. That choice is kept in wholePlanning so
 * the parser receives it with the body. Status 200 goes to the parser, 401 goes to
 * LoginRequest.refresh, and any other status or exception goes to onError, which posts
 * listener.onError to the UI thread.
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public final class GetTodayPlanningRequest {
    private static final String URL = "userplanningslot/getSlots?lang=%1$s";

    public static void getPlanning(Activity activity, GetPlanningRequest.PlanningListener listener, boolean firstLaunch) {
        GetPlanningThread thread = new GetPlanningThread(activity, listener, firstLaunch);
        thread.start();
    }

    private static class GetPlanningThread extends BoostThread {
        private boolean firstLaunch;
        private Activity activity;
        /**
         * Set in run and read by handleResponse, so it must be assigned before the response is
         * parsed.
         */
        private boolean wholePlanning;
        private GetPlanningRequest.PlanningListener listener;

        public GetPlanningThread(Activity activity, GetPlanningRequest.PlanningListener listener, boolean firstLaunch) {
            this.activity = activity;
            this.listener = listener;
            this.firstLaunch = firstLaunch;
        }

        @Override
        public void run() {


            try {
                String lang = Language.getLanguage(activity);

                // Defaults to a full download; only the incremental branch below clears it.
                wholePlanning = true;

                // Swaps "de" for "gsw-ch" before formatting, so a language of "de" gives a path
                // ending in getSlots?lang=gsw-ch.
                url = "https://planning.example/api/" + String.format(URL, lang.replace("de",
                        "gsw-ch"));
                // A first launch always fetches everything; later launches use the stored sync
                // date if there is one.
                if (!firstLaunch) {
                    String lastUpdated = PreferenceUtil.getNewSyncDate();

                    // An empty sync date means no earlier sync was recorded, so the request stays
                    // a full download.
                    if (!lastUpdated.isEmpty()){
                        // Spaces are percent-encoded by hand because the value is appended to the
                        // URL as is, so "a b" becomes "a%20b". Clearing wholePlanning tells the
                        // parser that the reply is a partial set.
                        url = url + "&last_updated=" + lastUpdated.replace(" ", "%20");
                        wholePlanning = false;
                    }
                }

                Logger.writeLogToFile("getPlanning url: " + url);
                Logger.writeLogToFile("getPlanning UserId: " + UserInfo.getUserId(activity));

                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity));
                httpGet.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(activity));

                method = "GET";

                HttpClient client = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());

                HttpResponse httpResponse = client.execute(httpGet);

                // The body is read before the status check, so response holds it on every path,
                // including errors.
                response = EntityUtils.toString(httpResponse.getEntity());

                statusCode = httpResponse.getStatusLine().getStatusCode();

                Logger.writeLogToFile("getPlanning statusCode: " + statusCode);

                if (statusCode == 200){
                    handleResponse(response);
                } else if (statusCode == 401){
                    // Expired or rejected token: the thread delegates to LoginRequest.refresh,
                    // which as shown ends the session through SettingsActivity.logout.
                    LoginRequest.refresh(activity, this, new LoginRequest.RefreshListener() {
                        @Override
                        public void onError() {
                            listener.onError();
                        }
                    }, new GetPlanningThread(activity, listener, firstLaunch));
                } else {
                    onError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onError();
            }
            super.run();
        }

        private void onError() {
            // With no activity there is no UI thread to post to, so the error is dropped.
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
        }

        private void handleResponse(String response) throws JSONException {
            PlanningParser.parse(activity, wholePlanning, response, listener);
        }
    }
}
