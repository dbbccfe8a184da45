/*
 * Serves a fixed list of fragments to a ViewPager by position, so the tabs' order and count are
 * those of the list given to the constructor.
 */
package com.soltefen.hyattziva.ui.phone;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The pages of MainActivityPhone's tabs, one fragment each.
 */
public class PagerAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference, so a later change to the caller's list changes what getCount reports.
	 */
	private final List<Fragment> fragments;

	public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
