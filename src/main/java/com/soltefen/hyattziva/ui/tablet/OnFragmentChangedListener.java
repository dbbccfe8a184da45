package com.soltefen.hyattziva.ui.tablet;

import android.support.v4.app.Fragment;

public interface OnFragmentChangedListener {

	/**
	 * @param fragment the new fragment
	 */
	void onFragmentChange(Fragment fragment);
}
