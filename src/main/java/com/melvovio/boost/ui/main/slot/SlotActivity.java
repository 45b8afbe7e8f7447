/*
 * Shows one planning slot as three action-bar tabs backed by a ViewPager. showSlot checks that the
 * slot is available offline, then starts the activity with the slot id and an expenses flag as
 * extras. onCreate reads them back and builds a pager adapter whose pages are the activities,
 * linked-files and info fragments for that id, then adds one tab per page. Tab and page selection
 * stay in step both ways: selecting a page selects its tab, and selecting a tab moves the pager
 * and sets the bar title.
 */
package com.melvovio.boost.ui.main.slot;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.Internet;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.ui.main.helpers.BaseActivity;
import com.melvovio.boost.ui.main.helpers.BoostFragmentInterface;
import com.melvovio.boost.ui.main.slot.tabs.SlotInfoFragment;
import com.melvovio.boost.ui.main.slot.tabs.activities.ActivitiesFragment;
import com.melvovio.boost.ui.main.slot.tabs.linked_files.LinkedFilesFragment;

import java.util.Collection;

public final class SlotActivity extends BaseActivity implements TabListener {

    private static final String TAG = SlotActivity.class.getSimpleName();
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ActionBar actionBar;
    private ViewPager mViewPager;

    /**
     * Taken from the launching intent. The pager adapter reads both whenever it creates a page.
     */
    private long id;
    private boolean loadExpenses;

    /**
     * When offline, the slot opens only if a local join finds it with at least one activity that
     * has at least one task; otherwise a toast is shown and nothing starts. When online, no check
     * is made.
     */
    public static void showSlot(Activity activity, long slotId, boolean loadExpenses) {
        if (!Internet.isConnected(activity)) {
            Collection<UserPlanningSlot> slot = UserPlanningSlot.findWithQuery(UserPlanningSlot.class,
                    "SELECT slot.* FROM user_planning_slot slot " +
                            "INNER JOIN activity ON activity.slot = slot.id " +
                            "INNER JOIN task ON activity.id = task.activity " +
                            "WHERE slot.id = ? GROUP BY slot.id",
                    String.valueOf(slotId));
            // Empty means the slot, its activities or their tasks are not stored locally; GROUP BY
            // reduces any matches to one row.
            if (slot.isEmpty()) {
                Toast.makeText(activity, R.string.action_is_unable_without_internet, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Intent intent = new Intent(activity, SlotActivity.class);
        intent.putExtra("id", slotId);
        intent.putExtra("loadExpenses", loadExpenses);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_main_old);

        // A missing extra gives id 0 and loadExpenses false.
        id = getIntent().getLongExtra("id", 0);
        loadExpenses = getIntent().getBooleanExtra("loadExpenses", false);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        // The platform action bar can be null, for example under a theme without one. The code
        // below checks for that, and without a bar no tabs are added.
        actionBar = getActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // The bar is titled with the slot name only when the slot exists locally; otherwise it
            // keeps its default title.
            UserPlanningSlot slot = UserPlanningSlot.findById(UserPlanningSlot.class, id);
            if (slot != null) {
                actionBar.setTitle(slot.getName());
                Logger.writeLogToFile("GetSchemeRequest open SlotActivity: " + slot.getSlotid());
            }

        }

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Swipes select the matching tab. setSelectedNavigationItem then calls onTabSelected,
        // which sets the pager to the page it already shows and updates the title.
        mViewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (actionBar != null) {
                    actionBar.setSelectedNavigationItem(position);
                }
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        if (actionBar != null) {
            // Adds one tab per page. getIcon and getTitle each create a fresh fragment for
            // position i to read its resource ids.
            for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
                actionBar.addTab(createTab(mSectionsPagerAdapter.getIcon(i), mSectionsPagerAdapter.getTitle(i))
                        .setTabListener(this));
            }
        }
    }

    /**
     * Inflates a custom tab view showing the icon resource and the title. It needs a non-null
     * action bar, so it is called only from inside the null check.
     */
    public Tab createTab(int resid, String title) {
        View v = LayoutInflater.from(this).inflate(R.layout.tab_mainactivity, null);
        TextView tv = v.findViewById(R.id.tv_text);

        tv.setText(title);

        ((ImageView) v.findViewById(R.id.iv_icon)).setImageResource(resid);
        return actionBar.newTab()
                .setCustomView(v);
    }

    /**
     * Moves the pager to the tab's page and retitles the bar with that page's title. For example,
     * tab 2 is the info page, so the bar shows the text of R.string.Info.
     */
    @Override
    public void onTabSelected(Tab tab, FragmentTransaction ft) {
        setPage(tab.getPosition());
        if (actionBar != null) {
            actionBar.setTitle(mSectionsPagerAdapter.getTitle(tab.getPosition()));
        }
    }

    @Override
    public void onTabUnselected(Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(Tab tab, FragmentTransaction ft) {
    }

    public void setPage(int index) {
        mViewPager.setCurrentItem(index);
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to one of the primary sections of the app.
     */
    private final class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call creates a new fragment with the activity's id (and loadExpenses for page 0).
         * Positions 0 to 2 map to activities, linked files and slot info, and any other position
         * also yields slot info.
         */
        @Override
        public Fragment getItem(int position) {
            // Get the Fragment to show for this position.
            // Show 3 total pages.
            switch (position) {
                case 0:
                    return ActivitiesFragment.newInstance(id, loadExpenses);

                case 1:
                    return LinkedFilesFragment.newInstance(id);

                case 2:
                    return SlotInfoFragment.newInstance(id);
            }
            return SlotInfoFragment.newInstance(id);
        }

        /**
         * Returns the page fragment's icon resource, or 0 when the fragment does not implement
         * BoostFragmentInterface.
         */
        public int getIcon(int position) {
            Fragment item = this.getItem(position);
            if (item instanceof BoostFragmentInterface)
                return ((BoostFragmentInterface) item).getIcon();

            return 0;
        }

        /**
         * Resolves the page fragment's title resource to text, or returns an empty string when the
         * fragment does not implement the interface.
         */
        public String getTitle(int position) {
            Fragment item = this.getItem(position);
            if (item instanceof BoostFragmentInterface)
                return getString(((BoostFragmentInterface) item).getTitle());

            return "";
        }

        /**
         * Must match the cases in getItem; the tab loop in onCreate also iterates up to this
         * count.
         */
        @Override
        public int getCount() {
            return 3;
        }
    }
}
