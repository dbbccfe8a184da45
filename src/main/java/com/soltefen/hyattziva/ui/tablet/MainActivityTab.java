/*
 * Runs the tablet home screen: a paged grid of CMS menu topics, plus a content area where SMS,
 * chat, dialer and CMS view fragments are swapped in under a top bar with title, logo, call button
 * and home button. At start a background task resolves the property id. The main menu is then
 * fetched through Volley, parsed into the static TestTopics lists and a new TopicList, and paged
 * by GridViewPagerAdapter; picking a topic fetches its content and picks a fragment by view type.
 * onResume starts and binds the SIP service, keeping its interface in service for placing and
 * ending calls, and runs a version check that may wipe the menu cache and restart the activity.
 * Notification intents are routed to fragments, and sign-out runs in LogoutAsyncTask. Each path
 * that switches screens toggles between grid mode, with pager and indicator visible, and content
 * mode, with the home button visible.
 */
package com.soltefen.hyattziva.ui.tablet;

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
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.api.ISipService;
import com.soltefen.hyattziva.api.SipProfile;
import com.soltefen.hyattziva.beem.service.BeemService;
import com.soltefen.hyattziva.beem.ui.AboutActivity;
import com.soltefen.hyattziva.beem.ui.LoginAnimPhone;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.db.PreferenceModel;
import com.soltefen.hyattziva.ui.BeemApplication;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.LauncherActivity;
import com.soltefen.hyattziva.ui.cms.tablet.CataLogueViewFrag;
import com.soltefen.hyattziva.ui.cms.tablet.ContactListFragment;
import com.soltefen.hyattziva.ui.cms.tablet.GridViewFragmentTab;
import com.soltefen.hyattziva.ui.cms.tablet.SimpleViewFrag;
import com.soltefen.hyattziva.ui.cms.tablet.TestTopics;
import com.soltefen.hyattziva.ui.cms.tablet.TopicList;
import com.soltefen.hyattziva.ui.dialpad.tablet.DialerFragmentTab;
import com.soltefen.hyattziva.ui.home.phone.InfoFragPhone;
import com.soltefen.hyattziva.ui.phone.LoginActivityPhone;
import com.soltefen.hyattziva.utils.MyWuSdkConstants;
import com.soltefen.hyattziva.utils.common.CustomBroadcastReceiver;
import com.soltefen.hyattziva.utils.common.FontUtils;
import com.soltefen.hyattziva.utils.common.UCConstants;
import com.soltefen.hyattziva.utils.common.UConnectUtils;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered both as the fragment-change callback and as the click listener for the sms, chat and
 * phone tabs; the call, end-call, home and menu buttons use the separate onClickListener field
 * instead.
 */
public class MainActivityTab extends FragmentActivity implements OnFragmentChangedListener, OnClickListener {

        private static final String TAG = "MainActivityTab";
        /**
         * Set in onCreate to the newest instance and not cleared anywhere in this class, so
         * getInstance returns null only before the first onCreate.
         */
        private static MainActivityTab mainActivityTab;

        private String mTitle;

        private ViewPager mPager = null;
        private SharedPreferences mPref;
        private String locale;

        private PageIndicator mIndicator;
        private Animation mRotateAnim;
        /**
         * Busy spinner dialog, built lazily by getIndicatorDialog and reused; indicatorAnim shows
         * it before each load, and the response, error and early-exit paths dismiss it.
         */
        private Dialog indiacatorDialog = null;
        
        /**
         * Grid page count and icons per page as computed in onCreate from the current TopicList;
         * the adapter keeps its own copies, computed again in its setup method.
         */
        int mNumFragments = 0;
        int mNumItems = 0;
        /**
         * Static, so it is shared by all instances: onCreate sets it and the first onResume clears
         * it after routing the launch intent, so a notification intent is handled once per
         * creation, and later intents arrive through onNewIntent.
         */
        private static boolean isFromOnCreate = false;

        private ImageView logoOnTopView, endCall, callerTopView;
        private TextView contentTitle;
        private LinearLayout pageIndicatorContainer, sms, chat, dialer, dialerNote, rightView, homeContainer, menu;
        private Chronometer callTimer;
        private TextView nameOrNumber;
        private SharedPreferences.Editor edit;
        /**
         * Connectivity receiver registered in onResume and unregistered in onDestroy;
         * getConnection also writes the static current-connection label that this class keeps.
         */
        private CustomBroadcastReceiver cusRec = new CustomBroadcastReceiver();
        private static final Intent SERVICE_INTENT = new Intent();
        /**
         * Remote SIP interface from the binding made in onResume; null until onServiceConnected
         * and again after onServiceDisconnected, which is why placeCallFromHome and the end-call
         * handler check it before use.
         */
        private ISipService service;

    /**
     * The Constant DEFAULT_NUM_FRAGMENTS.
     */
    static final int DEFAULT_NUM_FRAGMENTS = 4;
        /**
         * The Constant DEFAULT_NUM_ITEMS.
         */
        static final int DEFAULT_NUM_ITEMS = 4;

    static {
        // Explicit component intent naming the IM service class inside this package.
        SERVICE_INTENT.setComponent(new ComponentName("com.soltefen.hyattziva", "com.soltefen.hyattziva.beem.service.BeemService"));
        }
        
        /**
         * No-network alert, built once by getAlertPopup and then shared by every caller of
         * getConnection.
         */
        private Dialog popup;
        
