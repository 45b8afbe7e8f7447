/*
 * Robolectric tests that drive the app's settings, logout, main and dashboard screens against an
 * in-process backend whose shared State the tests read, change and count requests in. Host.prepare
 * and Host.finish bracket every test. The login helper clicks through LoginActivity and feeds the
 * intent it starts to MainActivity, and waitLoaded polls until the reload button is visible again.
 * Any change to the backend state is made while holding the state's monitor, as is every read of
 * its request log.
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
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.melvovio.boost.database.AppDatabase;
import com.melvovio.boost.helpers.FileHelper;
import com.melvovio.boost.helpers.MD5;
import com.melvovio.boost.helpers.enitities.Activity;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.Credentials;
import com.melvovio.boost.helpers.preferences.Language;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.host.Host;
import com.melvovio.boost.ui.login.LoginActivity;
import com.melvovio.boost.ui.main.MainActivity;
import com.melvovio.boost.ui.main.SettingsActivity;
import com.melvovio.boost.ui.main.slot.SlotActivity;
import com.melvovio.boost.ui.main.tabs.dashboard.list.DashboardAdapter;
import com.melvovio.boost.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import backend.State;

/**
 * Settings, logout, the main screen and the dashboard: J4 (settings: account shown, password and
 * language changed), J5 (logout by the button and on a 401), J6 (tabs, loader, reload, badges, chat
 * button), J7 (the dashboard's sections from the planning, also after an incremental load), J8 (the
 * support call) and J9 (all instruction files downloaded, with the status line).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndDashboardTest {

    /**
     * The Robolectric application, fetched in setUp after Host.prepare; it serves as the context
     * for preferences, the file list and the instruction downloads.
     */
    private Application app;

    @Before
    public void setUp() {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void finish() {
        // Dismissing the leftover dialog here keeps one test's open message from swallowing the
        // messages the next test waits for.
        Host.finish();
        // DialogHelper keeps its last dialog and drops new messages while it shows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The backend's shared state; tests lock on this same object whenever they change it or read
     * its request log.
     */
    private static State state() {
        return BackendServer.state();
    }

    /**
     * The first user of the backend's user list, the seed account that login signs in with; tests
     * check and change its stored fields.
     */
    private static State.User demo() {
        return state().users.get(0);
    }

    /**
     * Linear search by the "id" property; a missing id throws an AssertionError so the test fails
     * there instead of on a later null.
     */
    private static JsonObject slot(String id) {
        for (JsonObject slot : state().slots) {
            if (slot.get("id").getAsString().equals(id)) {
                return slot;
            }
        }
        throw new AssertionError("no slot " + id);
    }

    /**
     * Counts logged requests that contain part as a substring, so "userplanningslot/getSlots" also
     * counts the same path with any query string appended.
     */
    private static long requests(String part) {
        synchronized (state()) {
            return state().requests.stream().filter(r -> r.contains(part)).count();
        }
    }

    /** Logs in on the login screen as the seed user and gives the intent of the screen it opens. */
    private static Intent login(String password) {
        // setup() takes the screen through create, start and resume, so its views exist before the
        // fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("demo@boost.example");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.ll_login).performClick();
        // The intent that the login screen starts once the backend has answered, which decides the
        // screen reached.
        return Host.nextStarted(login);
    }

    /** The main screen after a login, once its managers have loaded (the reload button is back). */
    private static MainActivity loggedInMain() {
        // Passing the login's own intent builds MainActivity with whatever extras the login gave
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login("boost123")).setup().get();
        waitLoaded(main);
        return main;
    }

    private static void waitLoaded(MainActivity main) {
        // Host.waitFor polls until the reload button is visible; the description names what was
        // awaited if it never happens.
        Host.waitFor("the main screen's data", () -> main.findViewById(R.id.ib_reload).getVisibility() == View.VISIBLE);
    }

    private static void selectTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // Half a second of idling lets the tab change and its toolbar swap settle before the
        // caller checks views.
        Host.idleFor(Duration.ofMillis(500));
    }

    private static SettingsActivity openSettings(MainActivity main) {
        // Only the Dashboard tab (position 0) puts the settings button in the toolbar, as the
        // toolbar check in the tabs test shows.
        selectTab(main, 0);
        main.findViewById(R.id.fl_toolbar_content).findViewById(R.id.ib_settings).performClick();
        Intent intent = Host.nextStarted(main);
        // Checked before building, so a wrong target fails here rather than in SettingsActivity's
        // setup.
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static String confirmPassword(SettingsActivity settings, String old, String new1, String new2) {
        ((EditText) settings.findViewById(R.id.old)).setText(old);
        ((EditText) settings.findViewById(R.id.new_pass)).setText(new1);
        ((EditText) settings.findViewById(R.id.repeat_new)).setText(new2);
        // Captured before the click, so the wait only accepts a dialog created by this
        // confirmation and not the previous message.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        settings.findViewById(R.id.confirm).performClick();
        // Not the progress dialog (an AlertDialog too) that shows while the server answers.
        Host.waitFor("a message", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Dismissed so the next call's message is shown rather than dropped while this one is
        // still up.
        dialog.dismiss();
        return message;
    }

    private static String md5(String password) {
        // The salted hash that the backend stores as the password and Credentials keep, which the
        // assertions compare against.
        return MD5.md5(password + RequestConstants.SALT);
    }

    @Test
    public void settingsShowTheAccountAndChangeThePassword() {
        SettingsActivity settings = openSettings(loggedInMain());
        List<String> texts = Host.texts(settings);
        // containsAll ignores order and other texts; the full text list is the failure message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Demo Worker", "Version 2.1.97", "https://server.example", "English")));

        // Three rejected cases in turn: an empty repeat field, a wrong old password and new
        // passwords that differ; none of them changes the stored hash, as the next line checks.
        assertEquals("Please fill in all fields", confirmPassword(settings, "boost123", "secret45", ""));
        assertEquals("Incorrect password", confirmPassword(settings, "boost124", "secret45", "secret45"));
        assertEquals("The new passwords don't match", confirmPassword(settings, "boost123", "secret45", "secret46"));
        assertEquals(md5("boost123"), demo().password);

        assertEquals("The password is updated", confirmPassword(settings, "boost123", "secret45", "secret45"));
        assertEquals(md5("secret45"), demo().password);
        // Besides the server, the app's stored credential holds the new hash.
        assertEquals(md5("secret45"), Credentials.getPassSalt(app));
        // A successful change empties the old-password field.
        assertEquals("", ((EditText) settings.findViewById(R.id.old)).getText().toString());

        // The next login takes the new password.
        settings.findViewById(R.id.logout).performClick();
        Host.idle();
        // Takes the intent that the logout started off the queue; the test does not follow it.
        shadowOf(settings).getNextStartedActivity();
        // The login with "secret45" reaches MainActivity, so the server accepts the changed
        // password.
        assertEquals(MainActivity.class.getName(), login("secret45").getComponent().getClassName());
    }

    @Test
    public void changingTheLanguageTellsTheServerDropsTheInstructionsAndRestarts() throws Exception {
        // The login stores the session that SettingsActivity and the restarted MainActivity use;
        // its intent is not needed here.
        login("boost123");
        // A one-byte file in the instruction folder, there only so the test can see the language
        // change delete it.
        File instruction = new File(FileHelper.getFilesDirPath("picture_501.pdf"));
        try (FileOutputStream out = new FileOutputStream(instruction)) {
            out.write(1);
        }
        // Built without an intent: the settings screen reads the stored session, not extras.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.setLang).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter languages = menu.getListView().getAdapter();
        // Five languages are offered, and position 2 is the one clicked.
        assertEquals(5, languages.getCount());
        assertEquals("Deutsch", languages.getItem(2).toString());
        shadowOf(menu).clickOnItem(2);
        Host.idle();

        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // A bit test on the flags: the restart clears the task rather than stacking on it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Stored locally as "de", while the server's user record is checked for "gsw", which
        // arrives asynchronously and is therefore waited for.
        assertEquals("de", Language.getLanguage(app));
        assertFalse(instruction.exists());
        Host.waitFor("user/language with gsw", () -> "gsw".equals(demo().lang));

        // The restarted app (token kept) reaches the main screen, whose requests carry the language.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitLoaded(main);
        // Every planning request of the restarted screen carries "gsw-ch"; none is made with "en".
        assertTrue(requests("userplanningslot/getSlots?lang=gsw-ch") > 0);
        assertEquals(0, requests("userplanningslot/getSlots?lang=en"));
    }

    @Test
    public void loggingOutClearsTheDataAndBringsBackTheLoginScreen() throws Exception {
        MainActivity main = loggedInMain();
        // Preconditions: the login filled the local planning slots and notification 9001, so the
        // later emptiness checks mean the logout cleared them.
        assertFalse(UserPlanningSlot.listAll(UserPlanningSlot.class).isEmpty());
        assertNotNull(AppDatabase.getDb().notificationDao().getNotification("9001"));
        // An app-private file unrelated to the login, to show the logout clears files it did not
        // download.
        try (FileOutputStream out = app.openFileOutput("private.txt", 0)) {
            out.write(1);
        }
        // The survey signatures that the login downloads are written first: a file written after the
        // logout is not the logout's to clear.
        String[] files = {""};
        // One-element arrays act as mutable cells the lambda can update: files holds the last
        // listing, since the time it last changed; the wait ends once the listing has stayed the
        // same for more than 1000 ms.
        long[] since = {0};
        Host.waitFor("the files of the login", () -> {
            String now = Arrays.toString(app.fileList());
            if (!now.equals(files[0])) {
                files[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 1000;
        });
        SettingsActivity settings = openSettings(main);
        // Snapshot of the files before logout; the count below takes only these, so files created
        // afterwards are not held against the logout.
        List<String> before = Arrays.asList(app.fileList());

        settings.findViewById(R.id.logout).performClick();
        Host.idle();
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // No API token remains, so the splash screen below goes to the login.
        assertNull(APIToken.getToken(app));
        assertTrue(UserPlanningSlot.listAll(UserPlanningSlot.class).isEmpty());
        assertTrue(Activity.listAll(Activity.class).isEmpty());
        assertNull(AppDatabase.getDb().notificationDao().getNotification("9001"));
        // Firebase's own installation files may be back already: the logout's unsubscribe asks for the push id.
        assertEquals(0, Arrays.stream(app.fileList()).filter(before::contains)
                .filter(f -> !f.startsWith("PersistedInstallation.") && !f.equals("generatefid.lock")).count());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // Without a token the splash screen starts LoginActivity.
        Intent next = Host.nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen stays open rather than finishing at once.
        assertFalse(login.isFinishing());
        assertTrue(Host.texts(login).contains("Login"));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsOut() {
        MainActivity main = loggedInMain();
        synchronized (state()) {
            // Replaces the token on the server only; the app still sends its old one, which the
            // server no longer knows.
            demo().apitoken = "token-demo-17-replaced";
        }
        // The reload runs on the Notifications tab (position 4), so its request is the one
        // answered with the unknown token.
        selectTab(main, 4);
        main.findViewById(R.id.ib_reload).performClick();

        // The restart is looked up on the application rather than on main.
        Intent restart = Host.nextStarted(app);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertNull(APIToken.getToken(app));
        assertTrue(UserPlanningSlot.listAll(UserPlanningSlot.class).isEmpty());
        // The same clearing as a logout by the button: token, planning slots and notifications are
        // gone.
        assertNull(AppDatabase.getDb().notificationDao().getNotification("9001"));
    }

    @Test
    public void theMainScreenHasFiveTabsALoaderAndBadges() {
        MainActivity main = loggedInMain();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.pager);
        TextView title = main.findViewById(R.id.tv_title);
        FrameLayout toolbar = main.findViewById(R.id.fl_toolbar_content);
        View loader = main.findViewById(R.id.pb_loader);
        View reload = main.findViewById(R.id.ib_reload);

        assertEquals(5, tabs.getTabCount());
        // The pager opens on position 2, Availability, whose toolbar holds the save button.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Availability", title.getText().toString());
        assertNotNull(toolbar.findViewById(R.id.ib_save));
        assertEquals(View.GONE, loader.getVisibility());

        String[] names = {"Dashboard", "Marketplace", "Availability", "Calendar", "Notifications"};
        // 0 marks tabs whose toolbar area has no views at all; the others are checked for the view
        // at the same index.
        int[] toolbarViews = {R.id.ib_settings, 0, R.id.ib_more, R.id.ib_today, 0};
        for (int i = 0; i < 5; i++) {
            selectTab(main, i);
            assertEquals(names[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_text)).getText().toString());
            assertEquals(names[i], title.getText().toString());
            if (toolbarViews[i] == 0) {
                assertEquals(names[i], 0, toolbar.getChildCount());
            } else {
                assertNotNull(names[i], toolbar.findViewById(toolbarViews[i]));
            }
            if (i == 1) {
                // Selecting the marketplace loads it: the loader shows instead of the reload button.
                assertEquals(View.VISIBLE, loader.getVisibility());
                assertEquals(View.GONE, reload.getVisibility());
                waitLoaded(main);
                assertEquals(View.GONE, loader.getVisibility());
            }
        }

        // The chat button shows the unread general messages (118 and 119 of the seed).
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_chat).getVisibility());
        TextView chatCount = main.findViewById(R.id.tv_gm_count);
        assertEquals(View.VISIBLE, chatCount.getVisibility());
        // The count covers the two unread general messages of the seed.
        assertEquals("2", chatCount.getText().toString());

        // The Notifications tab counts the unread notifications (9001, 9002, 9003 and 9006);
        // the reload button reloads the current tab.
        TextView badge = tabs.getTabAt(4).getCustomView().findViewById(R.id.tv_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("4", badge.getText().toString());
        synchronized (state()) {
            for (State.Notification n : state().notifications) {
                if (n.remoteId.equals("9001")) {
                    // With readStatus 2 on 9001 the next notification list leaves three unread, as
                    // the badge wait expects.
                    n.readStatus = 2;
                }
            }
        }
        // Taken before the click, so the assertion checks that the reload made exactly one more
        // notification list request.
        long lists = requests("notification/list");
        reload.performClick();
        // The loader shows as soon as the reload starts, before the answer arrives.
        assertEquals(View.VISIBLE, loader.getVisibility());
        waitLoaded(main);
        assertEquals(lists + 1, requests("notification/list"));
        // The badge updates after the reload finishes, so it is polled rather than read once.
        Host.waitFor("the badge to count 3", () -> "3".equals(badge.getText().toString()));

        selectTab(main, 3);
        // On the Calendar tab (position 3) the reload fetches the planning instead of the
        // notifications.
        long plannings = requests("userplanningslot/getSlots");
        reload.performClick();
        waitLoaded(main);
        assertEquals(plannings + 1, requests("userplanningslot/getSlots"));
    }

    @Test
    public void theChatButtonIsGoneWhenTheLoginSaysNoChat() {
        synchronized (state()) {
            // Set before the login, so the login's answer carries it and the chat button is hidden
            // from the start.
            demo().showChat = 0;
        }
        MainActivity main = loggedInMain();
        assertEquals(View.GONE, main.findViewById(R.id.fl_chat).getVisibility());
    }

    /** Each dashboard row as the user sees it: its section's header when it starts one, then its texts. */
    private static List<String> dashboardRows(RecyclerView list) {
        // Mirrors a sticky-header list: a header precedes row i whenever its header id differs
        // from row i-1's; with header ids A, A, B the result is header, row, row, header, row.
        DashboardAdapter adapter = (DashboardAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (i == 0 || adapter.getHeaderId(i - 1) != adapter.getHeaderId(i)) {
                DashboardAdapter.HeaderHolder header = adapter.onCreateHeaderViewHolder(list);
                adapter.onBindHeaderViewHolder(header, i);
                // Only the header's first text, prefixed "# " to tell headers from rows.
                rows.add("# " + Host.texts(header.itemView).get(0));
            }
            DashboardAdapter.Holder row = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(row, i);
            // Every text of the bound row joined with " | "; a text may itself contain a newline,
            // as the expected strings show.
            rows.add(String.join(" | ", Host.texts(row.itemView)));
        }
        return rows;
    }

    private static String day(int offset) {
        // Start of the day offset days from today in the system zone, formatted "d MMM yyyy" in
        // English, the format the expected rows use; offset -4 is four days ago.
        Date date = Date.from(LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toInstant());
        return new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(date);
    }

    @Test
    public void theDashboardShowsOpenTasksTodayAndTheNextSlots() {
        MainActivity main = loggedInMain();
        selectTab(main, 0);
        RecyclerView list = main.findViewById(R.id.rv_list);
        // The rows appear before loading has fully ended, so both conditions are waited for.
        Host.waitFor("the dashboard rows", () -> list.getAdapter().getItemCount() > 0);
        waitLoaded(main);

        List<String> rows = dashboardRows(list);
        String volg = day(-4) + " | 13:00 - 17:00\nWorking hours: 4 | Volg Uster, Uster | Shelf merchandising";
        String coop = day(0) + " | 08:30 - 17:00\nWorking hours: 8 | Coop Zurich Bahnhofstrasse, Zurich | Lemonade tasting";
        String migros = day(1) + " | 09:00 - 13:00\nWorking hours: 4 | Migros Winterthur Neuwiesen, Winterthur | Shelf merchandising";
        // 103 is in the past too, but its activity's status is 2 (done).
        assertEquals(rows.toString(), Arrays.asList("# Open tasks", volg, "# Today's slots", coop, "# Next slot"),
                rows.subList(0, 5));
        List<String> next = rows.subList(5, rows.size());
        assertTrue(rows.toString(), next.contains(migros));
        assertTrue(rows.toString(), next.stream().anyMatch(r -> r.contains("Manor Lucerne, Lucerne")));
        assertTrue(rows.toString(), next.stream().anyMatch(r -> r.contains("Coop Bern Westside, Bern")));

        // The incremental load (last_updated) brings the slots changed since the full one.
        synchronized (state()) {
            // Slot 102 is marked deleted and 104 renamed, each passed to State.touch, so the
            // incremental request after the reload has changed slots to return.
            slot("102").addProperty("isdeleted", "1");
            State.touch(slot("102"), null);
            slot("104").getAsJsonObject("location").addProperty("name", "Manor Lucerne Pilatusstrasse");
            State.touch(slot("104"), null);
        }
        // The request count with last_updated before the reload, to show the reload makes one
        // incremental request.
        long incremental = requests("getSlots?lang=en&last_updated=");
        main.findViewById(R.id.ib_reload).performClick();
        waitLoaded(main);
        assertEquals(incremental + 1, requests("getSlots?lang=en&last_updated="));
        // The renamed location shows once the incremental answer is applied, which is
        // asynchronous.
        Host.waitFor("the changed rows", () -> dashboardRows(list).stream().anyMatch(r -> r.contains("Manor Lucerne Pilatusstrasse, Lucerne")));
        rows = dashboardRows(list);
        // The row built as migros is gone after the deletion, while today's row stays.
        assertFalse(rows.toString(), rows.contains(migros));
        assertTrue(rows.toString(), rows.contains(coop));

        // A row opens its slot.
        Host.idleFor(Duration.ofMillis(500));
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        first.itemView.performClick();
        Intent open = Host.nextStarted(main);
        assertEquals(SlotActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries the local database id (default -1 when absent), looked up here to get
        // the server slot id.
        UserPlanningSlot opened = UserPlanningSlot.findById(UserPlanningSlot.class, open.getLongExtra("id", -1));
        assertEquals("106", opened.getSlotid());
    }

    @Test
    public void theSupportCallOffersTheCountrysNumbersAndDials() {
        MainActivity main = loggedInMain();
        selectTab(main, 0);
        main.findViewById(R.id.telephone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter numbers = dialog.getListView().getAdapter();
        // Two lines offered, both dialing the same number here.
        assertEquals(2, numbers.getCount());
        assertEquals("Merchandising (0582019201)", numbers.getItem(0).toString());
        assertEquals("Promotion (0582019201)", numbers.getItem(1).toString());
        // Clicking item 1 starts ACTION_DIAL with a tel: URI built from that line's number.
        shadowOf(dialog).clickOnItem(1);
        Intent dial = Host.nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0582019201", dial.getDataString());

        // Outside Switzerland the line has two numbers of its own.
        UserInfo.saveUserCountry(app, "NL");
        main.findViewById(R.id.telephone).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        numbers = dialog.getListView().getAdapter();
        assertEquals("Merchandising (0737119367)", numbers.getItem(0).toString());
        assertEquals("Promotion (0737119305)", numbers.getItem(1).toString());
        shadowOf(dialog).clickOnItem(0);
        assertEquals("tel:0737119367", Host.nextStarted(main).getDataString());
    }

    /**
     * False while any "TAG_ALL" work is running or has not yet made a run attempt; true once all
     * have run, and also for an empty list. Any failure fetching the infos fails the test.
     */
    private static boolean downloadAllEnded() {
        try {
            for (WorkInfo work : WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("TAG_ALL").get()) {
                if (work.getState() == WorkInfo.State.RUNNING || work.getRunAttemptCount() == 0) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void downloadingAllInstructionsShowsTheStatus() {
        // Found by entity id 404; the state's instruction list is searched under the lock because
        // its file is changed there.
        State.Instruction question = null;
        synchronized (state()) {
            for (State.Instruction i : state().instructions) {
                if (i.entityId.equals("404")) {
                    question = i;
                }
            }
            // The server has lost the question's file for now.
            question.file = "/instructions/lost.png";
        }
        MainActivity main = loggedInMain();
        // After the planning, the schemes of the slots are fetched and the files downloaded.
        Host.waitFor("the first download", () -> requests("instruction/getInstruction") >= 3);
        Host.waitFor("the first download to end", SettingsAndDashboardTest::downloadAllEnded);
        // The scheme of slot 101 is requested with user id 17.
        assertTrue(requests("instruction/getScheme?HTTP_USERID=17&userplanningslotId=101") > 0);

        selectTab(main, 0);
        TextView status = main.findViewById(R.id.tv_inst_downloaded_status);
        View download = main.findViewById(R.id.fl_toolbar_content).findViewById(R.id.ib_download);
        Host.waitFor("the status line", () -> status.getVisibility() == View.VISIBLE);
        // Two of three because the question's file could not be fetched.
        assertEquals("Downloaded 2 of 3 instructions", status.getText().toString());
        assertEquals(View.VISIBLE, download.getVisibility());

        // offline: the message, and nothing starts
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is kept and set to null to make the app offline, then restored after
        // the check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        download.performClick();
        Host.idle();
        // The offline message shows, and the button stays, so no download started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, download.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        synchronized (state()) {
            // The file path is restored so the retry can fetch all three.
            question.file = "/instructions/photo-example.png";
        }
        download.performClick();
        // The button hides at once on click, before any file arrives.
        assertEquals(View.GONE, download.getVisibility());
        // The status line disappears once every instruction is downloaded.
        Host.waitFor("all files", () -> status.getVisibility() == View.GONE);
        assertEquals(View.GONE, download.getVisibility());
        // Sorted, so the three files can be checked by their prefixes in a fixed order: entity
        // type, then id.
        String[] files = new File(FileHelper.getFilesDirPath("")).list();
        Arrays.sort(files);
        assertEquals(3, files.length);
        assertTrue(files[0], files[0].startsWith("projecttask_501_"));
        assertTrue(files[1], files[1].startsWith("survey_41_"));
        assertTrue(files[2], files[2].startsWith("surveyquestion_404_"));
    }
}
