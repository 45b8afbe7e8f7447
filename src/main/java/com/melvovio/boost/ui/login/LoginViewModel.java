/*
 * Login logic for the login screen. getEmails suggests addresses from device accounts, and isAuth
 * treats any stored API token as logged in. login sends the email with a salted MD5 of the
 * password; on success it stores token, user details and credentials, subscribes to FCM, fires the
 * language update and reports through CallbackLogin. Retrofit's enqueue delivers the replies
 * asynchronously.
 */
package com.melvovio.boost.ui.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import androidx.lifecycle.ViewModel;

import com.melvovio.boost.App;
import com.melvovio.boost.R;
import com.melvovio.boost.api.APIManager;
import com.melvovio.boost.api.models.responce.LoginResponce;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.MD5;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.managers.FirebaseManager;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.Credentials;
import com.melvovio.boost.helpers.preferences.Language;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.RequestConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginViewModel extends ViewModel {

    /**
     * login reports through onLogin on success or through onError with a message that may be
     * localized or raw.
     */
    interface CallbackLogin {
        void onLogin();

        void onError(String message);
    }

    /**
     * Keeps only account names that match the email pattern, skipping repeats and keeping
     * first-seen order. The list is empty when no account qualifies.
     */
    List<String> getEmails() {
        List<String> emailList = new ArrayList<>();

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(App.getApp()).getAccounts();
        for (Account account : accounts) {
            if (!emailPattern.matcher(account.name).matches()) continue;
            if (emailList.contains(account.name)) continue;
            emailList.add(account.name);
        }
        return emailList;
    }

    void login(String email, String password, CallbackLogin callback) {
        Logger.writeLogToFile("LoginViewModel: login: " + email);

        // The salt is appended before hashing, and this same hash is later stored as the saved
        // credential.
        String passSalt = MD5.md5(password + RequestConstants.SALT);
        APIManager.getManager()
                .getServerAPI()
                .login(email, passSalt, getVersion())
                .enqueue(new Callback<LoginResponce>() {
                    @Override
                    public void onResponse(Call<LoginResponce> call, Response<LoginResponce> response) {
                        LoginResponce responceData = response.body();

                        // Only HTTP 200 with a parsed body counts as success; any other code, or a
                        // null body, goes to the error branch.
                        if (response.code() == 200 && responceData != null) {
                            App app = App.getApp();
                            APIToken.saveToken(app, responceData.apitoken);
                            UserInfo.saveUserId(app, responceData.userid);
                            UserInfo.saveUserDay(app, responceData.availabilitymode);
                            UserInfo.saveUserTel(app, responceData.availabilitytel);
                            UserInfo.saveUserCountry(app, responceData.countrycode);
                            UserInfo.saveUserName(app, responceData.firstname + " " + responceData.lastname);
                            UserInfo.saveLogin(app, email);
                            // Chat is enabled only when the server sends exactly 1.
                            PreferenceUtil.setShowChat(responceData.showChat == 1);
                            FirebaseManager.getManager().subscribe();//** FCM subscribe to listen notifications
                            Credentials.setCredentials(app, email, passSalt);
                            // lang() reads the token and user id back from preferences, so it must
                            // run after they are saved above.
                            lang();
                            Logger.writeLogToFile("LoginViewModel: login: onLogin");
                            callback.onLogin();
                        } else {
                            // A 401 becomes the localized wrong-credentials text, and any other
                            // code passes on the HTTP reason phrase.
                            String message = getLocalizedMessageByStatusCode(response.code(), response.message());
                            Logger.writeLogToFile("LoginViewModel: login: onError " + message);
                            callback.onError(message);
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponce> call, Throwable t) {
                        // Network or parsing failures land here, and the message forwarded may be
                        // null.
                        String message = t.getMessage();
                        Logger.writeLogToFile("LoginViewModel: login: onError " + message);
                        callback.onError(message);
                    }
                });
    }

    /**
     * Any non-null stored token counts; it is not checked with the server. Each call also
     * subscribes to FCM as a side effect.
     */
    boolean isAuth() {
        String token = APIToken.getToken(App.getApp());
        boolean isAuth = token != null;
        if (isAuth) {
            FirebaseManager.getManager().subscribe();//** FCM subscribe to listen notifications
            Logger.writeLogToFile("LoginViewModel: login with existing api token");
        }
        return isAuth;
    }

    /**
     * Fire-and-forget language update: the result is only logged and does not affect the login
     * outcome.
     */
    private void lang() {
        App app = App.getApp();
        APIManager.getManager()
                .getServerAPI()
                .language(APIToken.getToken(app), UserInfo.getUserId(app), Language.getBoostLanguage(app))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Logger.writeLogToFile("LoginViewModel: lang: onResponse: " +  response.code() + "; " + response.message() + "; " + response.body());

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.writeLogToFile("LoginViewModel: lang: onFailure " + t.getMessage());
                    }
                });
    }

    private String getLocalizedMessageByStatusCode(int statusCode, String message) {
        if (statusCode == 401) {
            return App.getApp().getString(R.string.login_or_password_is_wrong);
        }
        return message;
    }

    /**
     * Returns the installed versionName, or null if the lookup throws.
     */
    private String getVersion() {
        try {
            return App.getApp().getPackageManager().getPackageInfo(App.getApp().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
