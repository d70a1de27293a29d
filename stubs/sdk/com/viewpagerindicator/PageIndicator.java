/*
 * Stand-in for ViewPagerIndicator's PageIndicator (not served; the original binds the old
 * support ViewPager, the app uses androidx's).
 */
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Unlike the library's interface, this one does not extend ViewPager.OnPageChangeListener.
 */
public interface PageIndicator {
    void setViewPager(ViewPager view);

    void setCurrentItem(int item);
}
