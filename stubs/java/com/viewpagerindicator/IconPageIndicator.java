/*
 * Stand-in for ViewPagerIndicator's IconPageIndicator (served only as an apklib that does not compile
 * against android-all): a row with one icon per page of a ViewPager, from its IconPagerAdapter; the
 * icon of the current page is selected, and it follows the pager as it turns.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPageIndicator extends HorizontalScrollView implements PageIndicator {
    private final LinearLayout icons;
    private ViewPager viewPager;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        icons = new LinearLayout(context);
        icons.setGravity(Gravity.CENTER);
        addView(icons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        select(item);
    }

    @Override
    public void notifyDataSetChanged() {
        icons.removeAllViews();
        // A pager without an adapter fails here with a NullPointerException, where the library's
        // setViewPager throws IllegalStateException.
        IconPagerAdapter adapter = (IconPagerAdapter) viewPager.getAdapter();
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            icon.setPadding(padding, 0, padding, 0);
            icons.addView(icon);
        }
        select(Math.min(viewPager.getCurrentItem(), adapter.getCount() - 1));
    }

    private void select(int index) {
        for (int i = 0; i < icons.getChildCount(); i++) {
            icons.getChildAt(i).setSelected(i == index);
        }
        if (index >= 0 && index < icons.getChildCount()) {
            final View icon = icons.getChildAt(index);
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(icon.getLeft() - (getWidth() - icon.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
