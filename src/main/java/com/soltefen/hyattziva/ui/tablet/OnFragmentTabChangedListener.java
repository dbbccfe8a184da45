package com.soltefen.hyattziva.ui.tablet;

public interface OnFragmentTabChangedListener {

	/**
	 * @param tabId the tab id
	 * @param tag the fragment tag
	 * @param title the fragment title
	 * @param parentId the parent id
	 * 
	 */
	void onFragmentTabChange(int tabId, String tag, String title, int parentId);
}
