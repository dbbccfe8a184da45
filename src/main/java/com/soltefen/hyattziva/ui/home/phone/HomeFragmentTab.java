/*
 * Runs the phone home screen's header bar: the title, back button, logo, call button, map icon,
 * speaker toggle and end-call button. Attaching binds to the SIP service, and the connection
 * callback fills the shared `service` reference that the call and hang-up paths read. Creating the
 * view sizes the header, publishes this instance through `getInstance` and tells the host activity
 * to show the grid pager. Other screens then drive the header through `onFragmentTabChange`. The
 * call button's tag feeds `placeCallFromHome`, which records staff-call preferences before handing
 * the number to `UConnectUtils`.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.db.PreferenceModel;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.ui.tablet.OnFragmentTabChangedListener;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

@SuppressLint("NewApi")
public class HomeFragmentTab extends Fragment implements OnClickListener,
		OnFragmentTabChangedListener {

	private static final String TAG = "HomeFragmentTab";

	private MainActivityPhone activityPhone;

	/**
	 * Set in `onCreateView` and returned by `getInstance`, so it is null until a view has been
	 * created and then points at the last fragment that created one.
	 */
	private static HomeFragmentTab tab = null;

	private Button back;
	private TextView mainTitle;
	/**
	 * Static and reassigned on every `onCreateView`; `editor` is taken from it at the same time.
	 */
	private static SharedPreferences mPref;
	private String mTitle;
	private Editor editor;

	private ImageView plusIcon;
	private LinearLayout dialerNote;

	private TextView nameOrNumber;
	private Chronometer callTimer;
	private ImageView logoOnTopView;
	private ImageView callerTopView;
	private ImageView speaker;
	private ImageView endCall;
	/**
	 * Null until `onServiceConnected` runs, and null again after a disconnect; the end-call and
	 * place-call paths read it.
	 */
	private ISipService service;
	private AudioManager audioManager;

	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	public static HomeFragmentTab getInstance() {
		return tab;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a `MainActivityPhone`, or this cast throws `ClassCastException`.
		activityPhone = (MainActivityPhone) activity;

		Intent intent = new Intent("com.soltefen.hyattziva.service.SipService");
		// Restricting the action to this app's package makes the bind intent explicit, which newer
		// Android versions require for `bindService`.
		intent.setPackage(activityPhone.getPackageName());
		activityPhone.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// `unbindService` throws if the connection was never bound, so a failure is logged
			// instead of crashing detach.
			activityPhone.unbindService(connection);
		} catch (Exception e) {
			Log.w(TAG, "Unable to un bind", e);
		}
		activityPhone = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, no view is built, and neither the view fields nor `tab` are set.
		if (container == null) {
			return null;
		}
		Log.i(TAG, "onCreateView");
		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = mPref.edit();
		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		DisplayMetrics dm = UConnectUtils.getDisplayMetrics(getActivity());
		int width = dm.widthPixels;
		View v = inflater.inflate(R.layout.hometab_phone, container, false);
		back = (Button) v.findViewById(R.id.back);
		mainTitle = (TextView) v.findViewById(R.id.mainTitle);
		// The title gets 55% of the screen width and is centred, so on a 1080 px wide screen it is
		// 594 px wide.
		RelativeLayout.LayoutParams paramsOfContent = new RelativeLayout.LayoutParams(
				(int) (width * 0.55f), RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsOfContent.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainTitle.setLayoutParams(paramsOfContent);
		plusIcon = (ImageView) v.findViewById(R.id.plus_map);
		dialerNote = (LinearLayout) v.findViewById(R.id.dialer_notice);
		nameOrNumber = (TextView) v.findViewById(R.id.nameOrNumber);
		callTimer = (Chronometer) v.findViewById(R.id.elapsedTimeStaff);
		logoOnTopView = (ImageView) v.findViewById(R.id.logo);
		callerTopView = (ImageView) v.findViewById(R.id.caller);
		speaker = (ImageView) v.findViewById(R.id.speaker);
		endCall = (ImageView) v.findViewById(R.id.end_call);

		UConnectUtils.isThisBrickellBayApp(logoOnTopView, activityPhone);
		if (UCConstants.REQUIRED_CUSTOM_FONT) {
			FontUtils.setTextViewFont(mainTitle, getActivity());
			FontUtils.setTextViewFont(nameOrNumber, getActivity());
		}
		// Published before the activity is told about the grid pager, so `getInstance` already
		// returns this fragment when that transaction runs.
		tab = this;
		activityPhone.onFragmentTransactionPhone(null, "GRIDVIEWPAGER",
				getResources().getString(R.string.title_activity_home_phone),
				"");
		back.setOnClickListener(this);
		callerTopView.setOnClickListener(this);
		plusIcon.setOnClickListener(this);
		speaker.setOnClickListener(this);
		endCall.setOnClickListener(this);
		return v;
	}

	/**
	 * Called through the tab-change listener to update the header; `mPhoneNo` must not be null,
	 * because `isEmpty` is called on it.
	 */
	@Override
	public void onFragmentTabChange(int backVisibility, String title, String mPhoneNo,
			int mapVisibility) {
		mainTitle.setText(title);
		// The call button's tag carries "number-:-title" for placing the call
		callerTopView.setTag(mPhoneNo + "-:-" + title);
		// An empty number hides the call button but keeps its space in the layout.
		if (mPhoneNo.isEmpty()) {
			callerTopView.setVisibility(View.INVISIBLE);
		} else {
			callerTopView.setVisibility(View.VISIBLE);
		}
		// VISIBLE shows back and title and hides the logo, INVISIBLE does the reverse, and GONE
		// collapses back and title but leaves the logo as it was; any other value changes none of
		// them.
		if (View.VISIBLE == backVisibility) {
			back.setVisibility(View.VISIBLE);
			mainTitle.setVisibility(View.VISIBLE);
			logoOnTopView.setVisibility(View.INVISIBLE);
		} else if (View.INVISIBLE == backVisibility) {
			back.setVisibility(View.INVISIBLE);
			mainTitle.setVisibility(View.INVISIBLE);
			logoOnTopView.setVisibility(View.VISIBLE);
		} else if (View.GONE == backVisibility) {
			back.setVisibility(View.GONE);
			mainTitle.setVisibility(View.GONE);
		}
		// These three values are passed straight to the map icon; any other value leaves it
		// unchanged.
		if (View.VISIBLE == mapVisibility) {
			plusIcon.setVisibility(View.VISIBLE);
		} else if (View.INVISIBLE == mapVisibility) {
			plusIcon.setVisibility(View.INVISIBLE);
		} else if (View.GONE == mapVisibility) {
			plusIcon.setVisibility(View.GONE);
		}

	}

	private void showDialerNote(boolean show, String text) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			activityPhone.onBackPressed();
			break;
		}
		case R.id.caller: {
			// When not logged in, the login flow starts and no call is placed.
			if (!activityPhone.isLogin()) {
				activityPhone.makeLogin();
			} else {
				// A limit of -1 keeps trailing empty fields, so a tag of "101-:-" still splits
				// into "101" and "", and `phName[1]` exists; "101-:-Front Desk" gives "101" and
				// "Front Desk".
				String[] phName = ((String) v.getTag()).split("-:-", -1);
				String phNum = phName[0];
				String title = phName[1];
				placeCallFromHome(phNum, title);
			}
			break;
		}
		case R.id.plus_map: {
			// The map dialog opens only when a `MapPhone` instance exists.
			if (MapPhone.getInstance() != null) {
				MapPhone.getInstance().gvDialogMap.show();
			}
			break;
		}
		case R.id.speaker: {
			// The speaker state lives in the view's content description: "ON" turns the
			// speakerphone off, "OFF" turns it on, and any other text leaves everything unchanged.
			String speak = (String) v.getContentDescription();
			if (speak.equals("ON")) {
				audioManager.setSpeakerphoneOn(false);
				speaker.setImageResource(R.drawable.speaker_callthe_staff);
				v.setContentDescription("OFF");
			} else if (speak.equals("OFF")) {
				audioManager.setSpeakerphoneOn(true);
				speaker.setImageResource(R.drawable.speaker_select_callthe_staff);
				v.setContentDescription("ON");
			}
			break;
		}
		case R.id.end_call: {
			Log.e(TAG, "endCall");
			// The in-progress flag is cleared and committed before the hang-ups; reading it back
			// only feeds the log.
			editor.putBoolean(getResources().getString(R.string.pref_call_prog),
							false).commit();
			boolean isCallInProgress = mPref.getBoolean(getResources()
					.getString(R.string.pref_call_prog), false);
			Log.i(TAG, "endCisCallInProgress==" + isCallInProgress);
			// The loop stops at the first slot whose call info is null, and a `RemoteException`
			// ends it early.
			try {
				// Call ids are the service's call slots; an ended call answers -1.
				for (int callId = 0; service.getCallInfo(callId) != null; callId++) {
					int hangUp = service.hangup(callId, 0);
					Log.e(TAG, "hangUp " + callId + " ============= " + hangUp);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}

		default:
			break;
		}

	}

	/**
	 * Stores the title, strips separators from the number (for example "+1 555-0100" becomes
	 * "+15550100"), and places the call only if the result is non-empty and passes `isNumber`;
	 * otherwise it returns silently.
	 */
	public void placeCallFromHome(String toCall, String title) {
		mTitle = title;
		String normalizeNumber = PhoneNumberUtils.stripSeparators(toCall);
		Log.i(TAG, "placeCallWithOptions : =========== " + normalizeNumber);
		if (!TextUtils.isEmpty(normalizeNumber)
				&& UConnectUtils.isNumber(normalizeNumber)) {
			// Inserts a default preference row first when the staff-call key is absent, so the two
			// updates below have a row to change.
			if (!DatabaseHandler.getInstance(activityPhone).isAlreadyInseted(DatabaseHandler.PREF_IS_CALL_FROM_STAFF)) {
				DatabaseHandler.getInstance(activityPhone).insertDummyValuesInUserPreferences(new PreferenceModel());
			}
			DatabaseHandler.getInstance(activityPhone).updateIntInUserPreference(
							"pref_is_call_from_staff", 1);
			DatabaseHandler.getInstance(activityPhone)
					.updateStringInUserPreference(
							"pref_staff_call_name", title);
			// The last dialled number is committed synchronously before the call is handed off.
			editor.putString(getString(R.string.lastcall_number),
					normalizeNumber).commit();
			// Passes the current `service` field, which is still null if the binding has not
			// connected yet.
			UConnectUtils.placeCallWithOptions(service, activityPhone,
					normalizeNumber);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
