/*
 * Tracks the device's network type when connectivity-change broadcasts arrive. It records WiFi,
 * mobile or none in a static string shared across instances. It then calls getConnection(null) on
 * the tablet or phone main activity that matches the device, if an instance exists.
 */
package com.soltefen.hyattziva.utils.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;

public class CustomBroadcastReceiver extends BroadcastReceiver {

	public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * The field is static so the value outlives each short-lived receiver instance. It holds
	 * "WiFi", "3G", or an empty string when neither network is up.
	 */
	private static String currentConnection = "";
	private ConnectivityManager connMgr;

	private String TAG = "CustomBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, " onReceive=== " + intent);

		if (intent == null || intent.getAction() == null) {
			return;
		}

		// The action match ignores case, and any other action does nothing here.
		if (intent.getAction().equalsIgnoreCase(CONNECTIVITY_CHANGE)) {

			connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// WiFi is checked first, so when both WiFi and mobile are connected or connecting, the
			// result is "WiFi". Null network info for a type counts as not connected.
			if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
					&& connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
							.isConnectedOrConnecting()) {

				setCurrentConnection("WiFi");

			} else if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
					&& connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
							.isConnectedOrConnecting()) {

				setCurrentConnection("3G");
			} else {
				setCurrentConnection("");
			}

			Log.i(TAG, " onReceive=== " + getCurrentConnection());

			if (UConnectUtils.isTablet(context)) {
				// A null instance skips the refresh for that form factor.
				if (MainActivityTab.getInstance() != null) {
					MainActivityTab.getInstance().getConnection(null);
				}
			} else {
				if (MainActivityPhone.getInstance() != null) {
					MainActivityPhone.getInstance().getConnection(null);
				}
			}

		}

	}

	public static String getCurrentConnection() {
		return currentConnection;
	}

	public static void setCurrentConnection(String currentConnection) {
		CustomBroadcastReceiver.currentConnection = currentConnection;
	}

}
