/*
 * Hosts the five main tabs in a ViewPager and starts the data refresh for each one. When the view
 * model finds no API token, onCreate logs out and stops. Otherwise it builds the pager, observes
 * the unread counts and the combined loading flag, listens for local page-update broadcasts and
 * handles a notification intent. The tab order set in initViewPager fixes the positions: 0
 * dashboard, 1 marketplace, 2 availability, 3 calendar, 4 notifications. reloadTab, checkIntent,
 * onPageSelected, onBackPressed and the badge observer all depend on that order.
 */
package com.melvovio.boost.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.melvovio.boost.R;
import com.melvovio.boost.database.AppDatabase;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.interfaces.OnTabScrolledListener;
import com.melvovio.boost.helpers.managers.AvailabilityManager;
import com.melvovio.boost.helpers.managers.MarketPlaceManager;
import com.melvovio.boost.helpers.managers.SlotsManager;
import com.melvovio.boost.helpers.managers.boost_notifications.BoostNotificationsManager;
import com.melvovio.boost.ui.main.chat.GeneralChatActivity;
import com.melvovio.boost.ui.main.helpers.BaseCompatTabFragment;
import com.melvovio.boost.ui.main.tabs.availability.AvailabilityFragment;
import com.melvovio.boost.ui.main.tabs.calendar.CalendarFragment;
import com.melvovio.boost.ui.main.tabs.dashboard.DashboardFragment;
import com.melvovio.boost.ui.main.tabs.marketplace.MarketPlaceFragment;
import com.melvovio.boost.ui.main.tabs.notifications.NotificationsFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Local broadcast action this screen reacts to; the WHAT extra names the change, and only
     * REMOVE_USER_PLANNING_SLOT is handled.
     */
    public static final String ACTION_UPDATE_PAGE = "ACTION_UPDATE_PAGE";
    public static final String REMOVE_USER_PLANNING_SLOT = "REMOVE_USER_PLANNING_SLOT";
    /**
     * Extra keys read by checkIntent; TYPE holds a number written as a string.
     */
    public static final String TYPE = "type";
    public static final String MESSAGE_ID = "message_id";
    public static final String WHAT = "WHAT";
    public static final String USER_PLANNING_SLOT_ID = "USER_PLANNING_SLOT_ID";

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_subtitle)
    TextView tvSubitle;
    @BindView(R.id.fl_toolbar_content)
    FrameLayout flToolbarContent;
    @BindView(R.id.pb_loader)
    ProgressBar pbLoader;
    @BindView(R.id.fl_chat)
    FrameLayout flChat;
    @BindView(R.id.tv_gm_count)
    TextView tvGmCount;
    @BindView(R.id.ib_reload)
    ImageButton ibReload;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager viewPager;

    private PagerAdapter adapter;
    private MainViewModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        model = new ViewModelProvider(this).get(MainViewModel.class);
        // Without a token the screen ends here, so no tabs, observers or receiver are set up.
        if (!model.isAuth()) {
            SettingsActivity.logout(this);
            return;
        }

        // initViewPager has to run before initData and checkIntent, because the badge observer
        // reads tab 4's custom view and checkIntent may switch the pager to tab 4.
        initViewPager();
        initData();

        // Registered here and removed in onDestroy, so reloads that other screens request reach
        // this activity while it exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(changesReceiver, new IntentFilter(ACTION_UPDATE_PAGE));

        checkIntent();

        if (!PreferenceUtil.isShowChat())
            flChat.setVisibility(View.GONE);

        BoostNotificationsManager.getManager().getUnreadGeneralMessages().observe(this, count -> {
            // INVISIBLE rather than GONE, so the badge keeps its space when the count is zero.
            tvGmCount.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
            tvGmCount.setText(count.toString());
        });

        // Availability is refreshed at creation because the pager opens on that tab.
        AvailabilityManager.getManager().update(this);
    }

    private void checkIntent() {
        Intent intent = getIntent();
        if (intent == null) return;

        String type = intent.getStringExtra(MainActivity.TYPE);
        if (TextUtils.isEmpty(type)) return;

        // 1 opens the notifications tab; 2 opens general chat and passes MESSAGE_ID as "user"; 3
        // opens general chat with no user; any other number does nothing.
        switch (Integer.parseInt(type)) {
            case 2:
                String user = intent.getStringExtra(MainActivity.MESSAGE_ID);
                startActivity(new Intent(this, GeneralChatActivity.class).putExtra("user", user));
                break;
            case 3:
                startActivity(new Intent(this, GeneralChatActivity.class));
                break;
            case 1:
                viewPager.setCurrentItem(4);
                break;
        }
    }

    /**
     * Null hides the subtitle; onPageSelected passes null so the previous tab's subtitle does not
     * carry over.
     */
    public void setSubtitle(String text) {
        if (text != null) {
            tvSubitle.setText(text);
            tvSubitle.setVisibility(View.VISIBLE);
        } else tvSubitle.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changesReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen refreshes notifications, the unread general-message count and
        // the planning data.
        BoostNotificationsManager.getManager().updateNotifications();
        BoostNotificationsManager.getManager().updateUnreadGeneralMessagesCount();
        SlotsManager.getManager().updatePlanning(this);
    }

    @OnClick(R.id.ib_reload)
    public void reload() {
        reloadTab(viewPager.getCurrentItem());
    }

    @OnClick(R.id.ib_chat)
    public void generalChat() {
        startActivity(new Intent(this, GeneralChatActivity.class));
    }

    /**
     * Maps each tab position to the manager that loads its data; the dashboard and the calendar
     * share planning data, so both refresh through SlotsManager.
     */
    private void reloadTab(int position) {
        switch (position) {
            case 0:
            case 3:
                SlotsManager.getManager().updatePlanning(this);
                break;

            case 2:
                AvailabilityManager.getManager().update(this);
                break;
            case 4:
                BoostNotificationsManager.getManager().updateNotifications();
                break;
            case 1:
                MarketPlaceManager.getManager().update(this);
                break;
        }
    }

    private void initData() {
        // Errors while finding the badge in tab 4's custom view are caught and printed, so they do
        // not propagate from the observer.
        AppDatabase.getDb().notificationDao().getUnreadCountData().observe(this, count -> {
            try {
                TextView view = tabLayout.getTabAt(4).getCustomView().findViewById(R.id.tv_count);

                // A count of zero hides the badge; any other count is shown as text, e.g. 7 shows
                // "7".
                if (count == 0)
                    view.setVisibility(View.GONE);
                else {
                    view.setText(String.valueOf(count));
                    view.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        // While any manager is loading, the spinner takes the reload button's place, so no new
        // reload can be started from it.
        model.getLoaderData().observe(this, show -> {
            pbLoader.setVisibility(show ? View.VISIBLE : View.GONE);
            ibReload.setVisibility(show ? View.GONE : View.VISIBLE);
        });
    }

    private void initViewPager() {
        adapter = new PagerAdapter(getSupportFragmentManager());

        // Each page is either the fragment that was restored after recreation or a new instance.
        adapter.addFragment(new TabItem(restored(0, new DashboardFragment()), R.string.Dashboard, R.drawable.tab_dashboard));
        adapter.addFragment(new TabItem(restored(1, new MarketPlaceFragment()), R.string.marketplace, R.drawable.ic_marketplace));
        adapter.addFragment(new TabItem(restored(2, new AvailabilityFragment()), R.string.Availability, R.drawable.tab_availability));
        adapter.addFragment(new TabItem(restored(3, new CalendarFragment()), R.string.Calendar, R.drawable.tab_calendar));
        adapter.addFragment(new TabItem(restored(4, new NotificationsFragment()), R.string.Notifications, R.drawable.ic_notification));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Custom tab views can only be attached after setupWithViewPager has created one tab per
        // adapter page.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabItem item = adapter.tabs.get(i);

            View v = LayoutInflater.from(this).inflate(R.layout.tab_mainactivity, null);
            ((ImageView) v.findViewById(R.id.iv_icon)).setImageResource(item.icon);
            ((TextView) v.findViewById(R.id.tv_text)).setText(item.name);

            tabLayout.getTabAt(i).setCustomView(v);
        }

        viewPager.addOnPageChangeListener(new OnTabScrolledListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the dashboard or the marketplace reloads it; the availability tab gets
                // unSavedChanges(false), while onBackPressed passes true.
                TabItem item = adapter.tabs.get(position);

                switch (position) {
                    case 0:
                    case 1:
                        reloadTab(position);
                        break;
                    case 2:
                        ((AvailabilityFragment) item.fragment).unSavedChanges(false);
                        break;
                }

                // The title, subtitle and extra toolbar view follow the selected tab; each
                // fragment supplies its own toolbar view, or null.
                tvTitle.setText(item.name);
                setSubtitle(null);
                addToolbarContent(item.fragment.getToolbar(MainActivity.this));
            }
        });

        // The listener is already attached, so moving from page 0 to page 2 runs onPageSelected
        // and sets up the title and toolbar for availability.
        viewPager.setCurrentItem(2);
    }

    /**
     * After a recreation the fragment manager holds the pages it restored, under the tags that
     * FragmentPagerAdapter gives them, and the pager shows those instead of new ones.
     */
    private BaseCompatTabFragment restored(int position, BaseCompatTabFragment created) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
        return fragment != null ? (BaseCompatTabFragment) fragment : created;
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 2) {
            // On the availability tab, a true result from unSavedChanges(true) consumes the back
            // press and keeps the user on this screen.
            if (((AvailabilityFragment) adapter.tabs.get(2).fragment).unSavedChanges(true)) return;
            super.onBackPressed();
        } else super.onBackPressed();

    }

    private BroadcastReceiver changesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!ACTION_UPDATE_PAGE.equals(action)) return;

            // REMOVE_USER_PLANNING_SLOT reloads the planning data through tab 0; any other value
            // is ignored.
            String what = intent.getStringExtra(WHAT);
            switch (what) {
                case REMOVE_USER_PLANNING_SLOT:
                    reloadTab(0);
                    break;
            }
        }
    };

    public void addToolbarContent(View view) {
        // Clears the container before adding, so it holds at most one tab-supplied view; null just
        // empties it.
        flToolbarContent.removeAllViews();

        if (view != null)
            flToolbarContent.addView(view);
    }

    /**
     * Pairs a tab's fragment with the string and drawable resource ids for its label and icon.
     */
    private class TabItem {
        final BaseCompatTabFragment fragment;
        final int name;
        final int icon;

        public TabItem(BaseCompatTabFragment fragment, int name, int icon) {
            this.fragment = fragment;
            this.name = name;
            this.icon = icon;
        }
    }

    public class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Fragments are created once in initViewPager, or taken from the fragment manager when it
         * restored them, and kept here; getItem returns the same instances that onPageSelected and
         * onBackPressed cast.
         */
        final List<TabItem> tabs = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page; the other pages
            // stay merely started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        public void addFragment(TabItem item) {
            tabs.add(item);
        }
    }
}
