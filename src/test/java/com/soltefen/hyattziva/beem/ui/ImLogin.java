package com.soltefen.hyattziva.beem.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.service.BeemService;
import com.soltefen.hyattziva.beem.service.Contact;
import com.soltefen.hyattziva.beem.service.aidl.IRoster;
import com.soltefen.hyattziva.beem.service.aidl.IXmppFacade;
import com.soltefen.hyattziva.beem.utils.Status;
import com.soltefen.hyattziva.utils.common.UCConstants;

/**
 * The IM screens' tests: a data user (stubs/data), carol, logged in through LoginAnimPhone as the app
 * does, with the test doing the host's part for BeemService; other users as plain Smack
 * connections. Needs the IM server of stubs/servers.sh.
 */
public class ImLogin {

	public static final String CAROL = "carol";
	public static final String ALICE_JID = "alice@" + UCConstants.IM_SERVER_URL;
	public static final String BOB_JID = "bob@" + UCConstants.IM_SERVER_URL;

	public final Application app = RuntimeEnvironment.getApplication();
	public ServiceController<BeemService> service;

	/** Logs carol in and empties her roster; close() empties it again. */
	public IRoster loginCarol() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_uconnect_username_key), CAROL)
				.putString(app.getString(R.string.pref_passwd_key), "Carol#2024")
				.putBoolean(app.getString(R.string.pref_login_flag_key), true).commit();
		Intent intent = new Intent(app, BeemService.class);
		service = Robolectric.buildService(BeemService.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeemService.class),
				service.get().onBind(intent));
		final ActivityController<LoginAnimPhone> login = Robolectric.buildActivity(LoginAnimPhone.class).setup();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return login.get().isFinishing();
			}
		});
		return emptyRoster();
	}

	private IRoster emptyRoster() throws Exception {
		IRoster roster = facade().getRoster();
		for (Contact c : roster.getContactList()) {
			roster.deleteContact(c);
		}
		return roster;
	}

	public IXmppFacade facade() {
		return IXmppFacade.Stub.asInterface(service.get().onBind(null));
	}

	public void close() throws Exception {
		if (service != null) {
			emptyRoster();
			service.destroy();
		}
	}

	/** Bob, available for chat: the highest status, so he sorts first whoever else is online. */
	public static XMPPConnection bobOnline() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(UCConstants.IM_SERVER_URL, 5222,
				UCConstants.IM_SERVER_URL);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		c.login("bob", "Bob#2024", "imscreens");
		c.sendPacket(new Presence(Presence.Type.available, null, 0, Presence.Mode.chat));
		return c;
	}

	/**
	 * Waits until the roster holds each contact, and bob as available for chat when he is one: the
	 * server's pushes come after the calls that cause them, and a screen reads the roster before it
	 * listens, so it must open after them.
	 */
	public static void awaitRoster(final IRoster roster, final String... jids) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (String jid : jids) {
					Contact c = roster.getContact(jid);
					if (c == null || BOB_JID.equals(jid) && c.getStatus() != Status.CONTACT_STATUS_AVAILABLE_FOR_CHAT) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Waits, without running it, until something is posted to the main thread; at most 15 s. */
	public static void awaitPosted() throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Waits until the list holds n rows. */
	public static void awaitRows(final ListView list, final int n) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == n;
			}
		});
	}

	/** The list's row at that position, laid out; null past the end. */
	public static View row(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 400, 800);
		return list.getChildAt(position);
	}

	/** The text of a row's view with that id; null past the end. */
	public static String rowText(ListView list, int position, int id) {
		View row = row(list, position);
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}
}
