/*
 * Stateless helpers used around SIP calls: they pull the user part out of SIP URIs, match a number
 * to a contact name, signal call-state changes by broadcast, normalize phone numbers and check
 * screen size. The only shared state is the private "loginParameters" preference file, so a value
 * written by setPrefValue is what getPrefValue later returns for the same key.
 */
package com.soltefen.hyattziva.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;

public class MyWuSdkUtils {

	private static final String TAG = "MyWuSdkUtils";

	/**
	 * Returns the part of a SIP URI between the user prefix ("+" or ":") and "@".
	 */
	public static String getNumberFromSipUri(String uri) {
		int start_pos;
		// A "+" wins over ":", so "sip:+15551234@host" yields "+15551234" with the plus kept,
		// while "sip:alice@host" yields "alice"; without an "@" the substring call throws.
		if (uri.contains("+")) {
			start_pos = uri.indexOf("+");
		}
		else if (uri.contains(":")) {
			start_pos = uri.indexOf(":") + 1;
		}
		else {
			// With neither marker, a ':' is prepended so the same offset rule works, e.g. "
			// bob@host " becomes ":bob@host" and yields "bob".
			uri = ":" + uri.trim();
			start_pos = uri.indexOf(":") + 1;
		}
		int end_pos = uri.indexOf("@");
		uri = uri.substring(start_pos, end_pos);
		return uri;
	}

	/**
	 * Same parsing as getNumberFromSipUri, so it returns the URI's user part, not a contact name.
	 */
	public static String getNameFromSipUri(String uri) {
		int start_pos;
		if (uri.contains("+")) {
			start_pos = uri.indexOf("+");
		}
		else if (uri.contains(":")) {
			start_pos = uri.indexOf(":") + 1;
		}
		else {
			uri = ":" + uri.trim();
			start_pos = uri.indexOf(":") + 1;
		}

		int end_pos = uri.indexOf("@");
		uri = uri.substring(start_pos, end_pos);
		return uri;
	}

	/**
	 * Looks up the contact display name for a number; falls back to the number itself.
	 */
	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static String getNameDetailsByNumber(Context context, String number) {
		// Starting from the number means a missing contact, a null cursor or any caught exception
		// returns the input unchanged.
		String name = number;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));
			String[] projection = new String[] { "display_name" };

			Cursor people = context.getContentResolver().query(uri, projection,
					"number = ?", new String[] { number }, null);

			if (people != null) {
				// Only the first matching row is read: its display name is taken, then the cursor
				// is closed and the loop left.
				while (people.moveToNext()) {
					int indexName = people.getColumnIndex("display_name");
					name = people.getString(indexName);

					people.close();
					break;
				}
			}
		}
		 catch (Exception e) {
		 }
		return name;
	}

	public static void startBroadCast(Context context) {
		Intent i = new Intent();
		i.setAction("com.soltefen.hyattziva.service.call_state");
		context.sendBroadcast(i);
	}

	public static void setPrefValue(Context context, String key, String value) {
		if (context != null) {
			SharedPreferences sharedpref = context.getSharedPreferences("loginParameters", Context.MODE_PRIVATE);
			if (sharedpref != null) {
				SharedPreferences.Editor editor = sharedpref.edit();
				if (editor != null) {
					editor.putString(key, value);
					// commit writes synchronously, so a getPrefValue call right after sees the new
					// value.
					editor.commit();
				}
			}
		}
	}

	public static String getPrefValue(Context context, String key) {
		if (context != null) {
			SharedPreferences sharedpref = context.getSharedPreferences("loginParameters", Context.MODE_PRIVATE);
			if (sharedpref != null) {
				// An absent key, like a null context, gives null.
				return sharedpref.getString(key, null);
			}
		}
		return null;
	}

	public static boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout; large and xlarge layouts both count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static DisplayMetrics getDisplayMetrics(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Strips separators and keeps at most the last 10 digits.
	 */
	public static String getValidFormatNumber(String oldnumber) {
		String strTo = "";
		if (oldnumber != null) {
			strTo = PhoneNumberUtils.stripSeparators(oldnumber);
			// Keeps only the trailing ten characters, e.g. "+1 (555) 123-4567" strips to
			// "+15551234567" and becomes "5551234567"; null input gives "".
			strTo = strTo.length() > 10 ? strTo.substring(strTo.length() - 10, strTo.length()) : strTo;
		}
		return strTo;
	}
}
