package com.soltefen.hyattziva.utils.common;

public class Compatibility {

	/**
	 * The id of the action bar's home (up) item.
	 */
	public static int getHomeMenuId() {
		return android.R.id.home;
	}
}
