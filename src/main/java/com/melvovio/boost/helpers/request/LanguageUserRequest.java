/*
 * Sends the app's current language to the user/language endpoint as a form-encoded POST on a
 * background thread. set reads the language once through Language.getBoostLanguage and passes it
 * into the thread, so a later language change does not affect a request already started. The reply
 * is stored in the BoostThread fields, and only a 401 is acted on, by going to
 * LoginRequest.refresh. No listener is notified.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.Language;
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

public final class LanguageUserRequest {
    private static final String URL   = "user/language";
    private static final String LANG = "lang";


    public static void set(Activity activity) {
        new SetUserLanguageThread(activity, Language.getBoostLanguage(activity)).start();
    }


    private static class SetUserLanguageThread extends BoostThread {
        private Activity activity;
        private String lang;

        public SetUserLanguageThread(Activity activity, String lang) {
            this.activity = activity;
            this.lang = lang;
        }

        @Override
        public void run() {
            try {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair(LANG, this.lang));
                // The url field read by the HttpPost below is not assigned anywhere else in run,
                // so the target address depends on this call.
                setRequest("https://planning.example/api/" + URL, params);

                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity));
                httpPost.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(activity));

                method = "POST";

                // The same params list feeds both setRequest and the body, so the form carries a
                // single field, lang=<value>.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
                httpPost.setEntity(entity);

                HttpClient client = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());

                HttpResponse httpResponse = client.execute(httpPost);
                response = EntityUtils.toString(httpResponse.getEntity());
                statusCode = httpResponse.getStatusLine().getStatusCode();

                // Only 401 is acted on; other statuses and exceptions end with no callback.
                if (statusCode == 401){
                    // The retry thread is built with the same language that was captured when set
                    // was called.
                    LoginRequest.refresh(activity, this, null, new SetUserLanguageThread(activity, lang));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }


    }
}
