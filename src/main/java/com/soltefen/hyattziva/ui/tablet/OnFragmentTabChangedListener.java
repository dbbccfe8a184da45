package com.soltefen.hyattziva.ui.tablet;

public interface OnFragmentTabChangedListener {

	/**
	 * @param backVisibility the visibility of the back button and title
	 * @param title the fragment title
	 * @param phoneNo the number the call button dials
	 * @param mapVisibility the visibility of the map's plus icon
	 * 
	 */
	void onFragmentTabChange(int backVisibility, String title, String phoneNo, int mapVisibility);
}
