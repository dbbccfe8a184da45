/*
 * Hosts the phone screen: five icon-only TabHost tabs kept in step with a paging CustomViewPager
 * of home, dialer, messages, chat and about fragments, plus detail fragments stacked over the home
 * area. Tab changes and page selections drive each other through onTabChanged and onPageSelected,
 * and login, call-in-progress and first-initialise flags are re-read from default
 * SharedPreferences at each decision. A CMS menu pick either opens a local fragment at once or
 * runs a Volley JSON GET, whose result opens a browser or goes to onFragmentTransactionPhone. Each
 * resume starts the SIP service, registers the connectivity receiver and may run a version check
 * that can clear the main-menu cache and restart the activity. Sign-out stops the services in the
 * background and then clears the login keys.
 */
package com.soltefen.hyattziva.ui.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.SipProfile;
import com.soltefen.hyattziva.beem.service.BeemService;
import com.soltefen.hyattziva.beem.ui.LoginAnimPhone;
import com.soltefen.hyattziva.listener.phone.CustomViewPager;
import com.soltefen.hyattziva.ui.BeemApplication;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.LauncherActivity;
import com.soltefen.hyattziva.ui.chat.phone.ChatFragmentTab;
import com.soltefen.hyattziva.ui.cms.tablet.TestTopics2;
import com.soltefen.hyattziva.ui.cms.tablet.TopicList;
import com.soltefen.hyattziva.ui.dialpad.phone.DialerFragment;
import com.soltefen.hyattziva.ui.home.phone.AlarmFragmentPhone;
import com.soltefen.hyattziva.ui.home.phone.CallTheStaffFragmentPhone;
import com.soltefen.hyattziva.ui.home.phone.CataLogueViewFragPhone;
import com.soltefen.hyattziva.ui.home.phone.HomeFragment;
import com.soltefen.hyattziva.ui.home.phone.HomeFragmentTab;
import com.soltefen.hyattziva.ui.home.phone.InfoFragPhone;
import com.soltefen.hyattziva.ui.home.phone.MapPhone;
import com.soltefen.hyattziva.ui.home.phone.SimpleViewFragPhone;
import com.soltefen.hyattziva.ui.home.phone.Take3FragmentPhone;
import com.soltefen.hyattziva.ui.home.phone.WeatherFragmentPhone;
import com.soltefen.hyattziva.ui.messages.phone.MessagesFragment;
import com.soltefen.hyattziva.ui.settings.phone.AboutFragment;
import com.soltefen.hyattziva.ui.tablet.OnFragmentTransactionListenerPhone;
import com.soltefen.hyattziva.utils.MyWuSdkConstants;
import com.soltefen.hyattziva.utils.common.CustomBroadcastReceiver;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityPhone extends FragmentActivity implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener,
		OnFragmentTransactionListenerPhone {

	private final String TAG = "MainActivityPhone";

	private PagerAdapter mPagerAdapter;

	private TabHost mTabHost;

	/**
	 * Tab indices are used directly as pager page indices, so they must match the order tabs are
	 * added in initialiseTabHost and fragments in initialiseViewPager.
	 */
	private final int MSG_TAB_ID = 2;

	private final int HOME_TAB_ID = 0;

	private final int DIALER_TAB_ID = 1;

	private SharedPreferences mPref;

	private CustomViewPager mViewPager;

	private Dialog popup;

	private SharedPreferences.Editor editor;

	/**
	 * Cached login flag, refreshed from mPref in onCreate, onTabChanged and onResume rather than
	 * trusted between calls.
	 */
	private boolean isLogin = false;

	private String locale;

	/**
	 * Read in onResume; when the stored first-initialize flag is true the pager is rebuilt once
	 * and the flag is written back as false.
	 */
	private boolean isInitialize;

	/**
	 * Untitled, transparent, non-dimming busy dialog shown by indicatorAnim while a CMS request
	 * runs and dismissed by each outcome of that request or by getConnection.
	 */
	private Dialog indiacatorDialog;

	private Animation mRotateAnim;

	private AlertDialog alert;

	/**
	 * Result of stopping the IM service during sign-out; LogoutAsyncTask.onPostExecute uses it to
	 * decide whether LauncherActivity opens.
	 */
	private boolean isServiceStop = false;

	/**
	 * Connectivity receiver registered in onResume and unregistered in onDestroy; getConnection
	 * also writes its static current-connection value.
	 */
	private CustomBroadcastReceiver cusRec = new CustomBroadcastReceiver();

	private static final Intent SERVICE_INTENT = new Intent();

	private boolean isCallInProgress = false;

	/**
	 * Set in onCreate to the most recently created activity so other classes can reach it through
	 * getInstance; null before any onCreate.
	 */
	private static MainActivityPhone instance;

	public static MainActivityPhone getInstance() {
		return instance;
	}

	/**
	 * Sets the components of the intent
	 */

	static {
		SERVICE_INTENT.setComponent(new ComponentName(
				"com.soltefen.hyattziva",
				"com.soltefen.hyattziva.beem.service.BeemService"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, " onCreate ");
		super.onCreate(savedInstanceState);
		// The thread policy is set to permit everything, so network and disk work on the main
		// thread is not flagged; the version check guards the StrictMode API, which does not exist
		// below Gingerbread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}
		UConnectUtils.setLauncher(true);
		mPref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = mPref.edit();
		isLogin = mPref.getBoolean(
				getString(R.string.pref_login_flag_key),
				false);

		setContentView(R.layout.main_phone);

		// Published before the tabs are built, so the instance is already set when onTabChanged
		// first runs.
		instance = MainActivityPhone.this;

		// The busy dialog is built once here and reused for every CMS request.
		indiacatorDialog = new Dialog(MainActivityPhone.this);
		indiacatorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		indiacatorDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		indiacatorDialog.setContentView(R.layout.indicator_dialog);
		indiacatorDialog.setCanceledOnTouchOutside(false);

		Window window = indiacatorDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mRotateAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rotate_and_scale);
		UConnectUtils.addAnimationFrameCount(mRotateAnim);

		// popup has to exist before any request can fail, because getConnection shows it when no
		// network is found.
		alertPopupInitialize();

		// Building the tabs ends with a manual onTabChanged on the home tab, which creates the
		// pager and shows page 0.
		initialiseTabHost(savedInstanceState);

		// The language code, for example en, is sent as the lang parameter of content requests.
		this.locale = Locale.getDefault().getLanguage();

		Intent intent = getIntent();
		if (intent != null) {
			// An alarm-receiver action on the launching intent shows the same alert that
			// manageNotificationClicks shows for later intents when the alarm fragment is already
			// on top.
			if (intent.getAction() != null
					&& intent.getAction().equalsIgnoreCase(
							"com.soltefen.hyattziva.utils.common.AlarmReceiver")) {
				UConnectUtils.showAlert(MainActivityPhone.this, 1);
			}
		}

		// A logged-in user with no running BeemService is sent through LoginAnimPhone, with
		// request code 1, to restore the IM connection.
		if (isLogin && !UConnectUtils.isMyServiceRunning(BeemService.class, this)) {// makes
																					// im
																					// connection
			Intent loginIntent = new Intent(MainActivityPhone.this,
			LoginAnimPhone.class);
			startActivityForResult(loginIntent, 1);

		}

	}

@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only intents that carry an action are routed; manageNotificationClicks acts on the alarm
		// action and ignores any other.
		if (intent != null) {
			if (intent.getAction() != null) {
				String action = intent.getAction();
				manageNotificationClicks(intent, action);
			}
		}
	}

	/**
	 * on changing tab this will get called
	 */

	public void onTabChanged(String tabId) {

		// tabId is ignored and the position comes from the TabHost, which is why initialiseTabHost
		// can call this with an empty string.
		int pos = this.mTabHost.getCurrentTab();

		isCallInProgress = mPref.getBoolean(getResources()
				.getString(R.string.pref_call_prog), false);

		// While the call-in-progress preference is set, choosing the dialer tab only shows an
		// alert and returns before the pager is moved.
		if (isCallInProgress && pos == DIALER_TAB_ID) {
			UConnectUtils.showCallInProgressAlert(MainActivityPhone.this);

			return;
		} else {

			isLogin = mPref.getBoolean(
					getString(R.string.pref_login_flag_key),
					false);
		
		// Every tab except home needs login: the login screen opens and the tab is reset to home,
		// which re-enters this method with pos 0 and so passes this check.
		if (pos != HOME_TAB_ID && isLogin != true) {
			Log.e(TAG, "onTabChanged========");
			startActivity(new Intent(getApplicationContext(),
					LoginActivityPhone.class));
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up);
			mTabHost.setCurrentTab(HOME_TAB_ID);
		} else {

			// The pager is built lazily on the first permitted tab change, normally the home tab
			// selected during initialiseTabHost.
			if (mViewPager == null) {

				initialiseViewPager();
				mViewPager.setCurrentItem(pos);
			} else
				mViewPager.setCurrentItem(pos);

			// The notified flag is true only while the messages tab (index 2) is shown, and the
			// messages fragment, if one exists, refreshes its view on entry.
			if (pos != MSG_TAB_ID) {
				UConnectUtils.setNotified(false);

			} else {
				UConnectUtils.setNotified(true);
				MessagesFragment messagesFragment = MessagesFragment.getInstance();
				if (messagesFragment != null) {
					messagesFragment.updateView();
				}

			}

		}}
	}

	public void onPageScrollStateChanged(int state) {
		// Paging is turned off both when scrolling goes idle and when it settles; the dragging
		// state falls to default and changes nothing.
		switch (state) {
		case CustomViewPager.SCROLL_STATE_IDLE:
			mViewPager.setPagingEnabled(false);
			break;
		case CustomViewPager.SCROLL_STATE_SETTLING:
			mViewPager.setPagingEnabled(false);
			break;
		default:
			break;
		}

	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	// selects the tab matching the shown page
	public void onPageSelected(int position) {
		// TabHost calls onTabChanged only when the index really changes, and that callback sets
		// the pager to the same page, so the two listeners do not loop.
		this.mTabHost.setCurrentTab(position);
	}

	/**
	 * Five icon-only tabs are added in pager order, then onTabChanged is called once by hand,
	 * because setting the listener after the first tab is already current does not fire it.
	 */
	private void initialiseTabHost(Bundle args) {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab when the TabHost is not hosted by a TabActivity.
		mTabHost.setup();

		AddTab(getApplicationContext(), this.mTabHost,
				this.getTabSpec("", R.drawable.home_selector));

		AddTab(getApplicationContext(), this.mTabHost,
				this.getTabSpec("", R.drawable.dialer_selector));

		AddTab(getApplicationContext(), this.mTabHost,
				this.getTabSpec("", R.drawable.message_selector));

		AddTab(getApplicationContext(), this.mTabHost,
				this.getTabSpec("", R.drawable.chat_selector));

		AddTab(getApplicationContext(), this.mTabHost,
				this.getTabSpec("", R.drawable.about_selector));

		mTabHost.setOnTabChangedListener(this);
		onTabChanged("");

	}

	/**
	 * Builds a spec whose indicator is an inflated layout showing only the given icon; each call
	 * here passes an empty tag, so tabs are told apart by index.
	 */
	public TabHost.TabSpec getTabSpec(String tname, int drawable) {
		TabHost.TabSpec spec;
		spec = mTabHost.newTabSpec(tname);
		View tabIndicator = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.tab_indicator_phone,
						mTabHost.getTabWidget(), false);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.image);
		icon.setImageResource(drawable);
		spec.setIndicator(tabIndicator);
		return spec;
	}

	private void AddTab(Context context, TabHost tabHost,
			TabHost.TabSpec tabSpec) {
		tabSpec.setContent(new TabFactory(context));
		tabHost.addTab(tabSpec);
	}

	/**
	 * Content factory returning an empty zero-sized view for each tab, since the visible content
	 * lives in the pager and not in the TabHost.
	 */
	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}

	/**
	 * Fragments are listed in tab order: home, dialer, messages, chat, about. Each call creates
	 * new instances and replaces the adapter.
	 */
	private void initialiseViewPager() {
		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(getApplicationContext(),
				HomeFragmentTab.class.getName()));
		fragments.add(Fragment.instantiate(getApplicationContext(),
				DialerFragment.class.getName()));
		fragments.add(Fragment.instantiate(getApplicationContext(),
				MessagesFragment.class.getName()));
		fragments.add(Fragment.instantiate(getApplicationContext(),
				ChatFragmentTab.class.getName()));
		fragments.add(Fragment.instantiate(getApplicationContext(),
				AboutFragment.class.getName()));
		this.mPagerAdapter = new PagerAdapter(super
				.getSupportFragmentManager(), fragments);
		this.mViewPager = (CustomViewPager) findViewById(R.id.tabviewpager);
		this.mViewPager.setAdapter(this.mPagerAdapter);
		this.mViewPager.setOnPageChangeListener(this);

		// With five pages, at most four are ever off screen, so a limit of 5 keeps every fragment
		// alive.
		this.mViewPager.setOffscreenPageLimit(5);
		this.mViewPager.setCurrentItem(HOME_TAB_ID);

	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "broadcast calling from onresume");
		// The SIP service is started on every resume by its implicit action; LogoutAsyncTask stops
		// it with the same action.
		startSipService();
		registerReceiver(cusRec, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
		isLogin = mPref.getBoolean(
				this.getString(R.string.pref_login_flag_key),
				false);
		isInitialize = mPref.getBoolean(
				getString(R.string.pref_first_initialize_flag_key),
				false);
		// A set first-initialize flag rebuilds the pager with new fragment instances, and clearing
		// the flag means this happens once per time it is set.
		if (isInitialize) {
			initialiseViewPager();
			editor.putBoolean(
					getString(R.string.pref_first_initialize_flag_key),
					false);
			editor.commit();
		}

		String propertyId = UConnectUtils.getPropertyId(mPref, getResources()
				.getString(R.string.property_id));

		String versionId = UConnectUtils.getVersionId(getApplicationContext());

		// The version check runs only when both the property id and the app version id are
		// non-empty.
		if (!propertyId.isEmpty() && !versionId.isEmpty()) {
			new CheckVersionAsync().execute();// async for calling version check
												// api
		}

		System.gc();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/*
	 * To open respective fragment for substituted menu in cmsMenu
	 */
	public void onItemSelectedFromViewCms(final TopicList topicList,
			final int position) {
		// The busy dialog is shown first; every branch below dismisses it, either at once or in a
		// Volley callback.
		indicatorAnim();
		// Topic fields for the chosen position come from the shared topics object held by
		// UConnectUtils.
		TestTopics2 topics = UConnectUtils.getObject();
		final int mMainMenuID = topicList.getTopicMainMenuId(position,
				topics);
		final String mViewType = topicList.getTopicViewType(position,
				topics);
		final String mContentTitle = topicList
				.getTopicTitle(position, topics);
		final String mPhoneNo = topicList.getTopicPhoneNo(
				position, topics);
		String propertyId = UConnectUtils.getPropertyId(mPref,
				getString(R.string.property_id));
		if (propertyId != null) {
			// WEBURL items query by property and menu id; every other view type queries content by
			// menu id, language, view type and property.
			String url = null;
			if (mViewType.equals("WEBURL"))
				url = "http://api.guestcms.example/cms/v1.0/weburl" + "?"
						+ "propertyId=" + propertyId + "&" + "mainMenuId="
						+ mMainMenuID;
			else
				url = "http://api.guestcms.example/cms/v1.0/content" + "?"
						+ "mainMenuId=" + mMainMenuID + "&" + "lang="
						+ this.locale + "&" + "viewType=" + mViewType + "&"
						+ "propertyId=" + propertyId;
			Log.i(TAG, "onItemSelectedFromViewCms url: " + url);

			// On success a WEBURL response opens the browser and any other opens a fragment; on
			// error getConnection shows a timeout alert or the no-connection popup.
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(
					Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							indiacatorDialog.dismiss();

							if (mViewType.equals("WEBURL")) {

								openInBrowser(response);

							} else

								onFragmentTransactionPhone(response, mViewType,
										mContentTitle, mPhoneNo);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							indiacatorDialog.dismiss();
							getConnection(error);
						}
					});

			// These view types need no server content: their fragment opens at once with a null
			// response and an empty phone number, and the request built above is not queued.
			if (mViewType.equals("TAKE3") || mViewType.equals("ALARM")
					|| mViewType.equals("WEATHER")
					|| mViewType.equals("CALLTHESTAFF")
					|| mViewType.equals("HELP") || mViewType.equals("MAPS")) {
				indiacatorDialog.dismiss();
				onFragmentTransactionPhone(null, mViewType, mContentTitle, "");

			} else {
				// WEBURL and content requests go to separate Volley queues held by
				// ImageCacheManager.
				if (mViewType.equals("WEBURL")) {

					ImageCacheManager.getInstance().getQueueForWebUrl()
							.add(jsObjRequest);
				} else {
					ImageCacheManager.getInstance().getQueueForContent()
							.add(jsObjRequest);
				}

			}

		} else {
			indiacatorDialog.dismiss();
		}

	}

	@Override
	public void onBackPressed() {
		Log.e(TAG, "onBackPressed");
		System.gc();
		Fragment mainFrag = getSupportFragmentManager().findFragmentById(
				R.id.main_home_frag);
		Log.i(TAG, "  fragment " + mainFrag);
		// A map fragment in map_content is removed first and the home grid and tab header are
		// reset; super.onBackPressed still runs afterwards and acts on the back stack.
		if (getSupportFragmentManager().findFragmentById(R.id.map_content) != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment mapFrag = getSupportFragmentManager().findFragmentById(R.id.map_content);
			ft.remove(mapFrag)
			  .commit();
			HomeFragment.getInstance().onGridViewVisibilityChanged(false);
			HomeFragmentTab
			.getInstance()
			.onFragmentTabChange(
					View.INVISIBLE,
					getResources().getString(
							R.string.home),
					"", View.GONE);
		}
	
		// For any detail fragment over the home area, HomeFragmentTab gets the home title, an
		// empty phone number and INVISIBLE and GONE before super.onBackPressed pops the back
		// stack.
		if (mainFrag != null) {
			if (mainFrag instanceof CataLogueViewFragPhone
					|| mainFrag instanceof SimpleViewFragPhone
					|| mainFrag instanceof MapPhone
					|| mainFrag instanceof AlarmFragmentPhone
					|| mainFrag instanceof InfoFragPhone
					|| mainFrag instanceof WeatherFragmentPhone
					|| mainFrag instanceof Take3FragmentPhone
					|| mainFrag instanceof CallTheStaffFragmentPhone) {
				HomeFragment.getInstance().onGridViewVisibilityChanged(false);
				HomeFragmentTab
				.getInstance()
				.onFragmentTabChange(
						View.INVISIBLE,
						getResources().getString(
								R.string.home),
						"", View.GONE);

			}
		} 
		super.onBackPressed();

	}

	/*
	 * To open the Fragment related to the substituted action selected from Home
	 * Fragment
	 */

	public void onFragmentTransactionPhone(JSONObject response,
			String whichView, String title, String mPhoneNo) {
		// The bundle carries the response JSON as a string under JSONObject, the title under Title
		// and the property id under PROPERTY_ID_KEY; the phone number goes only to
		// HomeFragmentTab.
		Bundle b = new Bundle();
		if (response != null)
			b.putString("JSONObject", response.toString());
		if (title != null) {
			b.putString("Title", title);
		}
		String propertyId = UConnectUtils.getPropertyId(mPref,
				getString(R.string.property_id));
		b.putString("PROPERTY_ID_KEY", propertyId);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment fragment = null;

		// Maps each view-type string, as sent by onItemSelectedFromViewCms, to the fragment shown
		// over the home area.
		if (whichView.equals("GRIDVIEWPAGER")) {
			fragment = new HomeFragment();
		} else if (whichView.equals("CATALOG")) {
			fragment = new CataLogueViewFragPhone();
		} else if (whichView.equals("SIMPLE")) {
			fragment = new SimpleViewFragPhone();
		} else if (whichView.equals("WEATHER")) {
			fragment = new WeatherFragmentPhone();
		} else if (whichView.equals("TAKE3")) {
			fragment = new Take3FragmentPhone();
		} else if (whichView.equals("ALARM")) {
			fragment = new AlarmFragmentPhone();
			// The alarm title is saved so manageNotificationClicks can show it when an alarm
			// notification reopens this screen.
			editor.putString("alarmtitle", title).commit();

		} else if (whichView.equals("MAPS")) {
			fragment = new MapPhone();
		} else if (whichView.equals("HELP")) {
			fragment = new InfoFragPhone();
		} else if (whichView.equals("CALLTHESTAFF")) {
			fragment = new CallTheStaffFragmentPhone();
		}

		// MAPS differs only by passing an empty phone number and VISIBLE as the last argument;
		// GRIDVIEWPAGER leaves the grid and header alone.
		if (whichView.equals("MAPS")) {

			HomeFragment.getInstance().onGridViewVisibilityChanged(true);
			HomeFragmentTab
					.getInstance()
					.onFragmentTabChange(View.VISIBLE, title,
							"", View.VISIBLE);
		} else if (!whichView.equals("GRIDVIEWPAGER")) {

			HomeFragment.getInstance().onGridViewVisibilityChanged(true);
			HomeFragmentTab
					.getInstance()
					.onFragmentTabChange(View.VISIBLE, title,
							mPhoneNo, View.GONE);
		}
		fragment.setArguments(b);
		ft.add(R.id.main_home_frag, fragment);
		// GRIDVIEWPAGER pops the top back-stack entry and is not itself put on the back stack; any
		// other view is added under its toString name so Back removes it.
		if (whichView.equals("GRIDVIEWPAGER")) {
			fragmentManager.popBackStack();

		} else {
			ft.addToBackStack(fragment.toString());
		}
		ft.commit();

	}

	/**
	 * Reads the WEBURL field of the response and opens it with ACTION_VIEW; a missing field is
	 * only printed, leaving mUrl null.
	 */
	private void openInBrowser(JSONObject response) {
		String mUrl = null;
		try {
			mUrl = response.getString("WEBURL");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
		startActivity(browserIntent);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Reads the login flag fresh from preferences and returns false while mPref is still null,
	 * that is, before onCreate.
	 */
	public boolean isLogin() {

		boolean login = false;

		if (mPref != null)
			login = mPref
					.getBoolean(
							getResources().getString(
									R.string.pref_login_flag_key, ""),
							false);

		return login;
	}

	/**
	 * Opens the phone login screen with the same slide-up transition used from onTabChanged.
	 */
	public void makeLogin() {
		Intent loginIntent = new Intent(getApplicationContext(),
				LoginActivityPhone.class);
		startActivity(loginIntent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up);
	}

	/**
	 * Builds the untitled, transparent no-connection popup once; it closes on Back, on an outside
	 * touch or by its close button, and getConnection decides when to show or hide it.
	 */
	public void alertPopupInitialize() {
		this.popup = new Dialog(MainActivityPhone.this);
		this.popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.popup.setContentView(R.layout.alert_phone);
		this.popup.setCancelable(true);
		this.popup.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		this.popup.setCanceledOnTouchOutside(true);
		ImageButton closeAlertBtn = (ImageButton) this.popup
				.findViewById(R.id.close_alert_btn);
		closeAlertBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}

	/**
	 * The non-cancelable progress dialog is handed to LogoutAsyncTask, which shows it before the
	 * background work and dismisses it after.
	 */
	public void signOut() {

		ProgressDialog progressDialog = new ProgressDialog(
				MainActivityPhone.this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Signing out...");
		new LogoutAsyncTask(progressDialog).execute();

	}

	/**
	 * Clears the avatar map and stops BeemService; stopService returns true only if a matching
	 * service was running, and that decides in LogoutAsyncTask whether LauncherActivity opens.
	 */
	private boolean diconnectImService() {

		BeemApplication.setAvatarHashMap(null);

		Intent extIMService = new Intent(Intent.ACTION_MAIN);
		extIMService.setClass(getApplicationContext(), BeemService.class);
		isServiceStop = stopService(extIMService);
		return isServiceStop;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, " onDestroy() ");
		unregisterReceiver(cusRec);
		System.gc();
	}

	/**
	 * Classifies a Volley failure: a timeout shows the timeout alert and returns TimeoutError;
	 * otherwise the network is probed, recorded in CustomBroadcastReceiver as WiFi, 3G or an empty
	 * string, and that value is returned.
	 */
	public String getConnection(final VolleyError error) {
		
		// Wrapping the error makes getMessage return the cause's toString, which for a
		// TimeoutError with no message is just its class name, the value compared below.
		VolleyError vError = new VolleyError(error);
		if (vError != null && vError.getMessage() != null && vError.getMessage().compareToIgnoreCase("com.android.volley.TimeoutError") == 0) {
			UConnectUtils.showTimeoutAlert(MainActivityPhone.this);
			return "TimeoutError";
		} else {
			ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
				CustomBroadcastReceiver.setCurrentConnection("WiFi");
			} else if ((conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)&&(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting())) {
				CustomBroadcastReceiver.setCurrentConnection("3G");
			} else {
				CustomBroadcastReceiver.setCurrentConnection("");
			}

			// With no network the popup is shown on the UI thread and the busy dialog dismissed,
			// unless the activity is finishing or the popup is already up; with a network any open
			// popup is closed.
			if ((CustomBroadcastReceiver.getCurrentConnection()
					.equalsIgnoreCase(""))) {
				if (!isFinishing() && popup != null && !popup.isShowing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							popup.show();
							indiacatorDialog.dismiss();
						}
					});
				}
			} else {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
			return CustomBroadcastReceiver.getCurrentConnection();
		}
	}

	public void showDuplilateLoginAlert() {
		// Can be called from any thread because all the work is posted to the UI thread; the alert
		// cannot be cancelled, so OK, which starts signOut, is the only way out.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				duplicateUserSignout();

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						MainActivityPhone.this);

				alertDialog.setIcon(R.drawable.alert_dialog_icon);
				alertDialog.setTitle("Alert");

				alertDialog.setMessage("User Logged in Other Device");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								 signOut();
								dialog.dismiss();
							}
						});
				alert = alertDialog.create();
				if (!MainActivityPhone.this.isFinishing()) {
					alert.show();
				}
				alert.setCancelable(false);
				alert.setCanceledOnTouchOutside(false);

			}
		});
	}

	private void duplicateUserSignout() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, " onConfigurationChanged ");
	}

	/**
	 * Removes the call-in-progress, alarm time and login flag keys, each with its own commit, so
	 * isLogin reports false afterwards.
	 */
	private void removePrefKeys() {

		editor.remove(getResources().getString(R.string.pref_call_prog))
				.commit();
		editor.remove("Alarmtime").commit();
		editor.remove(
				getResources().getString(R.string.pref_login_flag_key)).commit();
	}

	/*
	 * indicator animation...
	 */
	private void indicatorAnim() {

		// Restarts the rotate animation on the indicator image and shows the dialog unless the
		// activity is finishing.
		if (indiacatorDialog != null) {
			ImageView alertIndicator = (ImageView) indiacatorDialog
					.findViewById(R.id.alert_indicator);
			alertIndicator.startAnimation(mRotateAnim);
			if (!isFinishing())
				indiacatorDialog.show();
		}
	}

	private void manageNotificationClicks(Intent i, String action) {
		Bundle bundle = new Bundle();
		// If the alarm fragment is already on top of the home area only the alert is shown;
		// otherwise a new one, flagged by the alarm argument, is added on the back stack under
		// ALARM, and the header gets the title saved by onFragmentTransactionPhone, or an empty
		// string if none was saved.
		if (action
				.equalsIgnoreCase("com.soltefen.hyattziva.utils.common.AlarmReceiver")) {

			Fragment mainFrag = getSupportFragmentManager().findFragmentById(
					R.id.main_home_frag);
			if (mainFrag != null && mainFrag instanceof AlarmFragmentPhone) {
				UConnectUtils.showAlert(MainActivityPhone.this, 1);
			} else {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.addToBackStack("ALARM");

				Fragment fragment = new AlarmFragmentPhone();
				bundle.putString("alarm", "alarm");
				fragment.setArguments(bundle);

				ft.add(R.id.main_home_frag, fragment);
				ft.commit();
				String title = mPref
						.getString("alarmtitle", "");


				HomeFragment.getInstance().onGridViewVisibilityChanged(true);
				// hide the dataLayout...
				HomeFragmentTab
						.getInstance()
						.onFragmentTabChange(View.VISIBLE,
								title,
								"", View.GONE);
			}
		}

	}

	private boolean isInterNetAvailable() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean internet = false;
		Log.e(TAG, "conMan========" + conMan);
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
			internet = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.isConnectedOrConnecting();
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
			internet = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.isConnectedOrConnecting();
		Log.e(TAG, "internet========" + internet);
		return internet;

	}

	/**
	 * Async to calll Version API
	 * */
	public class CheckVersionAsync extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Checks the content versions in the background
		 * */
		@Override
		protected Boolean doInBackground(String... params) {
			// Runs UConnectUtils.checkVersinCode off the main thread, handing it the content,
			// maps, call-the-staff, help and web URL queues.
			return UConnectUtils.checkVersinCode(
					getApplicationContext(), ImageCacheManager.getInstance()
							.getQueueForContent(), ImageCacheManager
							.getInstance().getQueueForMaps(), ImageCacheManager
							.getInstance().getQueueForCallTheStaff(),
					ImageCacheManager.getInstance().getQueueForHelp(),
					ImageCacheManager.getInstance().getQueueForWebUrl());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On true, a MAINMENU entry in updatedViews triggers the cache clear and restart; on
			// false the recorded updated views are cleared.
			if (result == true) {
				if (UConnectUtils.updatedViews.contains("MAINMENU")) {
					Log.e(TAG, "updatedViews========== contains mainmenu");
					updateGridViewPager(true);
				}
			} else {
				UConnectUtils.updatedViews.clear();
			}

		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e(TAG, "onLowMemory");
	}

	/**
	 * Clears the main-menu Volley cache and the mainmenu cache directory, then finishes and
	 * restarts this activity so the home screen is built again.
	 */
	public void updateGridViewPager(boolean isResponseUpdated) {

		if (isResponseUpdated) {
			// remove only the mainmenu cache

			ImageCacheManager.getInstance().getQueueForMainmenu().getCache()
					.clear();

			File cacheDir = new File(getApplicationContext().getCacheDir(),
					"mainmenu");
			Log.v(TAG, "isResponseUpdated========== if " + cacheDir.isDirectory());
			if (cacheDir.isDirectory()) {
				String[] children = cacheDir.list();

				// Children are deleted first because File.delete removes a directory only when it
				// is empty.
				for (int i = 0; i < children.length; i++) {
					Log.d(TAG,
							"is cacheDir deleted ? : ====" + children.length);
					new File(cacheDir, children[i]).delete();
				}
			
				String[] noOfChildren = cacheDir.list();
				
				
				boolean deleted = cacheDir.delete();
				cacheDir.deleteOnExit();
				
				

				Log.d(TAG, "length after deletion : " + noOfChildren.length
						+ " deleted ? " + deleted);
			}
			// The new instance is started 50 ms after finish, through a Handler bound to this
			// thread's looper.
			finish();

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// starting activity
					startActivity(new Intent(MainActivityPhone.this,
							MainActivityPhone.class));

				}
			}, 50);
		}
	}

	private void startSipService() {
		Log.d(TAG, "Inside startMtaService .....");
		// Start SipService
		Intent it = new Intent("com.soltefen.hyattziva.service.SipService");
		startService(it);
	}

	private class LogoutAsyncTask extends AsyncTask<Void, Boolean, Boolean> {
		ProgressDialog dialog;

		public LogoutAsyncTask(ProgressDialog progress) {
			dialog = progress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stops the IM service, cancels all of this app's notifications, stops the SIP service
			// and deletes the SIP account row by its constant id; only the IM stop result is
			// returned.
			isServiceStop = diconnectImService();
			NotificationManager notificationManager = (NotificationManager) MainActivityPhone.this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();

			// stop sip service....
			Intent it = new Intent("com.soltefen.hyattziva.service.SipService");
			boolean service = stopService(it);
			Log.e("MoreActivity", "service ============ " + service);
			getContentResolver().delete(
					ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE,
							MyWuSdkConstants.SIP_PROFILE_ACOUNT_ID), null, null);

			return isServiceStop;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();

			// Login keys are removed on the main thread after the services stop; LauncherActivity
			// opens only if BeemService was running and stopped, and this activity finishes either
			// way.
			removePrefKeys();

			if (result) {
				Intent intent = new Intent(getApplicationContext(),
						LauncherActivity.class);
				startActivity(intent);
			}
			MainActivityPhone.this.finish();

		}

	}
}
