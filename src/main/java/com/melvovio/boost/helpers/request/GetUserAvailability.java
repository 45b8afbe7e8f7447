/*
 * Downloads the user's availability records and turns each JSON entry into a Useravailability,
 * whose constructor does the work. get starts the thread, and run sends an authenticated GET. A
 * 200 body is parsed and a 401 goes to LoginRequest.refresh. Whatever the outcome, run then posts
 * listener.onComplete to the UI thread. There is no error callback, so completion does not mean
 * success.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.enitities.Useravailability;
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
import org.json.JSONArray;
import org.json.JSONObject;

public final class GetUserAvailability {
    private static final String URL = "useravailability/get";

    /**
     * Key of the array in the response object, as in {"useravailability": [ ... ]}.
     */
    private static final String JSON_ARRAY = "useravailability";

    public static void get(Activity act, GetListener listener) {
        GetUserAvailabilityThread thread = new GetUserAvailabilityThread(act, listener);
        thread.start();
    }

    private static class GetUserAvailabilityThread extends BoostThread {
        private Activity act;
        private GetListener listener;

        public GetUserAvailabilityThread(Activity act, GetListener listener) {
            this.act = act;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                url = "https://planning.example/api/" + URL;
                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(act));
                httpGet.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(act));

                method = "GET";

                HttpClient client = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());

                HttpResponse httpResponse = client.execute(httpGet);
                response = EntityUtils.toString(httpResponse.getEntity());
                statusCode = httpResponse.getStatusLine().getStatusCode();

                // Other statuses fall through silently; only onComplete below reports back.
                if (statusCode == 200){
                    handleResponse(response);
                } else if (statusCode == 401){
                    LoginRequest.refresh(act, this, null, new GetUserAvailabilityThread(act, listener));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after success, 401, other statuses and caught exceptions alike, because the
            // try block catches every Exception.
            onComplete();
            super.run();
        }

        private void handleResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                // A missing key throws here and the catch below swallows it, so nothing is built
                // but onComplete still fires.
                JSONArray array = json.getJSONArray(JSON_ARRAY);

                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jObj = array.getJSONObject(i);
                    // constructed only for its side effects
                    new Useravailability(jObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onComplete(){
            // Posts to the UI thread so the listener can update views directly.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null listener is allowed; the posted runnable then does nothing.
                    if (listener!=null)
                        listener.onComplete();
                }
            });
        }
    }

    public interface GetListener{
        void onComplete();
    }
}
