/*
 * Drives the phone screens through StartApp as a user would, with taps given as strings: a tab as
 * image#n, a field as id=text, or a bare id. Each test boots the app and waits for
 * MainActivityPhone before it starts. It then checks what a logged-out user sees, login and its
 * errors, sign-up and the order of its checks, the about tab, sign-out and the alarm alert. The
 * login state is read from the default shared preferences, and every wait goes through run, so any
 * step that hangs fails the test after 30 s.
 */
package com.soltefen.hyattziva.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.StartApp;
import com.soltefen.hyattziva.api.SipProfile;
import com.soltefen.hyattziva.ui.phone.LoginActivityPhone;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The phone form, opened from the launcher as a user does, drawn as the start command draws it. Needs bash stubs/servers.sh start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherActivityTest {

	/**
	 * JUnit makes a new instance for each test, so each test boots its own host.
	 */
	private final StartApp host = new StartApp();
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		host.boot();
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertTrue(run(() -> host.shown() instanceof MainActivityPhone));
	}

	/**
	 * Each caller asserts the result, so a wait that runs out fails the test at the step that
	 * hung.
	 */
	private boolean run(BooleanSupplier done) throws Exception {
		return host.runUntil(done, Duration.ofSeconds(30));
	}

	private TabHost tabs() {
		return (TabHost) host.shown().findViewById(android.R.id.tabhost);
	}

	/**
	 * Gives null when there is no alert or the latest one was dismissed, so a wait such as
	 * refused.equals(alertText()) keeps waiting instead of matching an alert that is already gone.
	 */
	private String alertText() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert != null && alert.isShowing() ? String.valueOf(shadowOf(alert).getMessage()) : null;
	}

	/** Waits out the spinner of a request the screen made. */
	private void settled() throws Exception {
		// Also passes when no dialog was ever shown.
		assertTrue(run(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
	}

	private void openLogin() throws Exception {
		host.tap("image#1");
		assertTrue(run(() -> host.shown() instanceof LoginActivityPhone));
	}

	private void logIn(String email, String password) throws Exception {
		openLogin();
		host.tap("EmailId=" + email);
		host.tap("Password=" + password);
		host.tap("login");
	}

	private boolean loggedIn() {
		return pref.getBoolean("pref_login_flag_key", false);
	}

	@Test
	public void phoneShowsFiveTabsWithTheHomeGridAndOtherTabsNeedLogin() throws Exception {
		assertEquals(5, tabs().getTabWidget().getTabCount());
		assertTrue(run(() -> host.shown().findViewById(R.id.gridview) != null));
		// While logged out, tabs 1 to 4 each open the login screen; cancelling it goes back to the
		// main screen with tab 0 still current.
		for (int tab = 1; tab < 5; tab++) {
			host.tap("image#" + tab);
			assertTrue(run(() -> host.shown() instanceof LoginActivityPhone));
			host.tap("cancel_and_dismiss");
			assertTrue(run(() -> host.shown() instanceof MainActivityPhone));
			assertEquals(0, tabs().getCurrentTab());
		}
	}

	@Test
	public void loginMakesTheSipAccountAndOpensTheTabs() throws Exception {
		Activity main = host.shown();
		logIn("alice@guest.example", "Alice#2024");
		// Waits for the flag and for the same main activity instance, so a login that brought up a
		// new main screen would not pass.
		assertTrue(run(() -> loggedIn() && host.shown() == main));
		assertEquals("1 (555) 123-4567", pref.getString("pref_online_number", null));
		Cursor account = host.shown().getContentResolver().query(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, 1), null, null, null, null);
		assertTrue(account.moveToFirst());
		assertEquals("alice", account.getString(account.getColumnIndex(SipProfile.FIELD_USERNAME)));
		account.close();
		// Once logged in, tabs 1 to 3 switch in place rather than opening the login screen.
		for (int tab = 1; tab < 4; tab++) {
			host.tap("image#" + tab);
			assertEquals(tab, tabs().getCurrentTab());
		}
	}

	@Test
	public void planLookupFailuresKeepTheLoginScreen() throws Exception {
		// The empty email is caught on the screen, as a field error, before the password is
		// checked.
		logIn("", "x");
		assertEquals(host.shown().getString(R.string.email_addr_required),
				((EditText) host.shown().findViewById(R.id.EmailId)).getError().toString());
		host.tap("EmailId=alice@guest.example");
		host.tap("Password=");
		host.tap("login");
		assertEquals(host.shown().getString(R.string.password_required),
				((EditText) host.shown().findViewById(R.id.Password)).getError().toString());
		// Only a wrong password reaches the backend; its refusal comes back as an alert with the
		// logintext message, and the user stays logged out.
		host.tap("Password=wrong");
		host.tap("login");
		String refused = host.shown().getString(R.string.logintext);
		assertTrue(run(() -> refused.equals(alertText())));
		assertTrue(host.shown() instanceof LoginActivityPhone);
		assertTrue(!loggedIn());
	}

	@Test
	public void signUpWithAnAccessCodeAndCapitalsInTheEmailLogsIn() throws Exception {
		openLogin();
		host.tap("btnSignUp");
		host.tap("access_code_signup=4321");
		host.tap("first_name=New Guest");
		// The access code is checked by a request once the name is entered; this waits out that
		// request's spinner before the rest of the form is filled.
		settled();
		// A unique address, so that repeated runs never hit an existing user; the capitals must
		// survive into the stored username unchanged.
		String email = "Guest" + System.nanoTime() + "@Mail-2.Guest.example";
		host.tap("email_adress_signup=" + email);
		host.tap("Password2=Guest#2024");
		host.tap("register");
		assertTrue(run(() -> loggedIn() && host.shown() instanceof MainActivityPhone));
		assertEquals(email, pref.getString("pref_username_key", null));
	}

	@Test
	public void signUpChecksFieldsThenTheServerAndTheCode() throws Exception {
		openLogin();
		host.tap("btnSignUp");
		host.tap("access_code_signup=4321");
		host.tap("first_name=New Guest");
		settled();
		// The checks run in order: empty email, malformed email, then the password pattern, all on
		// the screen; next the server's existing-user answer, and last the access code.
		host.tap("register");
		assertEquals(host.shown().getString(R.string.email_addr_required),
				((EditText) host.shown().findViewById(R.id.email_adress_signup)).getError().toString());
		host.tap("email_adress_signup=not-an-email");
		host.tap("Password2=Guest#2024");
		host.tap("register");
		assertEquals(host.shown().getString(R.string.invalid_email),
				((EditText) host.shown().findViewById(R.id.email_adress_signup)).getError().toString());
		host.tap("email_adress_signup=guest@guest.example");
		host.tap("Password2=short");
		host.tap("register");
		assertEquals(host.shown().getString(R.string.password_pattern_text), alertText());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		host.tap("email_adress_signup=alice@guest.example");
		host.tap("Password2=Guest#2024");
		host.tap("register");
		assertTrue(run(() -> "A user with this email already exists".equals(alertText())));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Entering code 0000 and then the name again runs the code check once more, and this time
		// the code is refused.
		host.tap("access_code_signup=0000");
		host.tap("first_name=New Guest");
		assertTrue(run(() -> "The access code is not valid for this hotel".equals(alertText())));
		assertTrue(host.shown() instanceof LoginActivityPhone && !loggedIn());
	}

	@Test
	public void aboutTabShowsTheAccountAndSignsOutThenNoAccount() throws Exception {
		logIn("bob@guest.example", "Bob#2024");
		assertTrue(run(() -> loggedIn() && host.shown() instanceof MainActivityPhone));
		host.tap("image#4");
		Activity main = host.shown();
		assertEquals(4, tabs().getCurrentTab());
		assertTrue(((TextView) main.findViewById(R.id.about_version)).getText().toString().startsWith(main.getString(R.string.app_name)));
		// The account line is the name, a newline, then the email.
		assertEquals("Bob Chen\nbob@guest.example", ((TextView) main.findViewById(R.id.about_account)).getText().toString());
		host.tap("about_sign_out");
		// Sign-out clears the flag and brings up a new main activity, and SIP account 1 must then
		// be gone.
		assertTrue(run(() -> !loggedIn() && host.shown() instanceof MainActivityPhone && host.shown() != main));
		Cursor account = main.getContentResolver().query(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, 1), null, null, null, null);
		assertTrue(account == null || !account.moveToFirst());
		((ViewPager) host.shown().findViewById(R.id.tabviewpager)).setCurrentItem(4);
		assertTrue(run(() -> host.shown().findViewById(R.id.about_account) != null));
		assertEquals("", ((TextView) host.shown().findViewById(R.id.about_account)).getText().toString());
		assertEquals(View.GONE, host.shown().findViewById(R.id.about_sign_out).getVisibility());
	}

	@Test
	public void duplicateLoginAlertOkSignsOutBeforeTheScreenCloses() throws Exception {
		logIn("bob@guest.example", "Bob#2024");
		assertTrue(run(() -> loggedIn() && host.shown() instanceof MainActivityPhone));
		MainActivityPhone main = (MainActivityPhone) host.shown();
		// After OK, one main-looper task runs; at that point a dialog must be showing while the
		// screen is not yet finishing, which shows that sign-out starts before the screen closes.
		main.showDuplilateLoginAlert();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && !main.isFinishing());
		assertTrue(run(() -> !loggedIn() && host.shown() instanceof MainActivityPhone && host.shown() != main));
	}

	@Test
	public void alarmActionShowsTheAlarmAlert() throws Exception {
		Activity main = host.shown();
		// An explicit class together with the alarm action, as delivered to the main screen, must
		// show the alarm text in an alert.
		main.startActivity(new Intent("com.soltefen.hyattziva.utils.common.AlarmReceiver").setClass(main, MainActivityPhone.class));
		assertTrue(run(() -> main.getString(R.string.alarm_ring_text).equals(alertText())));
	}
}
