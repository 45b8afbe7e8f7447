/*
 * Sets up process-wide services when the application starts and tracks whether the app is visible.
 * onCreate stores the instance for getApp, starts Flurry, registers this object with
 * ProcessLifecycleOwner, optionally deletes the local database, and wraps the existing crash
 * handler with one that logs first. The lifecycle callbacks then flip appInBackground as the whole
 * process moves between started and stopped.
 */
package com.melvovio.boost;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.flurry.android.FlurryAgent;
import com.orm.SugarApp;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.PreferenceUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class App extends SugarApp implements LifecycleObserver {
    private static App app;

    /**
     * Starts true and stays so until the first ON_START; it reflects the process as a whole, not
     * any single activity.
     */
    public static boolean appInBackground = true;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the remaining setup so getApp returns this instance from this point on.
        app = this;

        //Initialize Flurry
        FlurryAgent.init(this, getString(R.string.flurry_api_key));

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        //Check if clean db on start
        if (PreferenceUtil.isClearDBOnStart()) {
            deleteDatabase("boost.db");
        }

        //Initialize uncaughtExceptionHandler to receive all fatal exceptions
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            private final StringWriter sw = new StringWriter();
            private final PrintWriter pw = new PrintWriter(sw);

            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {

                if (throwable != null) {
                    throwable.printStackTrace(pw);
                    Logger.log(Logger.Type.ERROR, "CRASHED_LOG", "Uncaught Exception received. Received error on " + thread.getName() + " thread. " + sw.toString());
                }

                if (throwable != null) {
                    Logger.log(Logger.Type.ERROR, this.getClass().getCanonicalName(), "CRASHED!!!!!!!!!!!!!!" + throwable.getMessage());
                }

                // Handing off to the handler that was installed before keeps the platform's normal
                // crash handling after the log entries are written.
                defaultHandler.uncaughtException(thread, throwable);
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        appInBackground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        appInBackground = false;
    }
}
