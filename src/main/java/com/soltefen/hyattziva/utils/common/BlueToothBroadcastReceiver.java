/*
 * Logs Bluetooth broadcasts by action. Device found, ACL connected, disconnect requested,
 * disconnected and discovery finished each get a message, and any other action is logged with its
 * name; nothing else is changed.
 */
package com.soltefen.hyattziva.utils.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BlueToothBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_ACL_CONNECTED = "BluetoothDevice.ACTION_ACL_CONNECTED";
	public static final String ACTION_ACL_DISCONNECT_REQUESTED = "BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED";
	public static final String ACTION_ACL_DISCONNECTED = "BluetoothDevice.ACTION_ACL_DISCONNECTED";

	private static final String TAG = BlueToothBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, " onReceive=== " + intent);

		// Returning early on a null intent or action means the comparisons below never see null.
		// Each comparison also puts the framework constant on the left.
		if (intent == null || intent.getAction() == null) {
			return;
		}

		String action = intent.getAction();

		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			Log.e(TAG, "Bluetooth connect blu===========Device found");
		} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			Log.e(TAG, "Bluetooth connect blu===========Device is now connected");
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// Discovery finished and disconnect requested log the same bare message, so the log
			// alone cannot tell these two events apart.
			Log.e(TAG, "Bluetooth connect blu===========");
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
			Log.e(TAG, "Bluetooth connect blu===========");
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			Log.e(TAG, "Bluetooth connect blu===========Device has disconnected");
		} else {
			Log.e(TAG, "Bluetooth connect blu===========" + action);
		}
	}
}
