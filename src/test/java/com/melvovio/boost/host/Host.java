package com.melvovio.boost.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.boost.R;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.melvovio.boost.helpers.DialogHelper;

import backend.BackendServer;

/**
 * The host's part of the tests and the start: the replacement backend, the permissions a user grants,
 * running the main looper while the app waits on the network, and reading what a screen shows.
 */
public final class Host {

    private static boolean initialized;

    private Host() {
    }

    /**
     * Starts the replacement backend (once per JVM) with its seed state, creates the content providers
     * that Android creates at the process start from the manifest (WorkManager's and the process
     * lifecycle's initialisation; Robolectric leaves them out), and grants the app's permissions.
     */
    public static void prepare() {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        if (!initialized) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class, app.getPackageName() + ".workmanager-init");
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
            initialized = true;
        } else {
            // A worker that an earlier test of this JVM started in the one WorkManager ends first: it
            // would write its instruction files into this test's storage, which a new install lacks.
            ThreadPoolExecutor workers = (ThreadPoolExecutor) WorkManagerImpl.getInstance(app).getConfiguration().getExecutor();
            waitFor("an earlier test's workers to end", () -> workers.getActiveCount() == 0);
            delete(new File(Environment.getExternalStorageDirectory(), "boostlive"));
        }
        BackendServer.reset();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
        // A device's working network is validated; WorkManager's network constraint (API 26+) waits for
        // that, and Robolectric's default network has no capabilities.
        ConnectivityManager cm = WorkManagerImpl.getInstance(app).getApplicationContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        // A device has the shared Pictures folder; the app saves downloaded pictures there.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // Each test stands for a new process: FileProvider's cache of its roots must not keep an earlier
        // test's folders, and DialogHelper's one message dialog must not be an earlier test's.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            Field message = DialogHelper.class.getDeclaredField("dialog");
            message.setAccessible(true);
            message.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Ends a test as its process would end: the requests, tasks and workers that it started in the background
     * finish, and what they post to the main looper runs while the test's application stands. Left over, such a
     * post would run in the next test's start, or hold back a LiveData of the managers, which live on.
     */
    public static void finish() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0, quiet = 0; i < 1000 && quiet < 5; i++) {
            // Task by task: an animation that goes on would keep idle() from returning.
            for (int task = 0; task < 100 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
            quiet = runsAppCode() ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Whether a thread other than the test's own runs the app's code now. */
    private static boolean runsAppCode() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.melvovio.boost.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, also its delayed tasks, for the given time. */
    public static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Runs the main looper until the condition holds (answers come from the backend on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 3000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The next activity that the given activity (or the application) starts, running the main looper meanwhile. */
    public static Intent nextStarted(Context starter) {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> {
            idleFor(Duration.ofMillis(100));
            next[0] = starter instanceof Activity ? shadowOf((Activity) starter).getNextStartedActivity()
                    : shadowOf((Application) starter).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** The texts of the shown views of an activity, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * The shown cell of a day in a CalendarPickerView: scrolls the day's month into view and finds
     * the cell by its month title and day number (days of the neighbouring months are skipped).
     */
    public static CalendarCellView calendarCell(CalendarPickerView calendar, Date day) {
        calendar.setSelection(calendar.getMonthCellWithIndexByDate(day).monthIndex);
        idleFor(Duration.ofMillis(100));
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        String title = new SimpleDateFormat("MMMM yyyy", calendar.getResources().getConfiguration().locale).format(day);
        String number = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View month = calendar.getChildAt(i);
            TextView monthTitle = month.findViewById(R.id.month_title);
            if (monthTitle == null || !title.contentEquals(monthTitle.getText())) {
                continue;
            }
            ViewGroup grid = month.findViewById(R.id.month_grid);
            // a day in the first half is searched from the top, one in the second half from the bottom
            boolean early = cal.get(Calendar.DAY_OF_MONTH) <= 14;
            for (int w = 1; w < grid.getChildCount(); w++) {
                ViewGroup week = (ViewGroup) grid.getChildAt(early ? w : grid.getChildCount() - w);
                for (int d = 0; week.getVisibility() == View.VISIBLE && d < week.getChildCount(); d++) {
                    CalendarCellView cell = (CalendarCellView) week.getChildAt(d);
                    if (number.contentEquals(((TextView) cell.findViewById(R.id.calendar_cell_text)).getText())) {
                        return cell;
                    }
                }
            }
        }
        fail("no shown cell for " + day);
        return null;
    }

    /** Draws the activity's window into a PNG (needs the native graphics mode). */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
