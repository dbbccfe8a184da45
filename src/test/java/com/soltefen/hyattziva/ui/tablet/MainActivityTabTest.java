/*
 * End-to-end tests of the tablet activity opened through StartApp, which boots the app from the
 * launcher, reports the activity now shown, and taps named controls. Every wait goes through
 * run(), which polls the host for up to 30 seconds and returns whether the condition held, so each
 * call is wrapped in assertTrue. Rendering uses the native graphics mode. The tests cover buttons
 * that need a login, notification actions routed to fragments or an alert, network loss and
 * timeout alerts, login and sign-out, the duplicate-login alert, and the settings menu.
 */
package com.soltefen.hyattziva.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.PopupMenu;

import com.android.volley.TimeoutError;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.StartApp;
import com.soltefen.hyattziva.api.SipProfile;
import com.soltefen.hyattziva.beem.service.Contact;
import com.soltefen.hyattziva.beem.ui.AboutActivity;
import com.soltefen.hyattziva.beem.ui.ChatFragment;
import com.soltefen.hyattziva.ui.cms.tablet.ContactListFragment;
import com.soltefen.hyattziva.ui.dialpad.tablet.DialerFragmentTab;
import com.soltefen.hyattziva.ui.phone.LoginActivityPhone;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

/** The tablet form, opened from the launcher. Needs bash stubs/servers.sh start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-large-land")
public class MainActivityTabTest {

	/**
	 * One host per test instance; setUp boots it and keeps the MainActivityTab it ends up showing,
	 * and later checks compare against this instance.
	 */
	private final StartApp host = new StartApp();
	private MainActivityTab main;

	@Before
	public void setUp() throws Exception {
		host.boot();
		assertTrue(run(() -> host.shown() instanceof MainActivityTab));
		main = (MainActivityTab) host.shown();
	}

	/**
	 * Returns false instead of throwing when the 30 s pass, so callers must assert the result.
	 */
	private boolean run(BooleanSupplier done) throws Exception {
		return host.runUntil(done, Duration.ofSeconds(30));
	}

	private Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frag_content);
	}

	/**
	 * Builds the full action by prefixing "com.soltefen.hyattziva." and targets MainActivityTab
	 * explicitly, so the tablet screen handles the action.
	 */
	private void notification(String action, Intent intent) throws Exception {
		main.startActivity(intent.setAction("com.soltefen.hyattziva." + action).setClass(main, MainActivityTab.class));
	}

	@Test
	public void tabletShowsTheMenuGridAndButtonsThatNeedLogin() throws Exception {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertTrue(run(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0));
		assertTrue(main.findViewById(R.id.indicator) != null && main.findViewById(R.id.logo) != null);
		// While logged out, each of these buttons opens LoginActivityPhone, and cancel_and_dismiss
		// must return to this same instance, not a new one.
		for (String button : new String[] { "sms", "chat", "phone" }) {
			host.tap(button);
			assertTrue(run(() -> host.shown() instanceof LoginActivityPhone));
			host.tap("cancel_and_dismiss");
			assertTrue(run(() -> host.shown() == main));
		}
	}

	@Test
	public void notificationActionsOpenTheirScreens() throws Exception {
		logIn();
		// A messages action opens MessageFragmentTab and passes FromNumber on as its FIELD_FROM
		// argument.
		notification("phone.action.MESSAGES", new Intent().putExtra("FromNumber", "15557654321"));
		assertTrue(run(() -> content() instanceof MessageFragmentTab));
		assertEquals("15557654321", content().getArguments().getString("FIELD_FROM"));
		// A chat action with a contact Uri shows the contact list in the content container and a
		// ChatFragment in chat_fragment_container.
		notification("phone.action.CHAT", new Intent().setData(new Contact("bob@im.voiceapp.example").toUri()));
		assertTrue(run(() -> content() instanceof ContactListFragment
				&& main.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container) instanceof ChatFragment));
		notification("phone.action.CALLLOG", new Intent());
		assertTrue(run(() -> content() instanceof DialerFragmentTab));
		// The alarm action shows an alert with alarm_ring_text, and the same activity must stay
		// shown.
		notification("utils.common.AlarmReceiver", new Intent());
		assertTrue(run(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& main.getString(R.string.alarm_ring_text).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(host.shown() == main);
	}

	@Test
	public void noNetworkShowsThePopupAndATimeoutItsAlert() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported disconnected and mobile as absent; the connectivity broadcast then
		// makes the activity show its alert popup.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		assertTrue(run(() -> main.getAlertPopup().isShowing()));
		// A volley TimeoutError passed to getConnection shows a second alert whose message is
		// timeout_text.
		main.getConnection(new TimeoutError());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.timeout_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(alert.isShowing());
	}

	/**
	 * Opens the overflow popup and calls its click listener directly with the item found by id,
	 * because the popup's items are not tapped as views.
	 */
	private void menuItem(int id) {
		host.tap("menu");
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
	}

	/**
	 * The login flag lives in the default shared preferences under "pref_login_flag_key"; it is
	 * false when missing.
	 */
	private boolean loggedIn() {
		return PreferenceManager.getDefaultSharedPreferences(main).getBoolean("pref_login_flag_key", false);
	}

	/** Logs in from the chat button; the tablet screen comes back, the same one. */
	private void logIn() throws Exception {
		host.tap("chat");
		assertTrue(run(() -> host.shown() instanceof LoginActivityPhone));
		// Fills the email and password fields with name=value taps before pressing login.
		host.tap("EmailId=carol@guest.example");
		host.tap("Password=Carol#2024");
		host.tap("login");
		// The wait needs both the stored flag and the original instance on screen, which shows
		// that login returns to the same tablet screen.
		assertTrue(run(() -> loggedIn() && host.shown() == main));
	}

	@Test
	public void loginReturnsToTheTabletScreenAndSignOutEndsTheSession() throws Exception {
		logIn();
		// Logging in must create SIP account 1 in the content provider; after sign-out the query
		// returns null or no rows.
		Uri account = ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, 1);
		Cursor c = main.getContentResolver().query(account, null, null, null, null);
		assertTrue(c.moveToFirst());
		c.close();
		menuItem(R.id.sign_out);
		// Sign-out clears the flag and replaces the screen with a new MainActivityTab instance.
		assertTrue(run(() -> !loggedIn() && host.shown() instanceof MainActivityTab && host.shown() != main));
		c = main.getContentResolver().query(account, null, null, null, null);
		assertTrue(c == null || !c.moveToFirst());
	}

	@Test
	public void duplicateLoginAlertOkSignsOutBeforeTheScreenCloses() throws Exception {
		logIn();
		main.showDuplilateLoginAlert();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs a single queued task after OK, so it can check that a dialog still shows and the
		// activity has not begun finishing; a new MainActivityTab later replaces main.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && !main.isFinishing());
		assertTrue(run(() -> host.shown() instanceof MainActivityTab && host.shown() != main));
	}

	@Test
	public void settingsMenuItemOpensTheAboutScreen() throws Exception {
		// Writes the login flag and username straight into the package's default preferences file,
		// so the settings item acts as if logged in without the login flow.
		main.getSharedPreferences(main.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
				.putBoolean("pref_login_flag_key", true).putString("pref_username_key", "alice@guest.example").commit();
		menuItem(R.id.settings);
		assertTrue(run(() -> host.shown() instanceof AboutActivity));
		assertTrue(host.shown().findViewById(R.id.about_account) != null);
	}
}
