/*
 * Reacts to a broadcast by starting a background thread that checks the foreground task. If an
 * incoming-call screen is on top, the thread sleeps and checks again; otherwise it launches the
 * tablet or phone main activity and stops. The received context is kept in a field so the thread
 * can reach system services and start activities.
 */
package com.soltefen.hyattziva.utils.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = AlarmReceiver.class.getSimpleName();
	private Context mContext;

	Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			// Each pass either finds the call screen and waits 50 seconds before retrying, or
			// starts the main activity and ends the loop.
			while (isInCallElseShowAlarm()) {
				try {
					Thread.sleep(50000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.e(TAG, "Exception in myRunnable" + e);
				}
			}
			Looper.prepare();

		}
	};

	@Override
	public void onReceive(Context c, Intent intent) {
		mContext = c;
		Thread myThread = new Thread(myRunnable);
		myThread.start();

	}

	private boolean isInCallElseShowAlarm() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single most recent task is requested, so each check looks at one top activity
		// at most.
		List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
		boolean isInCall = false;
		Intent alarmIntent;

		for (ActivityManager.RunningTaskInfo aTask : alltasks) {
			Log.d(TAG, aTask.topActivity.getClassName());
			if (aTask.topActivity.getClassName().equals("com.soltefen.hyattziva.ui.dialpad.tablet.IncomingCallActivityTab")
					|| aTask.topActivity.getClassName().equals("com.soltefen.hyattziva.ui.dialpad.phone.IncomingCallActivity")) {
				isInCall = true;
				break;
			} else {
				isInCall = false;

				if (UConnectUtils.isTablet(mContext)) {
					alarmIntent = new Intent(mContext, MainActivityTab.class);
				} else {
					alarmIntent = new Intent(mContext, MainActivityPhone.class);
				}
				alarmIntent.setAction("com.soltefen.hyattziva.utils.common.AlarmReceiver");
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
				// non-activity context.
				alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				mContext.startActivity(alarmIntent);
			}

		}

		return isInCall;
	}

}
