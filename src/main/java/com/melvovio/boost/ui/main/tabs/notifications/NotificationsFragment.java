/*
 * Shows the notifications screen as two swipeable pages with a tab strip. On setup it clears
 * pending app notifications, attaches a two-page adapter to the pager and links the tabs to the
 * pager. Page 0 is a list built with the system flag false and titled with the team string, and
 * page 1 is built with the flag true and titled with the live string. The static active flag
 * tracks whether the screen is between resume and pause.
 */
package com.melvovio.boost.ui.main.tabs.notifications;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.melvovio.boost.R;
import com.melvovio.boost.helpers.managers.AppNotifManager;
import com.melvovio.boost.ui.main.helpers.BaseCompatTabFragment;
import com.melvovio.boost.ui.main.tabs.notifications.tab.NotificationsTabFragment;

public class NotificationsFragment extends BaseCompatTabFragment {

    /**
     * Set true in onResume and false in onPause; because it is static, it is shared by every
     * instance and reflects whichever instance last changed it.
     */
    public static boolean isActive;

    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager pager;

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void init() {
        // Clears all notifications held by the app notification manager each time the screen sets
        // up its views.
        AppNotifManager.getManager().clearAll();
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notifications;
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            // With this behavior only the visible page is moved to resumed; the other page stays
            // at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 yields false (the non-system list) and any other position yields true.
            return NotificationsTabFragment.getInstance(position != 0);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.boost_team);
            }
            return getString(R.string.boost_live);
        }

        @Override
        public int getCount() {
            // A fixed count of two, which matches getItem and getPageTitle treating every position
            // other than 0 as the second page.
            return 2;
        }
    }
}
