package com.soltefen.hyattziva.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.PopupMenu;

import com.android.volley.TimeoutError;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.StartApp;
import com.soltefen.hyattziva.beem.ui.AboutActivity;
import com.soltefen.hyattziva.ui.cms.tablet.ContactListFragment;
import com.soltefen.hyattziva.ui.dialpad.tablet.DialerFragmentTab;
import com.soltefen.hyattziva.ui.phone.LoginActivityPhone;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

/** The tablet form, opened from the launcher. Needs bash stubs/servers.sh start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-large-land")
public class MainActivityTabTest {

	private final StartApp host = new StartApp();
	private MainActivityTab main;

	@Before
	public void setUp() throws Exception {
		host.boot();
		assertTrue(run(() -> host.shown() instanceof MainActivityTab));
		main = (MainActivityTab) host.shown();
	}

	private boolean run(BooleanSupplier done) throws Exception {
		return host.runUntil(done, Duration.ofSeconds(30));
	}

	private Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frag_content);
	}

	private void notification(String action, Intent intent) throws Exception {
		main.startActivity(intent.setAction("com.soltefen.hyattziva." + action).setClass(main, MainActivityTab.class));
	}

	@Test
	public void tabletShowsTheMenuGridAndButtonsThatNeedLogin() throws Exception {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertTrue(run(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0));
		assertTrue(main.findViewById(R.id.indicator) != null && main.findViewById(R.id.logo) != null);
		for (String button : new String[] { "sms", "chat", "phone" }) {
			host.tap(button);
			assertTrue(run(() -> host.shown() instanceof LoginActivityPhone));
			host.tap("cancel_and_dismiss");
			assertTrue(run(() -> host.shown() == main));
		}
	}

	@Test
	public void notificationActionsOpenTheirScreens() throws Exception {
		notification("phone.action.MESSAGES", new Intent().putExtra("FromNumber", "15557654321"));
		assertTrue(run(() -> content() instanceof MessageFragmentTab));
		assertEquals("15557654321", content().getArguments().getString("FIELD_FROM"));
		notification("phone.action.CHAT", new Intent().setData(Uri.parse("xmpp:bob@im.voiceapp.example")));
		assertTrue(run(() -> content() instanceof ContactListFragment));
		notification("phone.action.CALLLOG", new Intent());
		assertTrue(run(() -> content() instanceof DialerFragmentTab));
		notification("utils.common.AlarmReceiver", new Intent());
		assertTrue(run(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& main.getString(R.string.alarm_ring_text).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(host.shown() == main);
	}

	@Test
	public void noNetworkShowsThePopupAndATimeoutItsAlert() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		assertTrue(run(() -> main.getAlertPopup().isShowing()));
		main.getConnection(new TimeoutError());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.timeout_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(alert.isShowing());
	}

	@Test
	public void settingsMenuItemOpensTheAboutScreen() throws Exception {
		main.getSharedPreferences(main.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
				.putBoolean("pref_login_flag_key", true).putString("pref_username_key", "alice@guest.example").commit();
		host.tap("menu");
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.settings));
		assertTrue(run(() -> host.shown() instanceof AboutActivity));
		assertTrue(host.shown().findViewById(R.id.about_account) != null);
	}
}