        public static MainActivityTab getInstance() {
                return mainActivityTab;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.main_activity_tab);
                // Default preferences hold the login flag, property id, last call number and alarm
                // title; edit is the shared editor that the commit calls further down reuse.
                mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                edit = mPref.edit();
                UConnectUtils.setLauncher(true);
                mainActivityTab = this;
                isFromOnCreate = true;

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                }

                // The animation must be loaded before indicatorAnim runs, because indicatorAnim
                // starts it on the spinner image; the spinner then stays up until the property
                // lookup or the menu load finishes.
                mRotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_and_scale);
                UConnectUtils.addAnimationFrameCount(mRotateAnim);
                // Only the language code is kept; it becomes the lang parameter of the main menu
                // and content requests.
                locale = Locale.getDefault().getLanguage();
                indicatorAnim();

                mIndicator = (IconPageIndicator) findViewById(R.id.indicator);

                logoOnTopView = (ImageView) findViewById(R.id.logo);
                callerTopView = (ImageView) findViewById(R.id.caller);
                contentTitle = (TextView) findViewById(R.id.contentTitle);
                pageIndicatorContainer = (LinearLayout) findViewById(R.id.pageIndicatorContainer);
                sms = (LinearLayout) findViewById(R.id.sms);
                chat = (LinearLayout) findViewById(R.id.chat);
                dialer = (LinearLayout) findViewById(R.id.phone);
                endCall = (ImageView) findViewById(R.id.end_call);
                endCall.setOnClickListener(onClickListener);
                rightView = (LinearLayout) findViewById(R.id.right_view);
                homeContainer = (LinearLayout) findViewById(R.id.home_container);
                menu = (LinearLayout) findViewById(R.id.menu);
                menu.setOnClickListener(onClickListener);

                sms.setOnClickListener(this);
                chat.setOnClickListener(this);
                dialer.setOnClickListener(this);
                callerTopView.setOnClickListener(onClickListener);
                homeContainer.setOnClickListener(onClickListener);
                nameOrNumber = (TextView) findViewById(R.id.nameOrNumber);
                dialerNote = (LinearLayout) findViewById(R.id.dialer_notice);
                callTimer = (Chronometer) findViewById(R.id.elapsedTimeStaff);
                UConnectUtils.isThisBrickellBayApp(logoOnTopView, this);
                // Custom fonts are applied to the title and caller label only when the constant
                // enables them.
                if (UCConstants.REQUIRED_CUSTOM_FONT) {
                        FontUtils.setTextViewFont(contentTitle, this);
                        FontUtils.setTextViewFont(nameOrNumber, this);
                }

                // Resolves the property id off the main thread; its onPostExecute runs on the main
                // thread only after onCreate has returned, so mPager and mIndicator are assigned
                // by then even though the pager lookup comes after this line.
                new CmsPropertyAsync(this).execute("https://rest.backend.example/uconnect/api/check", "YOUR_API_KEY");
                mPager = (ViewPager) findViewById(R.id.pager);

                // Number of grid pages needed to show all topics.
                int count = TopicList.getInstance().getNumTopics();

                Resources res = getResources();
                int rows = res.getInteger(R.integer.num_of_rows_gridview);
                int cols = res.getInteger(R.integer.num_of_cols_gridview);

                // Ceiling division of topics by icons per page: with a 3 by 4 grid, 12 icons fit a
                // page, so 29 topics give 29 / 12 = 2 full pages plus one more for the remainder
                // of 5, three pages in all.
                int max_icons = rows * cols;
                int fragments = count / max_icons;
                if (count % max_icons != 0) {
                        fragments++;
                }
                mNumFragments = fragments;
                mNumItems = max_icons;
                // A logged-in user whose IM service is not running is sent to the login animation
                // screen, started for result with request code 1; a logged-out user stays on the
                // grid.
                if ((isLogin()) && (!UConnectUtils.isMyServiceRunning(BeemService.class, this))) {
                        Intent i = new Intent(this, LoginAnimPhone.class);
                        startActivityForResult(i, 1);
                }
        }

        /**
         * Show popup menu.
         * 
         * @param v
         *            the view
         * @param optionsMenu
         *            the options menu
         */
        private void showPopupMenu(View v, Integer optionsMenu) {
                // Only optionsMenu 1 inflates items; any other value shows an empty popup that
                // still carries the click handler below.
                PopupMenu popupMenu = new PopupMenu(this, v);
                switch (optionsMenu) {
                case 1:
                        popupMenu.getMenuInflater().inflate(R.menu.optionsmenu_main, popupMenu.getMenu());
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frag_content);
                        if (fragment instanceof ContactListFragment) {
                                // The third item, index 2, is made visible only while a
                                // ContactListFragment fills the main content area.
                                popupMenu.getMenu().getItem(2).setVisible(true);
                        }
                        break;
                default:
                        break;
                }

                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                                // Returning false for ids not handled here leaves the click to the
                                // default menu handling.
                                boolean handled = false;
                                switch (item.getItemId()) {
                                case R.id.settings:
                                        startActivity(new Intent(MainActivityTab.this, AboutActivity.class));
                                        // Settings opens AboutActivity with a slide-down enter
                                        // animation.
                                        overridePendingTransition(R.anim.slide_in_down, R.anim.nothing);
                                        handled = true;
                                        break;                                  
                                case R.id.sign_out:
                                        signOut();
                                        handled = true;
                                        break;
                                default:
                                        break;
                                }
                                return handled;
                        }
                });
                popupMenu.show();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.support.v4.app.FragmentActivity#onResume()
         */

        @Override
        protected void onResume() {
                super.onResume();
                // The SIP service is started before it is bound below, so it keeps running after
                // this activity unbinds in onDestroy.
                startSipService();
                registerReceiver(cusRec, new IntentFilter(CustomBroadcastReceiver.CONNECTIVITY_CHANGE));
                
                Intent i = getIntent();
                // The launch intent of a notification is routed only on the first resume after
                // onCreate; without the flag every later resume would reopen the same fragment.
                if (i != null && i.getAction() != null && isFromOnCreate) {
                        manageSipNotificationClicks(i, i.getAction());
                        isFromOnCreate = false;
                }

                // The version check runs only when a network is up, a property id is stored and
                // the app reports a non-empty version id; its result may reload the grid.
                String propertyId = UConnectUtils.getPropertyId(mPref, getString(R.string.property_id));
                String versionId = UConnectUtils.getVersionId(this);
                if (isInterNetAvailable()) {
                        if ((propertyId != null && propertyId.length() > 0) && !versionId.isEmpty()) {
                                new CheckVersionAsync().execute();
                        }
                }
                
                
                // Binds by action, restricted to this package; the connection callback fills
                // service, and onDestroy undoes the binding.
                Intent serviceIntent = new Intent("com.soltefen.hyattziva.service.SipService");
                serviceIntent.setPackage(getPackageName());
                bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
            
        }

        /**
         * Manage sip notification clicks.
         * 
         * @param i
         *            the i
         * @param action
         *            the action
         */
        private void manageSipNotificationClicks(Intent i, String action) {
                // The HOME action leaves the current screen as it is; every other action replaces
                // the main content and switches to content mode.
                if (!action.equalsIgnoreCase("com.soltefen.hyattziva.phone.action.HOME")) {
                        Bundle bundle = new Bundle();
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment fragment ;
                        
                        // Actions are matched case-insensitively; any action not listed below
                        // falls through to the dialer with call logs shown.
                        if(action.equalsIgnoreCase("com.soltefen.hyattziva.phone.action.MESSAGES")){
                                fragment = new MessageFragmentTab();
                                
                                bundle.putString("conversation_details", "conversation_details");
                                
                                // The sender number comes from the FromNumber extra, so a messages
                                // intent must carry extras.
                                String fromNumber = i.getExtras().getString("FromNumber");
                                bundle.putString("FIELD_FROM", fromNumber);
                                
                        } else if (action.equalsIgnoreCase("com.soltefen.hyattziva.phone.action.CHAT")) {
                                fragment = new ContactListFragment();
                                bundle.putString("contacts_details", "contacts_details");
                                // A chat notification must carry a data URI, which is passed on to
                                // the contact list as a string.
                                bundle.putString("URI", i.getData().toString());
                                
                        } else if (action.equalsIgnoreCase("com.soltefen.hyattziva.phone.action.CALLLOG")) {
                                fragment = new DialerFragmentTab();
                                bundle.putString("Manage_callLogsVisibilty", "Manage_callLogsVisibilty");
                                
                        } else if(action.equalsIgnoreCase("com.soltefen.hyattziva.utils.common.AlarmReceiver")){
                                fragment = new AlarmFragment();
                                
                                bundle.putString("alarm", "alarm");
                                // The alarm title was saved under alarmtitle by selectFragment
                                // when the alarm view was opened from the grid, so the bar shows
                                // the same title here.
                                contentTitle.setText(mPref.getString("alarmtitle", ""));
                                logoOnTopView.setVisibility(View.INVISIBLE);
                                
                        } else {
                                fragment = new DialerFragmentTab();
                                bundle.putString("Manage_callLogsVisibilty", "Manage_callLogsVisibilty");
                        }
                        fragment.setArguments(bundle);
                        ft.replace(R.id.main_frag_content, fragment);
                        // commitAllowingStateLoss lets this run from onNewIntent even after state
                        // was saved, where a plain commit would throw IllegalStateException.
                        ft.commitAllowingStateLoss();
                        
                        homeContainer.setVisibility(View.VISIBLE);
                        mPager.setVisibility(View.GONE);
                        pageIndicatorContainer.setVisibility(View.GONE);
                }
        }

        @Override
        public void onFragmentChange(Fragment fragment) {

                // A null fragment is ignored; otherwise the top back stack entry is popped and the
                // given fragment replaces the main content with any earlier arguments dropped.
                if (fragment != null) {
                        // Resize mode lets the content area shrink above the soft keyboard for the
                        // fragments opened through this callback.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        getSupportFragmentManager().popBackStack();
                        fragment.setArguments(null);
                        ft.replace(R.id.main_frag_content, fragment);
                        ft.setCustomAnimations(R.anim.zoom_enter, 0);
                        ft.show(fragment);
                        ft.commit();

                        mPager.setVisibility(View.GONE);
                        pageIndicatorContainer.setVisibility(View.GONE);
                        homeContainer.setVisibility(View.VISIBLE);

                }
        }

        @Override
        public void onClick(View v) {
                // The tabs need a login; without one the login screen opens and the current screen
                // is left unchanged.
                if (!isLogin()) {
                        makeLogin();
                } else {
                        UConnectUtils.hideAnyKeyboard(this);
                        
                        // The call button belongs to CMS topics that carry a phone number, so it
                        // is hidden whenever a messaging tab opens.
                        callerTopView.setVisibility(View.GONE);
                        Fragment fragment = null;

                        switch (v.getId()) {
                        case R.id.sms:
                                fragment = new MessageFragmentTab();
                                contentTitle.setText(getResources().getString(R.string.sms_title));
                                break;
                        case R.id.chat:
                                fragment = new ContactListFragment();
                                contentTitle.setText(getResources().getString(R.string.chat_title));
                                break;
                        case R.id.phone:
                                fragment = new DialerFragmentTab();
                                contentTitle.setText(getResources().getString(R.string.phone_title));
                                break;
                        default:
                                break;
                        }

                        homeContainer.setVisibility(View.VISIBLE);
                        logoOnTopView.setVisibility(View.GONE);
                        contentTitle.setVisibility(View.VISIBLE);
                        mPager.setVisibility(View.GONE);
                        pageIndicatorContainer.setVisibility(View.GONE);
                        
                        // Fragments in the message and chat side containers are removed in the
                        // same transaction as the replace, so no pane from an earlier tab stays on
                        // screen.
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment msgFrag = fragmentManager.findFragmentById(R.id.msgFrag);
                        Fragment chatFrag = fragmentManager.findFragmentById(R.id.chat_fragment_container);
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        if(msgFrag != null){
                                ft.remove(msgFrag);
                        }
                        if(chatFrag != null){
                                ft.remove(chatFrag);
                        }
                        fragment.setArguments(null);
                        ft.replace(R.id.main_frag_content, fragment);
                        // The pop is queued before this commit, so the entry pushed by
                        // selectFragment is undone first and the new fragment is put in place
                        // afterwards, with no back stack entry of its own.
                        fragmentManager.popBackStack();
                        ft.commit();
                }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
        }

        /**
         * Diagonal in inches from pixel size over density: a 1280 by 800 screen at 160 dpi on both
         * axes measures 8 by 5 inches, and the square root of 64 plus 25 gives about 9.43.
         */
        public double calculateScreenInInches() {
                Display display = getWindowManager().getDefaultDisplay();
                int width;
                int height;
                // Display.getSize exists from API 13; older systems fall back to the deprecated
                // width and height getters.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                        width = display.getWidth();
                        height = display.getHeight();
                } else {
                        Point size = new Point();
                        display.getSize(size);
                        width = size.x;
                        height = size.y;
                }
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                // An int divided by the float dpi yields a float, so no precision is lost to
                // integer division before squaring.
                double x = Math.pow(width / dm.xdpi, 2);
                double y = Math.pow(height / dm.ydpi, 2);
                double screenInches = Math.sqrt(x + y);
                return screenInches;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return super.onKeyDown(keyCode, event);
                }
                // Back always hides the call button, even when the key is then passed straight to
                // the default handling.
                callerTopView.setVisibility(View.GONE);
                Fragment mainFrag = getSupportFragmentManager().findFragmentById(R.id.main_frag_content);
                // Only these CMS and utility fragments are closed by hand here; for any other
                // fragment, or none, back goes straight to the default handling.
                if ((mainFrag != null)
                                && ((mainFrag instanceof CataLogueViewFrag) || (mainFrag instanceof SimpleViewFrag) || (mainFrag instanceof MapTab)
                                                || (mainFrag instanceof AlarmFragment) || (mainFrag instanceof InfoFragPhone)
                                                || (mainFrag instanceof WeatherFragmentTab) || (mainFrag instanceof Take3Fragment) || (mainFrag instanceof CallTheStaffFragmentTab))) {
                        // If the grid is already showing, finish is requested and the steps below
                        // still run on this instance.
                        if (mPager.getVisibility() == View.VISIBLE) {
                                finish();
                        }
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        // A map fragment in its own container is removed together with the main
                        // fragment, in one transaction.
                        if (getSupportFragmentManager().findFragmentById(R.id.map_content) != null) {
                                Fragment mapFrag = getSupportFragmentManager().findFragmentById(R.id.map_content);
                                ft.remove(mapFrag);
                        }

                        // Switches back to grid mode: home button hidden, pager and indicator
                        // shown, title replaced by the logo.
                        homeContainer.setVisibility(View.GONE);
                        mPager.setVisibility(View.VISIBLE);
                        pageIndicatorContainer.setVisibility(View.VISIBLE);
                        ft.remove(mainFrag).commit();
                        contentTitle.setVisibility(View.GONE);
                        logoOnTopView.setVisibility(View.VISIBLE);

                        // After the fragment is removed, the key still goes on to the default
                        // handling.
                        return super.onKeyDown(keyCode, event);
                } else {
                        return super.onKeyDown(keyCode, event);
                }
        }

        private void showDialerNote(boolean show, String stime) {
        }

        @Override
        protected void onNewIntent(Intent i) {
                super.onNewIntent(i);
                // Later notification clicks reach a running activity here and are routed at once,
                // without the first-resume flag used by onResume.
                if (i != null && i.getAction() != null) {
                        manageSipNotificationClicks(i, i.getAction());
                }
        }

        /**
         * Parses the main menu reply into five parallel static lists in TestTopics, so index i in
         * each list describes the same menu entry, then rebuilds the shared TopicList and the
         * pager on top of them.
         */
        protected void initializeGridViewPager(JSONObject rootResponce) {
                // The lists are cleared before the try block, so a reply without MAINMENU leaves
                // them empty while the old adapter stays on the pager.
                TestTopics.imageUrls.clear();
                TestTopics.titles.clear();
                TestTopics.mMainMenuID.clear();
                TestTopics.mViewType.clear();
                TestTopics.mPhoneNo.clear();

                try {
                        String version = rootResponce.optString("VERSION");
                        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor edit = mPref.edit();
                        // The reply's VERSION is stored under the CMS version key; a missing field
                        // stores an empty string because optString defaults to it.
                        edit.putString(getResources().getString(R.string.pref_cms_version_key), version).commit();

                        JSONArray jsonArray;
                        jsonArray = rootResponce.getJSONArray("MAINMENU");
                        
                        for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject childMenuObject = jsonArray.getJSONObject(i);
                                String phoneNo = childMenuObject.optString("phoneNo");
                                if (phoneNo == null) {
                                        phoneNo = "";
                                }
                                // optInt and optString give 0 and an empty string for missing
                                // fields, so each parsed entry adds one value to every list and
                                // the lists keep the same length.
                                TestTopics.mMainMenuID.add(childMenuObject.optInt("mainMenuId"));
                                TestTopics.imageUrls.add(childMenuObject.optString("imageUrl"));
                                TestTopics.titles.add(childMenuObject.optString("title"));
                                TestTopics.mViewType.add(childMenuObject.optString("viewType"));
                                TestTopics.mPhoneNo.add(phoneNo);

                        }

                        String sampleText;
                        sampleText = this.getString(R.string.sample_topic_text);

                        // The new TopicList becomes the shared instance that the adapter's getItem
                        // places in every page's arguments.
                        TopicList tlist = new TopicList(sampleText);
                        TopicList.setInstance(tlist);

                        // A fresh adapter recomputes the page count from tlist; the indicator is
                        // bound only after the adapter is set, because it reads the pages from it.
                        mPager.setAdapter(new GridViewPagerAdapter(getSupportFragmentManager(), tlist, getResources()));
                        mIndicator.setViewPager(mPager);

                        ViewTreeObserver vto = mPager.getViewTreeObserver();
                        // One-shot listener: after the first layout pass it brings the first page
                        // to the front and removes itself; removeOnGlobalLayoutListener exists
                        // from API 16, and older systems use the deprecated name.
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {
                                        mPager.bringChildToFront(mPager.getChildAt(0));
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                                mPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        } else {
                                                mPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        }
                                }
                        });
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Opens the topic at position; the spinner is shown first and every exit path below
         * dismisses it, either at once or in the Volley callbacks.
         */
        public void onItemSelectedFromViewCms(TopicList topic, int position) {
                indicatorAnim();
                String propertyId = UConnectUtils.getPropertyId(mPref, getString(R.string.property_id));
                if ((propertyId == null) || (propertyId.length() == 0)) {
                        getIndicatorDialog().dismiss();
                        return;
                }

                // View type, title and phone number are captured as finals so the Volley callbacks
                // can use them after this method returns.
                final int mMainMenuID = topic.getTopicMainMenuId(position);
                final String mViewType = topic.getTopicViewType(position);
                final String mContentTitle = topic.getTopicTitle(position);
                final String mPhoneNo = topic.getTopicPhoneNo(position);
                String url = null;

                // WEBURL topics ask only for a link; the other view types ask for content in the
                // device language and view type.
                if (mViewType.equals("WEBURL")) {
                        url = "https://rest.backend.example/cms/v1.0/weburl?propertyId=" + propertyId + "&mainMenuId=" + mMainMenuID;
                } else {
                        url = "https://rest.backend.example/cms/v1.0/content?mainMenuId=" + mMainMenuID + "&lang=" + locale + "&viewType=" + mViewType + "&propertyId="
                                        + propertyId;
                }
                // Volley delivers both callbacks on the main thread, so they may change views and
                // fragments directly.
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                                getIndicatorDialog().dismiss();
                                if (mViewType.equals("WEBURL")) {
                                        openInBrowser(response);
                                } else {
                                        selectFragment(response, mViewType, mPhoneNo, mContentTitle);
                                }

                        }
                }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                getIndicatorDialog().dismiss();
                                getConnection(error);
                        }
                });

                // These view types render without a CMS reply: the request built above is never
                // queued, and the fragment gets no JSON and an empty phone number, so no call
                // button appears.
                if ((mViewType.equals("TAKE3")) || (mViewType.equals("ALARM")) || (mViewType.equals("WEATHER")) || (mViewType.equals("CALLTHESTAFF")) || (mViewType.equals("HELP")) ||  (mViewType.equals("MAPS"))) {
                        getIndicatorDialog().dismiss();
                        selectFragment(null, mViewType, "", mContentTitle);
                } else {
                        // WEBURL and content requests go to separate ImageCacheManager queues;
                        // CheckVersionAsync hands these same queues to the version check.
                        if (mViewType.equals("WEBURL")) {
                                ImageCacheManager.getInstance().getQueueForWebUrl().add(jsObjRequest);
                        } else {
                                ImageCacheManager.getInstance().getQueueForContent().add(jsObjRequest);
                        }
                }
        }

        /**
         * Shows the fragment for whichView in the main area, with the property id and, when
         * present, the reply JSON as a string in its arguments, and switches to content mode.
         */
        private void selectFragment(JSONObject response, String whichView, String mPhoneNo, String mContentTitle) {
                contentTitle.setText(mContentTitle);
                logoOnTopView.setVisibility(View.INVISIBLE);
                contentTitle.setVisibility(View.VISIBLE);

                Fragment fragment = null;

                Bundle args = new Bundle();

                args.putString("PROPERTY_ID_KEY", UConnectUtils.getPropertyId(mPref, getString(R.string.property_id)));

                if (response != null) {
                        args.putString("JSONObject", response.toString());
                }

                if (whichView.equals("CATALOG")) {
                        fragment = new CataLogueViewFrag();
                } else if (whichView.equals("SIMPLE")) {
                        fragment = new SimpleViewFrag();
                } else if (whichView.equals("WEATHER")) {
                        fragment = new WeatherFragmentTab();
                } else if (whichView.equals("TAKE3")) {
                        fragment = new Take3Fragment();
                } else if (whichView.equals("ALARM")) {
                        fragment = new AlarmFragment();
                        // Saves the alarm title so an alarm notification can restore it later in
                        // manageSipNotificationClicks.
                        edit.putString("alarmtitle", contentTitle.getText().toString()).commit();
                } else if (whichView.equals("MAPS")) {
                        fragment = new MapTab();
                } else if (whichView.equals("HELP")) {
                        fragment = new InfoFragPhone();
                } else if (whichView.equals("CALLTHESTAFF")) {
                        fragment = new CallTheStaffFragmentTab();
                }
                fragment.setArguments(args);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.main_frag_content, fragment);
                // Pushed on the back stack under its toString name; onClick and onFragmentChange
                // each pop one entry before showing their own fragment.
                ft.addToBackStack(fragment.toString());
                ft.show(fragment);
                ft.commit();

                mPager.setVisibility(View.GONE);
                pageIndicatorContainer.setVisibility(View.GONE);
                homeContainer.setVisibility(View.VISIBLE);

                // The call button appears only when the topic has both a phone number and a title;
                // the tag packs them as number, then -:-, then title, which the caller handler
                // splits.
                if (!mPhoneNo.isEmpty() && !mContentTitle.isEmpty()) {
                        callerTopView.setVisibility(View.VISIBLE);
                        callerTopView.setTag(mPhoneNo + "-:-" + mContentTitle);
                }
        }

        /**
         * Reads the WEBURL field of the reply and hands it to whichever app handles ACTION_VIEW; a
         * parse failure is only printed, leaving mUrl null.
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

        /**
         * Checks if is login.
         * 
         * @return true, if is login
         */
        public boolean isLogin() {
                // The key name comes from resources; a missing flag counts as logged out, and
                // removePrefKeys deletes the flag on every sign-out path.
                return mPref.getBoolean(getResources().getString(R.string.pref_login_flag_key, ""), false);
        }

        /**
         * Make login.
         */
        public void makeLogin() {
                // Opens the phone login screen on top of this activity, which stays on the stack
                // underneath.
                Intent i = new Intent(this, LoginActivityPhone.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up);

        }

        /**
         * Sign out.
         */
        private void signOut() {
                // The dialog is shown by LogoutAsyncTask.onPreExecute and cannot be cancelled with
                // back, so the screen stays blocked until onPostExecute dismisses it.
                ProgressDialog signOutDialog;
                signOutDialog = new ProgressDialog(this);
                signOutDialog.setIndeterminate(true);
                signOutDialog.setCancelable(false);
                signOutDialog.setMessage("Signing out...");
                new LogoutAsyncTask(this, signOutDialog).execute();
        }

        /**
         * Clears the cached avatars and stops the IM service; LogoutAsyncTask calls it from its
         * background thread.
         */
        private void diconnectImService() {
                // disconnect logins
                BeemApplication.setAvatarHashMap(null);
                Intent extIMService = new Intent(Intent.ACTION_MAIN);
                extIMService.setClass(this, BeemService.class);
                stopService(extIMService);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.support.v4.app.FragmentActivity#onPause()
         */
        @Override
        protected void onPause() {
                super.onPause();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.support.v4.app.FragmentActivity#onStart()
         */
        @Override
        public void onStart() {
                super.onStart();
        }

        /**
         * Place call from home.
         * 
         * @param toCall
         *            the to call
         * @param title
         *            the title
         */
        void placeCallFromHome(String toCall, String title) {
                // Separators such as spaces and dashes are stripped first; an empty result, a
                // non-number or an unbound service ends the method without dialing and without any
                // message.
                mTitle = title;
                String number = PhoneNumberUtils.stripSeparators(toCall);
                if (!TextUtils.isEmpty(number)) {
                        if (UConnectUtils.isNumber(number)) {
                                if (service != null) {
                                        edit.putString(getString(R.string.lastcall_number), number).commit();
                                        // When the staff-call preference is not yet present, a new
                                        // PreferenceModel is inserted before the two updates
                                        // below.
                                        if (!DatabaseHandler.getInstance(this).isAlreadyInseted(DatabaseHandler.PREF_IS_CALL_FROM_STAFF)) {
                                                DatabaseHandler.getInstance(this).insertDummyValuesInUserPreferences(new PreferenceModel());
                                        }
                                        // Marks the coming call as a staff call and stores the
                                        // topic title as its name before dialing through the bound
                                        // service.
                                        DatabaseHandler.getInstance(this).updateIntInUserPreference("pref_is_call_from_staff", 1);
                                        DatabaseHandler.getInstance(this).updateStringInUserPreference("pref_staff_call_name", title);
                                        UConnectUtils.placeCallWithOptions(service, getApplicationContext(), number);
                                }

                        }
                }
        }

        /**
         * Gets the alert popup to display.
         * 
         * @return the alert popup
         */
        public Dialog getAlertPopup() {
                // Built on first use and cached in popup, so every caller shares one dialog;
                // touching outside or pressing the close button dismisses it.
                if (popup != null) {
                        return popup;
                } else {
                        popup = new Dialog(this);
                        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        popup.setContentView(R.layout.alert);
                        popup.setCancelable(true);
                        popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        popup.setCanceledOnTouchOutside(true);

                        ImageButton closeAlertBtn = (ImageButton) popup.findViewById(R.id.close_alert_btn);
                        closeAlertBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        popup.dismiss();
                                }
                        });
                        return popup;
                }
        }

        /**
         * Built on first use and cached; no dimming and a transparent background leave only the
         * spinner layout visible, and touches outside do not close it.
         */
        public Dialog getIndicatorDialog() {
                if (indiacatorDialog != null) {
                        return indiacatorDialog;
                } else {
                        indiacatorDialog = new Dialog(this);
                        indiacatorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        indiacatorDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        indiacatorDialog.setContentView(R.layout.indicator_dialog);
                        indiacatorDialog.setCanceledOnTouchOutside(false);

                        Window window = indiacatorDialog.getWindow();
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        return indiacatorDialog;
                }
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.support.v4.app.FragmentActivity#onDestroy()
         */
        @Override
        protected void onDestroy() {
                super.onDestroy();
                isFromOnCreate = false;
                unregisterReceiver(cusRec);
                // unbindService throws IllegalArgumentException when no binding is registered; the
                // catch only logs it, so destruction goes on.
                try {
			unbindService(connection);
		} catch (Exception e) {
			 Log.w(TAG, "Unable to un bind", e);
		}
                finish();
        }

        /**
         * Gets the connection.
         * 
         * @param error
         *            the error
         * @return the connection
         */
        public String getConnection(final VolleyError error) {
                // The new VolleyError wraps error as its cause, so its message is the cause's
                // toString; for a TimeoutError with no message that is just the class name, which
                // the comparison below matches.
                VolleyError vError = null;
                vError = new VolleyError(error);
                if (vError != null && vError.getMessage() != null) {
                        if (vError.getMessage().compareToIgnoreCase("com.android.volley.TimeoutError") == 0) {
                                UConnectUtils.showTimeoutAlert(this);
                                return "TimeoutError";
                        }
                }

                // For other errors the current network is classified as WiFi, 3G or empty and
                // stored in CustomBroadcastReceiver; that label decides whether the no-network
                // popup is shown or hidden, and it is also the return value.
                ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
                        CustomBroadcastReceiver.setCurrentConnection("WiFi");
                } else if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
                        CustomBroadcastReceiver.setCurrentConnection("3G");
                } else {
                        CustomBroadcastReceiver.setCurrentConnection("");
                }

                Dialog popup = getAlertPopup();

                if (CustomBroadcastReceiver.getCurrentConnection().equalsIgnoreCase("")) {
                        if (!isFinishing() && !popup.isShowing()) {
                                // runOnUiThread runs the block at once when already on the main
                                // thread and posts it otherwise; showing the popup also drops the
                                // spinner.
                                runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                popup.show();
                                                getIndicatorDialog().dismiss();
                                        }
                                });
                        }
                } else {
                        if (!isFinishing() && popup.isShowing()) {
                                popup.dismiss();
                        }
                }

                return CustomBroadcastReceiver.getCurrentConnection();
        }

        /**
         * Show duplilate login alert.
         */
        public void showDuplilateLoginAlert() {
                // Callable from any thread: local sign-out state is cleared before the dialog
                // appears, and the dialog can be closed only through OK, which runs the full
                // signOut.
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                                duplicateUserSignout();

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivityTab.this);

                                // Setting Dialog Title
                                alertDialog.setIcon(R.drawable.alert_dialog_icon);
                                alertDialog.setTitle(getResources().getString(R.string.disc_msg));

                                // Setting Dialog Message
                                alertDialog.setMessage(getResources().getString(R.string.disc_msg1));

                                // On pressing OK button
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                                signOut();
                                                dialog.dismiss();
                                        }
                                });
                                AlertDialog alert = alertDialog.create();
                                alert.show();
                                alert.setCancelable(false);
                                alert.setCanceledOnTouchOutside(false);
                        }
                });
        }

        /**
         * Duplicate user signout.
         */
        private void duplicateUserSignout() {

                // Local part of sign-out: preference flags, avatar cache, IM service and
                // notifications; unlike LogoutAsyncTask it leaves the SIP account row in place.
                removePrefKeys();
                BeemApplication.setAvatarHashMap(null);
                Intent extIMService = new Intent(Intent.ACTION_MAIN);
                extIMService.setClass(this, BeemService.class);
                stopService(extIMService);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
        }

        /**
         * Removes the pref keys.
         */
        private void removePrefKeys() {
                // After these removals isLogin returns false; each removal is committed on its
                // own.
                edit.remove(getResources().getString(R.string.pref_call_prog)).commit();
                edit.remove("Alarmtime").commit();
                edit.remove(getResources().getString(R.string.pref_login_flag_key)).commit();
        }

        /**
         * Indicator anim.
         */
        private void indicatorAnim() {
                // The dialog's view exists as soon as getIndicatorDialog sets its content, so the
                // image can be found before the dialog is shown; showing is skipped while the
                // activity finishes.
                Dialog inDialog = getIndicatorDialog();
                ImageView indiacatorImg = (ImageView) inDialog.findViewById(R.id.alert_indicator);
                indiacatorImg.startAnimation(mRotateAnim);
                if (!isFinishing()) {
                        inDialog.show();
                }
        }

        /**
         * Show property id timeout alert.
         */
        private void showPropertyIdTimeoutAlert() {
                // Shown when no property id could be found: OK restarts the spinner and the
                // property lookup, Cancel closes the activity, and neither back nor outside
                // touches dismiss it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog.setIcon(R.drawable.alert_dialog_icon);
                alertDialog.setTitle(getString(R.string.timeout_msg));
                // Setting Dialog Message
                alertDialog.setMessage(getString(R.string.timeout_msg2));

                // On pressing OK button
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                indicatorAnim();
                                new CmsPropertyAsync(MainActivityTab.this).execute("https://rest.backend.example/uconnect/api/check", "YOUR_API_KEY");
                        }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                        }
                });

                AlertDialog alert = alertDialog.create();
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                if (!isFinishing()) {
                        alert.show();
                }
        }

        /**
         * Update grid view pager.
         * 
         * @param isResponseUpdated
         *            the is response updated
         * @param propertyId
         *            the property id
         */
        public void updateGridViewPager(boolean isResponseUpdated, String propertyId) {
                // Stores the property id, then either loads the main menu into the grid or, when
                // isResponseUpdated is true, wipes the cached menu and restarts the activity so
                // its onCreate loads it afresh.
                final SharedPreferences.Editor editor = mPref.edit();
                editor.putString(getString(R.string.property_id), propertyId).commit();
                String url = "https://rest.backend.example/cms/v1.0/mainMenu?propertyId=" + propertyId + "&lang=" + locale;
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                                initializeGridViewPager(response);
                                getIndicatorDialog().dismiss();
                                // MAINMENU is dropped from the pending view updates once the new
                                // menu is in the grid.
                                if(!UConnectUtils.updatedViews.isEmpty()) {
                                        UConnectUtils.updatedViews.remove("MAINMENU");
                                }
                        }
                }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                getConnection(error);
                                getIndicatorDialog().dismiss();
                        }
                });

                RequestQueue queueForMainmenu = ImageCacheManager.getInstance().getQueueForMainmenu();

                if (isResponseUpdated) {
                        // Both the Volley cache of the menu queue and the files under the mainmenu
                        // cache directory are removed, then the directory itself.
                        queueForMainmenu.getCache().clear();
                        File cacheDir = new File(getApplicationContext().getCacheDir(), "mainmenu");
                        if (cacheDir.isDirectory()) {
                                String[] children = cacheDir.list();
                                for (int i = 0; i < children.length; i++) {
                                        File imageFile = new File(cacheDir, children[i]);
                                        imageFile.delete();
                                }
                                String[] noOfChildren = cacheDir.list();
                                boolean deleted = cacheDir.delete();
                                cacheDir.deleteOnExit();
                                Log.d(TAG, "length after deletion : " + noOfChildren.length + " deleted ? " + deleted);
                        }
                        // The same intent restarts the activity; the request built above is not
                        // queued in this branch, and the new instance fetches the menu instead.
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                } else {
                        queueForMainmenu.add(jsObjRequest);
                }
        }

        /**
         * The Class CmsPropertyAsync.
         */
        private class CmsPropertyAsync extends AsyncTask<String, Void, String> {

                /**
                 * Instantiates a new cms property async.
                 * 
                 * @param activity
                 *            the activity
                 */
                CmsPropertyAsync(MainActivityTab activity) {
                }

                @Override
                protected String doInBackground(String... params) {
                        // A stored property id is reused; only when none is stored is the remote
                        // lookup made, with params[0] as the address and params[1] as the key.
                        String propertyId = null;
                        propertyId = UConnectUtils.getPropertyId(mPref, getString(R.string.property_id));
                        if ((propertyId == null) || (propertyId.length() <= 0)) {
                                propertyId = UConnectUtils.requestPropertyId(MainActivityTab.this, params[0], params[1]);
                        }
                        return propertyId;
                }

                @Override
                protected void onPostExecute(String propertyId) {

                        // Runs on the main thread: a property id loads the grid without a cache
                        // wipe, otherwise the spinner is dropped and the retry alert is shown.
                        if ((propertyId != null) && (!propertyId.isEmpty())) {
                                updateGridViewPager(false, propertyId);

                        } else {
                                getIndicatorDialog().dismiss();
                                showPropertyIdTimeoutAlert();
                        }
                }
        }

        /**
         * Logs any uncaught exception and, for an OutOfMemoryError exactly, since
         * getClass().equals matches no subclass, writes a heap dump file to external storage; it
         * acts only on threads where it is installed.
         */
        public static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                        Log.e("UncaughtException", "Got an uncaught exception: " + ex.toString());
                        if (ex.getClass().equals(OutOfMemoryError.class)) {
                                try {
                                        Debug.dumpHprofData(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/com.soltefen.hyattziva.hprof")
                                                        .toString());
                                } catch (IOException e) {
                                        e.printStackTrace();
                                }
                        }
                        ex.printStackTrace();
                }
        }

        @Override
        public void onLowMemory() {
                super.onLowMemory();
                Log.e(TAG, "onLowMemory");
        }

        /**
         * The Class LogoutAsyncTask.
         */
        private class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {
                ProgressDialog dialog;

                /**
                 * Instantiates a new logout async task.
                 * 
                 * @param homectivity
                 *            the homectivity
                 * @param progress
                 *            the progress
                 */
                public LogoutAsyncTask(MainActivityTab homectivity, ProgressDialog progress) {
                        dialog = progress;
                }

                @Override
                protected void onPreExecute() {
                        super.onPreExecute();
                        dialog.show();
                }

                /**
                 * Runs off the main thread: cancels all notifications, deletes the SIP account row
                 * with the fixed account id, and stops the IM service.
                 */
                @Override
                protected Void doInBackground(Void... params) {

                        // cancel notifications
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();

                        // delete account
                        getContentResolver().delete(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, MyWuSdkConstants.SIP_PROFILE_ACOUNT_ID), null, null);

                        // disconnect logins
                        diconnectImService();
                        return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        dialog.dismiss();
                        removePrefKeys();
                        Intent intent = new Intent(MainActivityTab.this, LauncherActivity.class);
                        startActivity(intent);
                        finish();
                }
        }

        /**
         * Pages the topic grid with one GridViewFragmentTab per page, each told which slice of the
         * shared TopicList to draw; FragmentStatePagerAdapter keeps only nearby pages alive and
         * rebuilds others through getItem.
         */
        public static class GridViewPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

                private TopicList mTopicList;
                private int mNumItems = 0;
                private int mNumFragments = 0;

                public GridViewPagerAdapter(FragmentManager fm, TopicList topicList, Resources res) {
                        super(fm);
                        setup(topicList, res);
                }

                @Override
                public int getCount() {
                        return mNumFragments;
                }

                @Override
                public Fragment getItem(int position) {
                        Bundle args = new Bundle();
                        // num is one-based, and firstImage is the index of the first topic on the
                        // page: with 12 icons a page, position 1 starts at topic 12.
                        args.putInt("num", position + 1);
                        args.putInt("firstImage", mNumItems * position);

                        int imageCount = mNumItems;
                        // Only the last page may be short: 29 topics at 12 a page leave 29 % 12 =
                        // 5 icons on position 2, while a remainder of 0 means the last page is
                        // full.
                        if (position == mNumFragments - 1) {

                                int numTopics = mTopicList.getNumTopics();
                                int remainder = numTopics % mNumItems;
                                if (remainder > 0) {
                                        imageCount = remainder;
                                }
                        }

                        args.putInt("imageCount", imageCount);
                        args.putSerializable("topicList", TopicList.getInstance());
                        GridViewFragmentTab fragment = new GridViewFragmentTab();
                        fragment.setArguments(args);

                        return fragment;
                }

                void setup(TopicList tlist, Resources res) {
                        mTopicList = tlist;
                        // Without a topic list or resources the defaults give 4 pages of 4 items
                        // each.
                        if ((null == tlist) || (null == res)) {
                                mNumItems = DEFAULT_NUM_ITEMS;
                                mNumFragments = DEFAULT_NUM_FRAGMENTS;
                                return;
                        }

                        int count = tlist.getNumTopics();

                        int rows = res.getInteger(R.integer.num_of_rows_gridview);
                        int cols = res.getInteger(R.integer.num_of_cols_gridview);

                        // Same ceiling division as in onCreate, so both agree on pages and icons
                        // per page for one topic list.
                        int max_icons = rows * cols;
                        int fragments = count / max_icons;
                        if (count % max_icons != 0) {
                                fragments++;
                        }
                        mNumFragments = fragments;

                        mNumItems = max_icons;
                }

                @Override
                public int getIconResId(int index) {
                        // Every page uses the same slider icon; the modulo keeps any index inside
                        // the array.
                        int iconset[] = new int[mNumFragments];
                        for (int i = 0; i < mNumFragments; i++) {
                                iconset[i] = R.drawable.slidericon;
                        }

                        return iconset[index % iconset.length];
                }

        }

        /**
         * Runs the version check off the main thread with the content, maps, call-the-staff, help
         * and web URL queues; onPostExecute acts on the result on the main thread.
         */
        public class CheckVersionAsync extends AsyncTask<String, Void, Boolean> {

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected Boolean doInBackground(String... params) {

                        return UConnectUtils.checkVersinCode(getApplicationContext(), ImageCacheManager.getInstance().getQueueForContent(),
                                        ImageCacheManager.getInstance().getQueueForMaps(), ImageCacheManager.getInstance().getQueueForCallTheStaff(),
                                        ImageCacheManager.getInstance().getQueueForHelp(), ImageCacheManager.getInstance().getQueueForWebUrl());
                }

                @Override
                protected void onPostExecute(Boolean isNeedtoUpdateViews) {
                        // A true result reloads the grid with a cache wipe only when
                        // UConnectUtils.updatedViews lists MAINMENU and a property id is stored; a
                        // false result clears updatedViews.
                        if (isNeedtoUpdateViews) {
                                if (UConnectUtils.updatedViews.contains("MAINMENU")) {
                                        Log.e(TAG, "updatedViews========== contains mainmenu");
                                        String propertyId = UConnectUtils.getPropertyId(mPref, getString(R.string.property_id));
                                        if ((propertyId != null) && (propertyId.length() > 0)) {
                                                updateGridViewPager(true, propertyId);
                                        }
                                }
                        } else {
                                UConnectUtils.updatedViews.clear();
                        }

                }
        }

        /**
         * super is not called, so neither the activity nor its fragments save any state here.
         */
        @Override
        protected void onSaveInstanceState(Bundle outState) {
                // Instance state is not saved.
        }

        /**
         * Either WiFi or mobile counts as available; a network type the device lacks returns null
         * info and counts as unavailable.
         */
        private boolean isInterNetAvailable() {

                boolean wifiDataAvailable = false;
                boolean mobileDataAvailable = false;
                ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                        wifiDataAvailable = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
                }
                if (conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                        mobileDataAvailable = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                }

                return wifiDataAvailable || mobileDataAvailable;

        }

        private void startSipService() {
                // Started by action alone; onResume calls this before binding to the same service.
                Log.d(TAG, "Inside startMtaService .....");
                Intent intent = new Intent("com.soltefen.hyattziva.service.SipService");
                startService(intent);

        }
        
        /**
         * service is replaced on each connect and set to null on disconnect.
         */
        private ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                 service = ISipService.Stub.asInterface(binder);
            }


            @Override
            public void onServiceDisconnected(ComponentName className) {
                 service = null;
            }
        };
        
        private OnClickListener onClickListener = new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                        switch (v.getId()) {
                        case R.id.caller:
                                if (!isLogin()) {
                                        makeLogin();
                                } else {
                                        // The tag set by selectFragment is split on -:- with limit
                                        // -1, so trailing empty parts are kept; the first part is
                                        // the number and the second the title.
                                        String tag = (String) v.getTag();
                                        String[] tags = tag.split("-:-", -1);
                                        String phoneNo = tags[0];
                                        String title = tags[1];
                                        placeCallFromHome(phoneNo, title);
                                }
                                break;
                        case R.id.end_call:
                                // Ends calls by id from 0 upward and stops at the first id for
                                // which getCallInfo returns null; each hangup result code is
                                // logged.
                                try {
                                        // service stays null until the binding connects, and is
                                        // null again after a disconnect; then there is no call to end.
                                        for (int callId = 0; service != null && service.getCallInfo(callId) != null; callId++) {
                                                int hangUp = service.hangup(callId, 0);
                                                Log.e(TAG, "hangUp " + callId + " ============= " + hangUp);
                                        }
                                } catch (RemoteException e) {
                                        e.printStackTrace();
                                }                                
                                break;
                       case R.id.home_container:
                                // Back to grid mode: keyboard hidden, pager and indicator shown,
                                // title cleared and hidden, call button hidden.
                                UConnectUtils.hideAnyKeyboard(MainActivityTab.this);

                                mPager.setVisibility(View.VISIBLE);
                                pageIndicatorContainer.setVisibility(View.VISIBLE);
                                homeContainer.setVisibility(View.GONE);

                                logoOnTopView.setVisibility(View.VISIBLE);
                                contentTitle.setVisibility(View.GONE);
                                contentTitle.setText("");
                                callerTopView.setVisibility(View.GONE);

                             // this is to remove all the fragments that we put in the back stack
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                int[] additionalFrags = { R.id.map_content, R.id.main_frag_content ,R.id.msgFrag,R.id.chat_fragment_container};
                                for (int i = 0; i < additionalFrags.length; i++) {
                                  // remove the fragments from the FragmentTransaction ft , that represents a series of operations to be performed on the fragment
                                  Fragment frag = fragmentManager.findFragmentById(additionalFrags[i]);
                                  if (frag != null) {
                                    ft.remove(frag);
                                  }
                                }
                                ft.commit();
                                break;             
                        case R.id.menu:
                                // The options popup needs a login, like the tabs do.
                                if (!isLogin()) {
                                        makeLogin();
                                } else {
                                        showPopupMenu(v, 1);
                                }
                                break;
                        default:
                                break;
                        }
                }
        };
}
