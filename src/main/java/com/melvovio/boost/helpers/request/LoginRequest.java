/*
 * Signs a user in against the user/login endpoint and stores the returned session data. login
 * starts a LoginThread, which hashes the password with MD5 over the password plus
 * RequestConstants.SALT and posts it with the email and the app version. On status 200 it parses
 * the JSON reply into APIToken and UserInfo through the private save helpers. Only after every
 * field is read and saved are the email and hash kept in Credentials and listener.onLogin posted
 * to the UI thread. refresh, which other requests call on 401, ends the session through
 * SettingsActivity.logout.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.MD5;
import com.melvovio.boost.helpers.managers.FirebaseManager;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.Credentials;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;
import com.melvovio.boost.ui.main.SettingsActivity;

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
import org.json.JSONObject;

public final class LoginRequest {
    private static final String TAG = LoginRequest.class.getSimpleName();
    private static final String URL = "user/login";

    //parameters:
    private static final String PARAMETER_EMAIL    = "email";
    private static final String PARAMETER_PASSWORD = "password";
    private static final String VERSION = "version";

    //json parse:
    private static final String JSON_APITOKEN = "apitoken";
    private static final String JSON_USERID   = "userid";
    private static final String JSON_COUNTRY  = "countrycode";
    private static final String JSON_MODE = "availabilitymode";
    private static final String JSON_TEL = "availabilitytel";
    private static final String JSON_FIRST_NAME = "firstname";
    private static final String JSON_LAST_NAME = "lastname";

    //
    // Public API:
    //

    public interface LoginListener {
        /**
         * Callbacks arrive on the UI thread, because LoginThread posts each one through
         * runOnUiThread.
         */
        void onLogin();

        /**
         * Receives a localized text for 401, or the raw response body for any other non-200
         * status.
         */
        void onError(String error);

        /**
         * Receives network or I/O failures and JSON parse failures of a 200 reply.
         */
        void onError(Exception exception);
    }


    public static void login(Activity activity, LoginListener listener, String email, String rawPassword) {
        LoginThread loginThread = new LoginThread(activity, listener, email, rawPassword);
        loginThread.start();
    }


    private static class LoginThread extends BoostThread {

        private String   email;
        private String   password;
        /**
         * The hashed password, computed in run and reused in onLogin, so the stored credential
         * matches what was sent.
         */
        private String   passSalt;
        private LoginListener listener;
        /**
         * Used for string resources, package info, preferences and the UI thread, so it must stay
         * non-null for the whole run.
         */
        private Activity activity;

        public LoginThread(Activity activity, LoginListener listener, String email, String password) {
            this.activity = activity;
            this.listener = listener;
            this.email = email;
            this.password = password;
        }

        /**
         * Maps a failed status to the text shown to the user. 401 gives the
         * login_or_password_is_wrong string, and any other code returns the body unchanged; for
         * example, status 500 with body "Server error" yields "Server error".
         */
        public String getLocalizedMessageByStatusCode(int statusCode, String response) {
            String message = response;

            switch (statusCode) {
                case 401:
                    message = activity.getString(R.string.login_or_password_is_wrong);
                    break;
            }
            return message;
        }

        @Override
        public void run() {
            // The form carries only this hash, not the raw password.
            passSalt = MD5.md5(password + RequestConstants.SALT);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair(PARAMETER_EMAIL, email));
            params.add(new BasicNameValuePair(PARAMETER_PASSWORD, passSalt));
            // getVersion returns null if the package lookup fails.
            params.add(new BasicNameValuePair(VERSION, getVersion()));

            setRequest("https://planning.example/api/" + URL, params);

            try {
                HttpPost httpPost = new HttpPost(url);
                // The form is encoded as UTF-8 so that non-ASCII characters in the email are sent
                // intact.
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                method = "POST";

                HttpClient client = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());


                HttpResponse httpResponse = client.execute(httpPost);
                response = EntityUtils.toString(httpResponse.getEntity());
                statusCode = httpResponse.getStatusLine().getStatusCode();

                // onLogin catches its own JSON errors, so this branch goes on to super.run even
                // when parsing fails.
                if (statusCode == 200) {
                    onLogin(response);
                } else {
                    String message = getLocalizedMessageByStatusCode(statusCode, response);
                    onError(message);
                }
            } catch (Exception exception) {
                // Returns early, so super.run is skipped on exceptions, unlike the non-200 branch,
                // which falls through to it.
                exception.printStackTrace();
                onError(exception);
                return;
            }

            super.run();
        }

        /**
         * Reads versionName from the PackageManager; any lookup failure is logged and null is
         * returned.
         */
        private String getVersion() {
            String result = null;
            try {
                PackageManager manager = activity.getPackageManager();
                PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
                result = info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public void onLogin(String response) {
            JSONObject jObj;
            try {
                jObj = new JSONObject(response);
                // getString throws if a key is missing. The saves run in order, so a failure
                // midway leaves the earlier values already stored.
                saveToken(activity, jObj.getString(JSON_APITOKEN));
                saveUserId(activity, jObj.getString(JSON_USERID));
                saveUserDay(activity, jObj.getString(JSON_MODE));
                saveUserTel(activity, jObj.getString(JSON_TEL));
                saveUserCountry(activity, jObj.getString(JSON_COUNTRY));
                // The stored name is the first and last name joined by one space; "X" and "Y" give
                // "X Y".
                saveUserName(activity, jObj.getString(JSON_FIRST_NAME) + " " + jObj.getString(JSON_LAST_NAME));

                // Subscribing happens only after all six fields have been saved.
                FirebaseManager.getManager().subscribe();
            } catch (JSONException e) {
                // On a parse failure the method returns before Credentials are written and before
                // onLogin is posted.
                onError(e);
                e.printStackTrace();
                return;
            }

            // Stores the email together with the hash, not the raw password.
            Credentials.setCredentials(activity, email, passSalt);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLogin();
                }
            });
        }

        /**
         * Both onError variants post to the UI thread so listeners can update views directly.
         */
        public void onError(final String error) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }

        public void onError(final Exception exception) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError(exception);
                }
            });
        }
    }

    private static void saveToken(Context context, String apitoken) {
        APIToken.saveToken(context, apitoken);

    }

    private static void saveUserId(Context context, String userId) {
        UserInfo.saveUserId(context, userId);
    }

    private static void saveUserDay(Context context, String day) {
        UserInfo.saveUserDay(context, day);
    }

    private static void saveUserTel(Context context, String tel) {
        UserInfo.saveUserTel(context, tel);
    }

    private static void saveUserCountry(Context context, String country) {
        UserInfo.saveUserCountry(context, country);
    }

    private static void saveUserName(Context context, String name) {
        UserInfo.saveUserName(context, name);
    }

    /**
     * Ends the session by calling SettingsActivity.logout on the given context; no login request
     * is sent from here.
     */
    public static void refresh(Context context, BoostThread caller, RefreshListener listener, BoostThread thread) {
        SettingsActivity.logout(context);
    }

    private static class RefreshThread extends BoostThread{
        private Context context;
        private BoostThread caller;
        private RefreshListener listener;
        private BoostThread thread;

        public RefreshThread(Context context, BoostThread caller, RefreshListener listener, BoostThread thread) {
            this.context = context;
            this.caller = caller;
            this.listener = listener;
            this.thread = thread;
        }

        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair(PARAMETER_EMAIL, Credentials.getEmail(context)));
            params.add(new BasicNameValuePair(PARAMETER_PASSWORD, Credentials.getPassSalt(context)));

            try {
                HttpPost httpPost = new HttpPost("https://planning.example/api/" + LoginRequest.URL);
                httpPost.setEntity(new UrlEncodedFormEntity(params));

                method = "POST";

                HttpClient client = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());

                HttpResponse httpResponse = client.execute(httpPost);
                response = EntityUtils.toString(httpResponse.getEntity());
                statusCode = httpResponse.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    onLogin(response);
                } else if (statusCode == 401){
                    SettingsActivity.logout(context);
                } else  {
                    if (listener!=null)listener.onError();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                if (listener!=null)listener.onError();
                return;
            }

            super.run();
        }

        private void onLogin(String response) {
            JSONObject jObj;
            try {
                jObj = new JSONObject(response);
                saveToken(context, jObj.getString(JSON_APITOKEN));
                saveUserId(context, jObj.getString(JSON_USERID));
                saveUserDay(context, jObj.getString(JSON_MODE));
                saveUserTel(context, jObj.getString(JSON_TEL));
                saveUserCountry(context, jObj.getString(JSON_COUNTRY));
                saveUserName(context, jObj.getString(JSON_FIRST_NAME) + " " + jObj.getString(JSON_LAST_NAME));
            } catch (JSONException e) {
                if (listener!=null)listener.onError();
                e.printStackTrace();
                return;
            }
            thread.start();
        }
    }

    /**
     * Error callback for the 401 path. The implementations in GetTodayPlanningRequest and
     * MessageListRequest forward it to their own error handling.
     */
    public interface RefreshListener{
        void onError();
    }
}
