package com.soltefen.hyattziva.api;

import android.net.Uri;

/**
 * A SIP account as the SipProfileProvider stores it; account 1 is the guest's.
 */
public class SipProfile {

	public static final String AUTHORITY = "com.soltefen.hyattziva.sipprofile";
	public static final String ACCOUNTS_TABLE_NAME = "accounts";
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + ACCOUNTS_TABLE_NAME + "/");

	public static final String FIELD_ID = "id";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_DATA = "data";
}
