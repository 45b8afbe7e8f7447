/*
 * Fetches the user's free marketplace slots on a background thread and hands the result to a
 * listener. getMarketplaceSlots creates a GetMarketplaceSlotsThread and starts it. Its run sends
 * an authenticated GET and passes a 200 body, with the activity and listener, to
 * MarketplaceParser. On 401 it logs the user out, and any other status or exception goes to
 * onError on the UI thread. At the end, run calls BoostThread.run so the request is timed and
 * logged.
 */
package com.melvovio.boost.helpers.request.marketplace;

import android.app.Activity;

import com.melvovio.boost.App;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.parser.MarketplaceParser;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.Language;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;
import com.melvovio.boost.ui.main.SettingsActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class GetMarketplaceSlotsRequest {

    /**
     * This file itself only calls onError; otherwise the listener is handed on to
     * MarketplaceParser.
     */
    public interface MarketPlaceListener {
        void onSuccess();
        void onError();
    }

    public static void getMarketplaceSlots(final Activity activity, MarketPlaceListener listener) {
        GetMarketplaceSlotsThread thread = new GetMarketplaceSlotsThread(activity, listener);
        thread.start();
    }

    private static class GetMarketplaceSlotsThread extends BoostThread {
        private Activity activity;
        private MarketPlaceListener listener;

        public GetMarketplaceSlotsThread(Activity activity, MarketPlaceListener listener) {
            super();
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                App app = App.getApp();

                String uid = UserInfo.getUserId(app);
                // replace swaps every "de" substring, so "de" becomes "gsw-ch" while a code such
                // as "en" passes through unchanged.
                String lang = Language.getLanguage(app).replace("de", "gsw-ch");
                // Sets the inherited url field, which BoostThread's completion log prints; the
                // user id and language are inserted into the query without encoding.
                url = "https://boost.example/api/" + String.format("marketplace/getFreeSlots?HTTP_USERID=%s&lang=%s", uid, lang);
                Logger.writeLogToFile("GetMarketplaceSlotsRequest: " + url);

                HttpGet request = new HttpGet(url);
                request.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity));
                request.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(activity));
                method = BoostThread.GET;
                HttpClient client = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
                HttpResponse httpResponse = client.execute(request);
                response = EntityUtils.toString(httpResponse.getEntity());

                statusCode = httpResponse.getStatusLine().getStatusCode();
                // On 401 the listener gets no callback at all; only the logout runs.
                if(statusCode == 200) {
                    MarketplaceParser.parse(response, activity, listener);
                } else if(statusCode == 401){
                    SettingsActivity.logout(app);
                } else {
                    Logger.writeLogToFile("GetMarketplaceSlotsRequest error: " + statusCode + " " + response);
                    onError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.writeLogToFile("GetMarketplaceSlotsRequest error: " + e.getMessage());
                onError();
            }
            // Must stay the last step: BoostThread.run triggers onComplete, which logs the method,
            // url, elapsed time and any response. Because the catch swallows every exception, this
            // also runs after failures.
            super.run();
        }

        private void onError() {
            // With no activity there is no UI thread to post to, so the error is dropped silently.
            if (activity == null)
                return;

            activity.runOnUiThread(() -> listener.onError());
        }
    }
}
