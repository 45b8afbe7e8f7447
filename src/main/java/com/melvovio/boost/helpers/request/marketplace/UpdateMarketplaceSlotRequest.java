/*
 * Applies for, or cancels, one marketplace slot on a background thread. updateMarketplace starts
 * an UpdateMarketplaceSlotThread, whose run POSTs the action for slotId and reads the body of a
 * 200 reply. "OK" updates the local applied status through MarketPlaceSlot and reports success,
 * "filled" reports a slot-unavailable message, and anything else reports a generic error. A 401
 * logs the user out; other statuses and exceptions go through onError. Every listener call is
 * posted to the activity's UI thread.
 */
package com.melvovio.boost.helpers.request.marketplace;

import android.app.Activity;
import android.util.Log;

import com.melvovio.boost.App;
import com.melvovio.boost.R;
import com.melvovio.boost.helpers.enitities.marketplace.MarketPlaceSlot;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;
import com.melvovio.boost.ui.main.SettingsActivity;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class UpdateMarketplaceSlotRequest {

    /**
     * onError receives a localized message taken from string resources, ready to show to the user.
     */
    public interface MarketPlaceListener {
        void onSuccess();
        void onError(String message);
    }

    public static void updateMarketplace(final Activity activity, MarketPlaceListener listener, int slotId, boolean isApply) {
        UpdateMarketplaceSlotThread thread = new UpdateMarketplaceSlotThread(activity, listener, slotId, isApply);
        thread.start();
    }

    private static class UpdateMarketplaceSlotThread extends BoostThread {
        private Activity activity;
        private MarketPlaceListener listener;
        private int slotId;
        /**
         * true sends action=apply and false sends action=cancel; the same flag is also passed to
         * updateAppliedStatus on success.
         */
        boolean isApply;

        public UpdateMarketplaceSlotThread(Activity activity, MarketPlaceListener listener, int slotId, boolean isApply) {
            super();
            this.activity = activity;
            this.listener = listener;
            this.slotId = slotId;
            this.isApply = isApply;
        }

        @Override
        public void run() {
            try {
                App app = App.getApp();

                String uid = UserInfo.getUserId(app);
                String action = isApply ? "apply" : "cancel";
                // Locale.ENGLISH keeps the %d slot id in ASCII digits whatever the device locale
                // is. For example, slotId 42 with isApply false yields
                // "...slotId=42&action=cancel".
                String query = String.format(
                        Locale.ENGLISH, "marketplace/application?HTTP_USERID=%s&slotId=%d&action=%s",
                        uid, slotId, action);
                url = "https://boost.example/api/" + query;

                // All parameters travel in the query string; no entity is set on this POST.
                HttpPost request = new HttpPost(url);
                request.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity));
                request.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(activity));
                method = BoostThread.POST;
                HttpClient client = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
                HttpResponse httpResponse = client.execute(request);
                response = EntityUtils.toString(httpResponse.getEntity());

                statusCode = httpResponse.getStatusLine().getStatusCode();
                if(statusCode == 200) {
                    // The server answers with a quoted string literal
                    if(response.equalsIgnoreCase("\"OK\"")) {
                        // Runs on this worker thread, before the success callback is queued for
                        // the UI thread.
                        MarketPlaceSlot.updateAppliedStatus(slotId, isApply);
                        activity.runOnUiThread(() -> listener.onSuccess());
                    } else if(response.equalsIgnoreCase("\"filled\"")) {
                        activity.runOnUiThread(() -> listener.onError(App.getApp().getString(R.string.slot_temporary_unavailable)));
                    } else {
                        onError();
                    }
                } else if(statusCode == 401){
                    // On 401 no listener callback is made.
                    SettingsActivity.logout(app);
                }else {
                    onError();
                    Log.d("marketplace_debug", "error: " + httpResponse.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                onError();
                Log.d("marketplace_debug", "error: " + e.getMessage());
            }
            // Kept last so that onComplete logs this request after every path, including the
            // caught exceptions.
            super.run();
        }

        private void onError() {
            // Without an activity the error callback is skipped entirely.
            if (activity == null)
                return;

            activity.runOnUiThread(() -> listener.onError(App.getApp().getString(R.string.completing_task_error)));
        }
    }
}
