package com.melvovio.boost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.melvovio.boost.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start (README): the replacement backend, then the app as Android starts it (App, then the
 * launcher activity). It follows the activities that the app starts, prints each screen (activity and
 * visible texts), saves a screenshot of it under target/screens/, and logs in on the login screen with
 * the seed user (start.email / start.password) as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.prepare();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int n = 0;
        while (next != null && n < 6) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Host.idle();
            n++;
            System.out.println("SCREEN " + n + ": " + activity.getClass().getSimpleName() + " " + Host.texts(activity));
            Host.screenshot(activity, new File("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png"));
            if (activity.getClass().getSimpleName().equals("LoginActivity") && !activity.isFinishing()) {
                ((EditText) activity.findViewById(R.id.email)).setText(System.getProperty("start.email", "demo@boost.example"));
                ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("start.password", "boost123"));
                activity.findViewById(R.id.ll_login).performClick();
            }
            next = null;
            for (int i = 0; i < 300 && next == null; i++) {
                Host.idleFor(Duration.ofMillis(100));
                next = shadowOf(app).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(10);
                }
            }
        }
    }
}
