/*
 * Page-change listener for a ViewPager with empty scroll callbacks, so subclasses only need to
 * implement onPageSelected.
 */
package com.melvovio.boost.helpers.interfaces;

import androidx.viewpager.widget.ViewPager;

public abstract class OnTabScrolledListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
