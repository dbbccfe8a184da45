package com.soltefen.hyattziva.utils;

public class MyWuSdkConstants {

	/**
	 * Common strings
	 * 
	 */
	public static final String STAFF_CALL_STATE = "staff_call_state"; 

	public static final String CALL_HISTORY = "com.soltefen.hyattziva.history.HistoryActivity";

	/**
	 * Stores String value for Sip server domain
	 * 
	 */
	public static final String PREF_SIPSERVER = "PREF_SIPSERVER";
	public static final String UPDATE_MESSAGE_VIEW = "com.soltefen.hyattziva.UPDATE_MESSAGE_VIEW";
	public static final String UPDATE_LAST_MESSAGE_VIEW = "com.soltefen.mecabo.UPDATE_LAST_MESSAGE_VIEW";
	public static final String UPDATE_STAFF_CALL_VIEW = "com.soltefen.hyattziva.update_staff_call_view";

	/**
	 * used to store value of receive incoming calls.
	 * 
	 */
	public static final String KEY_RECEIVE_CALLS = "receivecalls";

	public static final int SIP_PROFILE_ACOUNT_ID = 1;
}
