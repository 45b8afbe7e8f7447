/*
 * Drives the app's start and login screens under Robolectric against the replacement backend. Each
 * test begins from the seed state that Host.prepare resets, and it may edit that shared state
 * under its lock to choose a case. It then builds an activity and runs the main looper through
 * Host until a dialog or a started activity shows up. After each test, finish lets background work
 * end and closes the last dialog.
 */
package com.melvovio.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import com.melvovio.boost.helpers.MD5;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.Credentials;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.host.Host;
import com.melvovio.boost.ui.login.LoginActivity;
import com.melvovio.boost.ui.main.MainActivity;
import com.melvovio.boost.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import backend.State;

/**
 * The start and the account: J1 (the splash posts the app version and either asks for an update or
 * opens the login screen after two seconds, also when the server fails), J2 (log in) and J3 (a stored
 * token skips the login screen).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    /**
     * The Robolectric application, read through the preference helpers to check what a login
     * stored.
     */
    private Application app;

    @Before
    public void setUp() {
        // Must run before any activity is built: it starts and resets the backend, grants
        // permissions and clears dialog and FileProvider caches.
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void finish() {
        // Runs before the dismiss, so that the posts of background requests land while this test's
        // application stands, including any dialog they open.
        Host.finish();
        // DialogHelper keeps its last dialog and drops new messages while it shows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The first seed user, the account the login tests sign in as; it lives in the shared server
     * state, so writes to it are made under that state's lock.
     */
    private static State.User demo() {
        return BackendServer.state().users.get(0);
    }

    @Test
    public void splashAsksForTheUpdateWhenTheServerMinimumIsAbove2_1_97() {
        // The backend answers on other threads, so the state is changed under its monitor.
        synchronized (BackendServer.state()) {
            // One step above the app's version 2.1.97, the version the report below carries, so
            // the splash must ask for the update.
            BackendServer.state().minVersion = "2.1.98";
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The dialog opens only after the version answer arrives from another thread, so the
        // looper runs until it exists.
        Host.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Warning", shadowOf(dialog).getTitle().toString());
        assertEquals("A new version of the app is required. Please download it.", shadowOf(dialog).getMessage().toString());
        assertEquals("2.1.97", BackendServer.state().versionReports.get(0).get("appversion"));
        assertEquals("android", BackendServer.state().versionReports.get(0).get("os"));

        // The positive button opens the update URL and finishes the splash; idle runs what the
        // click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(BackendServer.state().updateURL, view.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensTheLoginScreenTwoSecondsAfterTheStart() {
        long realStart = System.currentTimeMillis();
        long looperStart = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The seed's minimum (2.1.0) is below the app's version: the login screen follows, once the
        // splash has shown for two seconds (the wait for the answer counts in real time, the rest
        // on the main looper's clock).
        Intent next = Host.nextStarted(splash);
        // Sums both clocks, for example 300 ms of real wait plus 1800 ms of looper time gives 2100
        // ms, which passes.
        long shown = System.currentTimeMillis() - realStart + SystemClock.uptimeMillis() - looperStart;
        assertTrue("shown for " + shown + " ms", shown >= 2000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // No dialog, because the seed minimum is below the app's version.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(Host.texts(login).contains("Login"));
        assertTrue(Host.texts(login).contains("2.1.97"));
    }

    @Test
    public void splashOpensTheLoginScreenWhenTheServerFails() {
        synchronized (BackendServer.state()) {
            // A state the version route cannot write its report to: the server answers 500.
            BackendServer.state().versionReports = null;
            // This minimum would demand an update if an answer came; with the failed request the
            // login screen still follows and no dialog opens.
            BackendServer.state().minVersion = "9.0";
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = Host.nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginWithTheRightPasswordOpensTheMainScreenAndStoresTheToken() {
        synchronized (BackendServer.state()) {
            // Clearing the language lets the final wait see the language call that the login
            // sends.
            demo().lang = null;
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("demo@boost.example");
        ((EditText) login.findViewById(R.id.password)).setText("boost123");
        login.findViewById(R.id.ll_login).performClick();

        Intent next = Host.nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Token, id, name and country come from the backend's login answer for the demo user.
        assertEquals("token-demo-17", APIToken.getToken(app));
        assertEquals("17", UserInfo.getUserId(app));
        assertEquals("Demo Worker", UserInfo.getUserName(app));
        assertEquals("CH", UserInfo.getUserCountry(app));
        // The stored credential is the MD5 of the password joined with SALT, not the plain
        // password.
        assertEquals(MD5.md5("boost123" + RequestConstants.SALT), Credentials.getPassSalt(app));
        // The login also tells the server the app's language.
        Host.waitFor("user/language", () -> "en".equals(demo().lang));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("demo@boost.example");
        // With only the email filled, the form is refused locally and no login request reaches the
        // server.
        login.findViewById(R.id.ll_login).performClick();
        Host.idle();
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(empty.isShowing());
        assertEquals("Please fill in all fields", shadowOf(empty).getMessage().toString());
        // Dismissed before the retry, since a showing message dialog would swallow the next
        // message.
        empty.dismiss();
        assertFalse(BackendServer.state().requests.stream().anyMatch(r -> r.contains("user/login")));

        ((EditText) login.findViewById(R.id.password)).setText("boost124");
        login.findViewById(R.id.ll_login).performClick();
        // Skips both the empty-field dialog and the progress dialog shown during the request, to
        // reach the answer's message.
        Host.waitFor("the wrong-password message", () -> ShadowAlertDialog.getLatestAlertDialog() != empty
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The login or password is wrong", shadowOf(wrong).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves no token behind.
        assertNull(APIToken.getToken(app));
    }

    @Test
    public void aStoredTokenOpensTheMainScreenDirectly() {
        // Token and user id together stand for a finished earlier login.
        APIToken.saveToken(app, "token-demo-17");
        UserInfo.saveUserId(app, "17");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Read without running the looper: the main screen is started during setup itself.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The stored token is used as is; the server gets no login request.
        assertFalse(BackendServer.state().requests.stream().anyMatch(r -> r.contains("user/login")));
    }
}
