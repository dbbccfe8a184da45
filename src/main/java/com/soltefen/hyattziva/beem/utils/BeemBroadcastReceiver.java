package com.soltefen.hyattziva.beem.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Hears the IM service's "BeemConnectionClosed" broadcast, sent when the connection to the IM
 * server ends, and tells the user why.
 */
public class BeemBroadcastReceiver extends BroadcastReceiver {

	public static final String BEEM_CONNECTION_CLOSED = "BeemConnectionClosed";
	public static final String EXTRA_MESSAGE = "message";

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		if (message != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
