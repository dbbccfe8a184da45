/*
 * Stand-in for ViewPagerIndicator's PageIndicator. The library is served only as an apklib whose
 * source does not compile against android-all (its IcsLinearLayout clashes with a hidden
 * LinearLayout method). Only what the app calls.
 */
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void notifyDataSetChanged();
}
