package com.melvovio.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapFragment;
import com.google.android.material.tabs.TabLayout;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.StringUtil;
import com.melvovio.boost.helpers.enitities.marketplace.MarketPlaceSlot;
import com.melvovio.boost.helpers.enitities.marketplace.MarketplaceSortType;
import com.melvovio.boost.helpers.managers.SlotsManager;
import com.melvovio.boost.helpers.preferences.Language;
import com.melvovio.boost.host.Host;
import com.melvovio.boost.ui.login.LoginActivity;
import com.melvovio.boost.ui.main.LocationActivity;
import com.melvovio.boost.ui.main.MainActivity;
import com.melvovio.boost.ui.main.slot.SlotActivity;
import com.melvovio.boost.ui.main.tabs.marketplace.details.MarketPlaceDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;
import backend.State;

/**
 * The marketplace (J16-J19) from the main screen after a login with the seed user (demo, id 17, at
 * home in Zurich; the seed has him applied for slot 305 and user 18 for slot 302): the list synced
 * from the server, sort and filter, a slot's details with apply and withdraw, and a location on the
 * map from the marketplace and from a slot's info.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsMarketplaceTest {

    private static final String ZURICH = "Zurich, 8004, Langstrasse 20";
    private static final String WINTERTHUR = "Winterthur, 8400, Marktgasse 1";
    private static final String LUCERNE = "Lucerne, 6003, Pilatusstrasse 4";
    private static final String USTER = "Uster, 8610, Bankstrasse 2";

    private MainActivity main;

    @Before
    public void setUp() {
        Host.prepare();
    }

    @After
    public void finish() {
        Host.finish();
    }

    /** Logs in on the login screen with the seed user and opens the main screen that the login starts. */
    private void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("demo@boost.example");
        ((EditText) login.findViewById(R.id.password)).setText("boost123");
        login.findViewById(R.id.ll_login).performClick();
        main = next(login, MainActivity.class);
    }

    /** Waits for the activity that the given one starts and creates it with that intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = Host.nextStarted(from);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Selects the marketplace tab (which syncs it) and waits for the list. */
    private RecyclerView openMarketplace(String found, String... rows) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        return waitForList(found, rows);
    }

    /** Waits until the label says found and the rows' places are the given ones, in that order. */
    private RecyclerView waitForList(String found, String... places) {
        RecyclerView list = main.findViewById(R.id.list);
        TextView label = main.findViewById(R.id.tv_filter_description);
        Host.waitFor(found + " " + Arrays.toString(places), () -> {
            Host.idleFor(Duration.ofMillis(20));
            return label.getText().toString().equals(found) && places().equals(Arrays.asList(places));
        });
        return list;
    }

    /** The places of the list's rows, in order, scrolling each row into view. */
    private List<String> places() {
        RecyclerView list = main.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            out.add(row == null ? "?" : ((TextView) row.findViewById(R.id.tv_location)).getText().toString());
        }
        return out;
    }

    /** The row at this position, scrolled into view; null while the list is not laid out yet. */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        for (int i = 0; i < 10 && holder == null; i++) {
            list.scrollToPosition(position);
            Host.idleFor(Duration.ofMillis(20));
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder == null ? null : holder.itemView;
    }

    private View row(String place) {
        RecyclerView list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row != null && ((TextView) row.findViewById(R.id.tv_location)).getText().toString().equals(place)) {
                return row;
            }
        }
        throw new AssertionError("no row " + place);
    }

    private void reload(String found, String... places) {
        main.findViewById(R.id.ib_reload).performClick();
        waitForList(found, places);
    }

    private static String date(int days) {
        return StringUtil.formatSlotDate(LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    private static Set<Integer> applications(String userId) {
        State state = BackendServer.state();
        synchronized (state) {
            return Set.copyOf(state.applications.get(userId));
        }
    }

    private static List<String> requests() {
        State state = BackendServer.state();
        synchronized (state) {
            return new ArrayList<>(state.requests);
        }
    }

    private static void onServer(Runnable change) {
        State state = BackendServer.state();
        synchronized (state) {
            change.run();
        }
    }

    /** J16: the marketplace tab fills from marketplace/getFreeSlots; slots the server drops go on reload. */
    @Test
    public void marketplaceListIsSyncedFromServer() {
        login();
        // Geneva (224 km) is beyond the default 80 km; newest date first.
        RecyclerView list = openMarketplace("Found 4 slots", LUCERNE, WINTERTHUR, ZURICH, USTER);
        assertEquals("By date", ((TextView) main.findViewById(R.id.tv_sort_type)).getText().toString());
        assertEquals(Arrays.asList(date(5), "NEW", "Lemonade", "28.00 CHF/hour", "09:00 - 17:00", "Promotion", "1.00 km.", ZURICH),
                Host.texts(row(ZURICH)));
        assertEquals(Arrays.asList(date(6), "NEW", "Snacks", "26.00 CHF/hour", "08:00 - 12:00", "Merchandising", "19.60 km.", WINTERTHUR),
                Host.texts(row(WINTERTHUR)));
        // Created ten days ago (not new), no type, applied for by this user alone.
        assertEquals(Arrays.asList(date(4), "Coffee", "27.00 CHF/hour", "13:00 - 17:00", "13.60 km.", USTER), Host.texts(row(USTER)));
        assertEquals(View.VISIBLE, row(USTER).findViewById(R.id.iv_label_applied).getVisibility());
        assertEquals(View.GONE, row(WINTERTHUR).findViewById(R.id.iv_label_applied).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());

        // One slot marked deleted, one no longer listed, one changed (with no time, its hours show).
        onServer(() -> {
            State state = BackendServer.state();
            state.marketplace.removeIf(o -> o.get("id").getAsInt() == 303);
            state.marketplace.stream().filter(o -> o.get("id").getAsInt() == 302).findFirst().get().addProperty("isdeleted", 1);
            state.marketplace.stream().filter(o -> o.get("id").getAsInt() == 301).findFirst().get().addProperty("salary_per_hour", "30.00");
            state.marketplace.stream().filter(o -> o.get("id").getAsInt() == 301).findFirst().get().addProperty("slot_time", "00:00-00:00");
        });
        reload("Found 2 slots", ZURICH, USTER);
        assertEquals(Arrays.asList(date(5), "NEW", "Lemonade", "30.00 CHF/hour", "Number of hours: 8", "Promotion", "1.00 km.", ZURICH),
                Host.texts(row(ZURICH)));
        assertEquals(Set.of(301, 304, 305), stored());

        onServer(() -> BackendServer.state().marketplace.removeIf(o -> o.get("id").getAsInt() != 301));
        reload("Found 1 slot", ZURICH);

        onServer(() -> BackendServer.state().marketplace.clear());
        reload("Found 0 slots");
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        assertEquals(Set.of(), stored());
    }

    /** The remote ids of the marketplace slots stored on the device. */
    private static Set<Integer> stored() {
        Set<Integer> ids = new HashSet<>();
        for (MarketPlaceSlot slot : MarketPlaceSlot.listAll(MarketPlaceSlot.class)) {
            ids.add(slot.remoteId);
        }
        return ids;
    }

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Taps the rows at these positions of the filter dialog (1..8: 10..80 km; 10 all, 11 newest; 13
     * all, 14 applied, 15 not applied; 17 all, 18 promotion, 19 merchandising), then closes it.
     */
    private void filter(int... positions) {
        main.findViewById(R.id.ll_filter).performClick();
        Dialog dialog = latestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rv_list);
        for (int p : positions) {
            Host.idleFor(Duration.ofMillis(50));
            row(rows, p).performClick();
        }
        dialog.findViewById(R.id.ib_close).performClick();
    }

    private static boolean checked(Dialog filter, int position) {
        RecyclerView rows = filter.findViewById(R.id.rv_list);
        ImageView icon = row(rows, position).findViewById(R.id.iv_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_radio_button_checked;
    }

    /** J17: sort (type, order) and filter (distance, newest, applied status, type) are kept and the list follows them. */
    @Test
    public void sortAndFilterAreKeptAndFollowed() {
        login();
        openMarketplace("Found 4 slots", LUCERNE, WINTERTHUR, ZURICH, USTER);

        main.findViewById(R.id.ll_sorting).performClick();
        Dialog sort = latestDialog();
        assertTrue(((RadioButton) sort.findViewById(R.id.rb_by_date)).isChecked());
        sort.findViewById(R.id.rb_by_distance).performClick();
        assertFalse(sort.isShowing());
        waitForList("Found 4 slots", LUCERNE, WINTERTHUR, USTER, ZURICH);
        assertEquals("By distance", ((TextView) main.findViewById(R.id.tv_sort_type)).getText().toString());
        // A tap on a moved row opens that row's slot.
        assertEquals(USTER, text(details(USTER), R.id.tv_location));

        main.findViewById(R.id.ll_sorting).performClick();
        sort = latestDialog();
        assertEquals(-1f, sort.findViewById(R.id.ib_sort).getScaleY(), 0);
        sort.findViewById(R.id.ib_sort).performClick();
        assertEquals("Sorted in ascending order", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, sort.findViewById(R.id.ib_sort).getScaleY(), 0);
        waitForList("Found 4 slots", ZURICH, USTER, WINTERTHUR, LUCERNE);
        sort.findViewById(R.id.rb_by_applied_status).performClick();
        Host.waitFor("applied slot last", () -> {
            Host.idleFor(Duration.ofMillis(20));
            return places().size() == 4 && places().get(3).equals(USTER);
        });
        assertEquals("By applied status", ((TextView) main.findViewById(R.id.tv_sort_type)).getText().toString());
        main.findViewById(R.id.ll_sorting).performClick();
        latestDialog().findViewById(R.id.rb_by_distance).performClick();
        waitForList("Found 4 slots", ZURICH, USTER, WINTERTHUR, LUCERNE);

        filter(2); // 20 km
        waitForList("Found 3 slots", ZURICH, USTER, WINTERTHUR);
        filter(11); // newest: created within the last six days
        waitForList("Found 2 slots", ZURICH, WINTERTHUR);
        filter(10, 19); // all times, merchandising
        waitForList("Found 1 slot", WINTERTHUR);
        filter(18); // promotion
        waitForList("Found 1 slot", ZURICH);
        filter(17, 14); // all types (also the slot with none), applied
        waitForList("Found 1 slot", USTER);
        filter(15); // not applied
        waitForList("Found 2 slots", ZURICH, WINTERTHUR);

        // Kept: the main screen opened again (token stored) shows the same choices and list.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMarketplace("Found 2 slots", ZURICH, WINTERTHUR);
        assertEquals("By distance", ((TextView) main.findViewById(R.id.tv_sort_type)).getText().toString());
        main.findViewById(R.id.ll_sorting).performClick();
        sort = latestDialog();
        assertTrue(((RadioButton) sort.findViewById(R.id.rb_by_distance)).isChecked());
        assertEquals(1f, sort.findViewById(R.id.ib_sort).getScaleY(), 0);
        sort.findViewById(R.id.ib_close).performClick();
        Host.idle();
        main.findViewById(R.id.ll_filter).performClick();
        Dialog filter = latestDialog();
        Host.idleFor(Duration.ofMillis(50));
        for (int p = 1; p < 20; p++) {
            boolean kept = p == 2 || p == 10 || p == 15 || p == 17;
            if (p != 9 && p != 12 && p != 16) {
                assertEquals("row " + p, kept, checked(filter, p));
            }
        }
    }

    /** Opens the details of the row with this place. */
    private MarketPlaceDetailsActivity details(String place) {
        row(place).performClick();
        MarketPlaceDetailsActivity details = next(main, MarketPlaceDetailsActivity.class);
        Host.waitFor("details", () -> ((TextView) details.findViewById(R.id.tv_name)).getText().length() > 0);
        return details;
    }

    private static String button(Activity details) {
        return ((TextView) details.findViewById(R.id.b_apply)).getText().toString();
    }

    /** Taps apply/withdraw and waits for the loading dialog to go. */
    private static void tapApply(Activity details) {
        details.findViewById(R.id.b_apply).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Host.waitFor("the answer", () -> !loading.isShowing());
    }

    /**
     * J18: a slot's details; apply (action=apply, "OK") makes it applied and the button withdraws;
     * withdraw (action=cancel) undoes it; the server keeps the applications per user. A full slot
     * answers "filled", a slot the server no longer has an error.
     */
    /** Sorting by distance follows each slot's distance, not its maximum distance. */
    @Test
    public void sortingByDistanceFollowsTheSlotsDistance() {
        PreferenceUtil.setMarketplaceSortType(MarketplaceSortType.DISTANCE);
        MarketPlaceSlot near = new MarketPlaceSlot();
        near.distance = 2.5f;
        near.maxDistance = 80;
        MarketPlaceSlot far = new MarketPlaceSlot();
        far.distance = 41f;
        far.maxDistance = 50;
        ArrayList<MarketPlaceSlot> slots = new ArrayList<>(Arrays.asList(far, near));
        MarketplaceSortType.sort(slots);
        assertEquals(Arrays.asList(near, far), slots);
    }

    @Test
    public void detailsApplyAndWithdraw() {
        // The user's language is Swiss German (sent as gsw-ch): the server's translations show.
        Language.saveLanguage(RuntimeEnvironment.getApplication(), "de");
        login();
        openMarketplace("Found 4 slots", LUCERNE, WINTERTHUR, ZURICH, USTER);

        MarketPlaceDetailsActivity details = details(ZURICH);
        assertEquals(date(5) + " - 09:00 - 17:00", ((TextView) details.findViewById(R.id.tv_date_time)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_label_new).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.iv_label_applied).getVisibility());
        assertEquals(Arrays.asList("Lemonade", ZURICH, "1.00 km.", "28.00 CHF/hour"),
                Arrays.asList(text(details, R.id.tv_name), text(details, R.id.tv_location), text(details, R.id.tv_distance),
                        text(details, R.id.tv_salary)));
        assertEquals("09:00 - 17:00\nSalary per hour: 28.00\nAdditional delivery: Yes\nCoffee service: Yes\nReturning: No\nProject id: PZ-301",
                text(details, R.id.tv_info));
        assertEquals("Degustation vo de neue Limonade", text(details, R.id.tv_description));
        assertEquals("Apply", button(details));

        tapApply(details);
        assertTrue(requests().contains("POST /api/marketplace/application?HTTP_USERID=17&slotId=301&action=apply"));
        Host.waitFor("applied", () -> button(details).equals("Withdraw application"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.iv_label_applied).getVisibility());
        assertEquals(Set.of(301, 305), applications("17"));
        assertEquals(Set.of(302), applications("18"));
        assertTrue(MarketPlaceSlot.find("301").applied);

        tapApply(details);
        assertTrue(requests().contains("POST /api/marketplace/application?HTTP_USERID=17&slotId=301&action=cancel"));
        Host.waitFor("withdrawn", () -> button(details).equals("Apply"));
        assertEquals(View.GONE, details.findViewById(R.id.iv_label_applied).getVisibility());
        assertEquals(Set.of(305), applications("17"));
        assertFalse(MarketPlaceSlot.find("301").applied);

        // Applied for before (the server keeps it); no extras, so no lines for them.
        MarketPlaceDetailsActivity applied = details(USTER);
        assertEquals(View.VISIBLE, applied.findViewById(R.id.iv_label_applied).getVisibility());
        assertEquals(View.GONE, applied.findViewById(R.id.tv_label_new).getVisibility());
        assertEquals("Withdraw application", button(applied));
        assertEquals("13:00 - 17:00\nSalary per hour: 27.00\nProject id: PZ-305", text(applied, R.id.tv_info));

        // Winterthur takes one person and user 18 has it.
        MarketPlaceDetailsActivity full = details(WINTERTHUR);
        assertEquals("Regalpflege, ei Person", text(full, R.id.tv_description));
        assertEquals("08:00 - 12:00\nSalary per hour: 26.00\nAdditional delivery: No\nCoffee service: No\nReturning: Yes\nProject id: PZ-302",
                text(full, R.id.tv_info));
        tapApply(full);
        Host.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog filled = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(filled.isShowing());
        assertEquals("This slot is temporarily unavailable", ((TextView) filled.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Apply", button(full));
        assertEquals(Set.of(305), applications("17"));
        assertFalse(MarketPlaceSlot.find("302").applied);
        filled.dismiss();

        onServer(() -> BackendServer.state().marketplace.removeIf(o -> o.get("id").getAsInt() == 303));
        MarketPlaceDetailsActivity gone = details(LUCERNE);
        tapApply(gone);
        Host.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != filled);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("An error occurred while completing the task", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Apply", button(gone));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Checks the screen up to the map (which cannot draw here) and the tap that hands the place to a map app. */
    private static void assertLocation(LocationActivity location, String title, String address, String geo) {
        assertEquals(title, text(location, R.id.title));
        assertEquals(address, text(location, R.id.address));
        assertTrue(location.getFragmentManager().findFragmentById(R.id.map) instanceof MapFragment);
        TextView navigate = (TextView) ((ViewGroup) location.findViewById(R.id.address).getParent()).getChildAt(2);
        assertEquals("Navigate", navigate.getText().toString());
        navigate.performClick();
        Intent geoIntent = shadowOf(location).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geoIntent.getAction());
        assertEquals(geo, geoIntent.getData().toString());
    }

    /** J19: LocationActivity from the marketplace details and from a slot's info tab. */
    @Test
    public void locationFromMarketplaceAndSlotInfo() {
        login();
        openMarketplace("Found 4 slots", LUCERNE, WINTERTHUR, ZURICH, USTER);
        MarketPlaceDetailsActivity details = details(ZURICH);
        details.findViewById(R.id.ll_location).performClick();
        LocationActivity location = next(details, LocationActivity.class);
        assertLocation(location, "Lemonade", "Langstrasse 20\n8004 Zurich\n",
                "geo:47.378601,8.528300?q=Langstrasse 20 Zurich");

        // Today's slot from the dashboard, its Info tab, its location.
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        Host.waitFor("the planning", () -> !SlotsManager.getManager().loaderData.getValue());
        RecyclerView dashboard = main.findViewById(R.id.rv_list);
        Host.waitFor("the dashboard", () -> {
            Host.idleFor(Duration.ofMillis(20));
            for (int i = 0; i < dashboard.getChildCount(); i++) {
                if (Host.texts(dashboard.getChildAt(i)).toString().contains("Coop Zurich Bahnhofstrasse")) {
                    dashboard.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
        SlotActivity slot = next(main, SlotActivity.class);
        ((ViewPager) slot.findViewById(R.id.pager)).setCurrentItem(2);
        Host.idle();
        Host.waitFor("the info tab", () -> slot.findViewById(R.id.location_container) != null);
        slot.findViewById(R.id.location_container).performClick();
        location = next(slot, LocationActivity.class);
        assertLocation(location, "Coop Zurich Bahnhofstrasse",
                "Bahnhofstrasse 57\n8001 Zurich\n+41440000001",
                "geo:47.374401,8.539000?q=Bahnhofstrasse 57 Zurich");
    }
}
