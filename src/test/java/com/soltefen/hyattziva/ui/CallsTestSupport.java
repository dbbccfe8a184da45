package com.soltefen.hyattziva.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.android.providers.contacts.ContactsProviderStandIn;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.api.SipCallSession;
import com.soltefen.hyattziva.api.SipProfile;
import com.soltefen.hyattziva.beem.service.BeemService;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.service.SipProfileProvider;
import com.soltefen.hyattziva.service.SipService;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * What the calling screens' tests share: a user logged in as the login leaves it (prefs and SIP
 * account 1), SipService bound by the action the screens use (the PBX stand-in must run: bash
 * stubs/servers.sh start), and the contacts provider stand-in.
 */
public final class CallsTestSupport {

	public final Application app = RuntimeEnvironment.getApplication();
	/** The account's user; unique, as the PBX is shared. */
	public final String me = "20" + (System.nanoTime() % 90000 + 10000);
	private final ServiceController<SipService> controller;
	private final ISipService service;

	public CallsTestSupport() {
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
		Robolectric.setupContentProvider(SipProfileProvider.class, SipProfile.AUTHORITY);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pref_login_flag_key), true)
				.putString(app.getString(R.string.pref_online_number), "Not-Active")
				.putString(app.getString(R.string.property_id), "101").commit();
		// DatabaseHandler keeps its instance from test to test: start with an empty call log.
		DatabaseHandler.getInstance(app).deleteCallLogs();
		Intent intent = new Intent("com.soltefen.hyattziva.service.SipService").setPackage(app.getPackageName());
		controller = Robolectric.buildService(SipService.class, intent).create();
		service = ISipService.Stub.asInterface(controller.get().onBind(intent));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, SipService.class), service.asBinder());
		UConnectUtils.createOrUpdateSipAccount(me, "secret", app);
		// The IM service is not part of the calls; its screens stay unbound.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BeemService.class));
	}

	public void stop() {
		controller.destroy();
	}

	public void addContact(String name, String number) {
		ContentValues v = new ContentValues();
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.NUMBER, number);
		app.getContentResolver().insert(Phone.CONTENT_URI, v);
	}

	/** The phone's main screen on its dialer tab, as a tap on the tab leaves it. */
	public MainActivityPhone phoneDialer() {
		MainActivityPhone activity = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idle();
		return activity;
	}

	/** The tablet's main screen after a tap on its phone button. */
	public MainActivityTab tabletDialer() {
		MainActivityTab activity = Robolectric.buildActivity(MainActivityTab.class).setup().get();
		activity.findViewById(R.id.phone).performClick();
		idle();
		return activity;
	}

	/** Starts the activity the app asked for last, as the host would. */
	public <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lays a view out again, as a frame would, so that a list's rows show the adapter's data. */
	public static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 800, 1200);
	}

	/**
	 * Scrolls the list to its 11th row, drags the second shown row sideways past half its width, as a
	 * finger does, lets the animations run, and returns the second shown row.
	 */
	public static View swipeInScrolledList(ListView list) {
		layout(list);
		list.setSelection(10);
		layout(list);
		swipeRow(list, list.getWidth() * 0.7f);
		return list.getChildAt(1);
	}

	/** Drags the list's second shown row sideways by dx, slowly, then lets go and lets the animations run. */
	public static void swipeRow(ListView list, float dx) {
		View row = list.getChildAt(1);
		int[] loc = new int[2];
		list.getLocationOnScreen(loc);
		float x = loc[0] + 10;
		float y = loc[1] + row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		send(list, t, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			send(list, t, t + 100 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y);
		}
		send(list, t, t + 900, MotionEvent.ACTION_UP, x + dx, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void send(ListView list, long down, long time, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Runs the main looper, and background work, for a while. */
	public static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Puts a call in the app's call log; a missed call (3) comes unread. */
	public void log(String number, int type, String date) {
		ContentValues v = new ContentValues();
		v.put(DatabaseHandler.CALL_NUMBER, number);
		v.put(DatabaseHandler.CALL_TYPE, type);
		v.put(DatabaseHandler.CALL_DATE, date);
		v.put(DatabaseHandler.KEY_CALL_IS_READ, type == 3 ? 1 : 0);
		DatabaseHandler.getInstance(app).insertValues(DatabaseHandler.TABLE_CALL_LOG, v);
	}

	/** Waits until SipService has a call in progress, answered by the PBX. */
	public void awaitCallInProgress() throws InterruptedException {
		String prog = app.getString(R.string.pref_call_prog);
		for (int i = 0; i < 100 && !PreferenceManager.getDefaultSharedPreferences(app).getBoolean(prog, false); i++) {
			idle();
		}
		Thread.sleep(500);
	}

	/** Whether SipService has a call that has not ended. */
	public boolean callInProgress() throws Exception {
		for (int callId = 0; service.getCallInfo(callId) != null; callId++) {
			if (service.getCallInfo(callId).getCallState() != SipCallSession.STATE_DISCONNECTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The types of the calls logged to number, once as many as wanted are there; a call goes to the log as it
	 * ends, so each call in progress is hung up, as end call does (the PBX answers a number no app registered).
	 */
	public String calls(String number, int wanted) throws Exception {
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < 100 && types.length() < wanted; i++) {
			idle();
			for (int callId = 0; service.getCallInfo(callId) != null; callId++) {
				service.hangup(callId, 0);
			}
			types.setLength(0);
			Cursor c = DatabaseHandler.getInstance(app).getCallLogsByNumber(number);
			try {
				while (c.moveToNext()) {
					types.append(c.getInt(c.getColumnIndex(DatabaseHandler.CALL_TYPE)));
				}
			} catch (IllegalStateException e) {
				// DatabaseHandler.addCallLog, on SipService's thread, closed the shared database.
				types.setLength(0);
			}
			c.close();
		}
		return types.toString();
	}
}
