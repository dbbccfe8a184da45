/*
 * Drives a real BeemService under Robolectric against a live IM server, logging in through the
 * LoginAnimPhone screen as the app does and then checking the roster, chats and connection through
 * the service's IXmppFacade binder. loginAnim stores the credentials, builds the service, wires
 * its binder into the shadow application and hands it the screen's start request, so every test
 * calls it before facade(). A second account connects as a plain Smack XMPPConnection to act as
 * the other party. await pumps the main looper while network threads work, and tearDown undoes
 * roster changes and closes both connections.
 */
package com.soltefen.hyattziva.beem.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.service.aidl.IBeemRosterListener;
import com.soltefen.hyattziva.beem.service.aidl.IChat;
import com.soltefen.hyattziva.beem.service.aidl.IMessageListener;
import com.soltefen.hyattziva.beem.service.aidl.IRoster;
import com.soltefen.hyattziva.beem.service.aidl.IXmppFacade;
import com.soltefen.hyattziva.beem.ui.LoginAnimPhone;
import com.soltefen.hyattziva.beem.utils.BeemBroadcastReceiver;
import com.soltefen.hyattziva.beem.utils.Status;
import com.soltefen.hyattziva.utils.common.UCConstants;

/**
 * The IM jobs through BeemService as the app starts and binds it, as data users (stubs/data)
 * against the IM server that stubs/servers.sh runs. The second user is a plain Smack connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BeemServiceTest {

	private static final String USER = "alice";
	private static final String PASSWORD = "Alice#2024";
	private static final String OTHER = "bob";
	private static final String OTHER_PASSWORD = "Bob#2024";
	/**
	 * Bare JID of the second account, the form under which the roster stores and looks up
	 * contacts.
	 */
	private static final String OTHER_JID = OTHER + "@" + UCConstants.IM_SERVER_URL;

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<BeemService> service;
	private XMPPConnection other;

	/**
	 * Runs while the service is still alive, because the roster is reached through its binder;
	 * removing the second account keeps the next test's roster free of him whatever this test did.
	 */
	@After
	public void tearDown() throws Exception {
		if (service != null) {
			IRoster roster = facade().getRoster();
			if (roster != null && roster.getContact(OTHER_JID) != null) {
				roster.deleteContact(roster.getContact(OTHER_JID));
			}
			service.destroy();
		}
		if (other != null) {
			other.disconnect();
		}
	}

	@Test
	public void loginAnimLogsInAsTheStoredUser() throws Exception {
		assertEquals(Activity.RESULT_OK, loginAnim(USER, PASSWORD));
		// The connection held by the service must already be authenticated once the screen has
		// finished with RESULT_OK.
		assertTrue(facade().createConnection().isAuthentified());
	}

	@Test
	public void loginAnimCancelsOnAWrongPassword() throws Exception {
		assertEquals(Activity.RESULT_CANCELED, loginAnim(USER, "wrong"));
		// A rejected login also stops the service; the shadow records the stop request, and this
		// checks that it named BeemService.
		assertEquals(BeemService.class.getName(), shadowOf(app).getNextStoppedService().getComponent()
				.getClassName());
	}

	@Test
	public void rosterListsContactsWithPresence() throws Exception {
		// The second account logs in first, under resource "test", so his presence is already
		// available when the roster entry arrives, and that resource then shows in getMRes.
		other = plainLogin(OTHER, OTHER_PASSWORD, "test");
		loginAnim(USER, PASSWORD);
		final IRoster roster = facade().getRoster();
		roster.addContact(OTHER_JID, "Bob", new String[] { "Friends" });
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The server's roster push may come after addContact returns.
				Contact bob = roster.getContact(OTHER_JID);
				return bob != null && Status.statusOnline(bob.getStatus());
			}
		});
		List<Contact> contacts = roster.getContactList();
		// indexOf finds him through a Contact holding only the bare JID, which works because
		// contacts compare equal by bare JID.
		Contact bob = contacts.get(contacts.indexOf(new Contact(OTHER_JID)));
		assertEquals("Bob", bob.getName());
		assertEquals(Status.CONTACT_STATUS_AVAILABLE, bob.getStatus());
		assertEquals("[test]", bob.getMRes().toString());
		assertTrue(roster.getGroupsNames().contains("Friends"));
	}

	@Test
	public void rosterAddsAndDeletesContacts() throws Exception {
		loginAnim(USER, PASSWORD);
		final IRoster roster = facade().getRoster();
		final List<String> events = new ArrayList<String>();
		// Updates are recorded as "added" too, so the wait below passes whether the server reports
		// the new entry as an addition or as an update.
		roster.addRosterListener(new IBeemRosterListener.Stub() {
			public void onEntriesAdded(List<String> addresses) {
				events.add("added " + addresses);
			}

			public void onEntriesUpdated(List<String> addresses) {
				events.add("added " + addresses);
			}

			public void onEntriesDeleted(List<String> addresses) {
				events.add("deleted " + addresses);
			}

			public void onPresenceChanged(PresenceAdapter presence) {
			}
		});
		roster.addContact(OTHER_JID, "Bob", new String[0]);
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return events.contains("added [" + OTHER_JID + "]");
			}
		});
		assertEquals("Bob", roster.getContact(OTHER_JID).getName());
		// Deletion goes through a fresh Contact with the same bare JID, relying on equality rather
		// than on the instance the roster returned.
		roster.deleteContact(new Contact(OTHER_JID));
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return events.contains("deleted [" + OTHER_JID + "]");
			}
		});
		assertNull(roster.getContact(OTHER_JID));
	}

	@Test
	public void chatExchangesMessagesWithAnotherUser() throws Exception {
		other = plainLogin(OTHER, OTHER_PASSWORD, "test");
		final List<String> otherGot = new ArrayList<String>();
		// Registered before alice logs in, so the chat Smack creates for her first incoming
		// message already carries the reply listener.
		other.getChatManager().addChatListener(new ChatManagerListener() {
			public void chatCreated(final Chat chat, boolean createdLocally) {
				chat.addMessageListener(new MessageListener() {
					public void processMessage(Chat c, org.jivesoftware.smack.packet.Message m) {
						otherGot.add(m.getBody());
						// Each message this account receives is answered with "hi alice", and that
						// answer is what fills got on alice's side.
						try {
							c.sendMessage("hi alice");
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		});
		loginAnim(USER, PASSWORD);
		final List<String> got = new ArrayList<String>();
		IChat chat = facade().getChatManager().createChat(new Contact(OTHER_JID),
				new IMessageListener.Stub() {
					public void processMessage(IChat c, Message msg) {
						got.add(msg.getBody());
					}
				});
		Message hello = new Message(OTHER_JID);
		hello.setBody("hello bob");
		chat.sendMessage(hello);
		// Waiting on got alone is enough: the reply goes out only after otherGot has recorded
		// "hello bob".
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !got.isEmpty();
			}
		});
		assertEquals("[hello bob]", otherGot.toString());
		assertEquals("[hi alice]", got.toString());
		// The chat keeps both directions: the sent "hello bob" and the received reply.
		assertEquals(2, chat.getMessages().size());
	}

	@Test
	public void aSecondLoginOfTheUserClosesTheConnectionAsAConflict() throws Exception {
		loginAnim(USER, PASSWORD);
		// Logging in as the same user with the service's own resource makes the server end the
		// older session with a conflict error.
		other = plainLogin(USER, PASSWORD, XmppConnectionAdapter.RESOURCE);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Only the first connection-closed broadcast is inspected; if its message lacks
				// "conflict", the wait keeps looping until it times out.
				for (Intent i : shadowOf(app).getBroadcastIntents()) {
					if (BeemBroadcastReceiver.BEEM_CONNECTION_CLOSED.equals(i.getAction())) {
						return i.getStringExtra(BeemBroadcastReceiver.EXTRA_MESSAGE).contains("conflict");
					}
				}
				return false;
			}
		});
	}

	/**
	 * Stores the user as the login screen does, then runs LoginAnimPhone; the test does the host's
	 * part for the service. Returns the screen's result.
	 */
	private int loginAnim(String user, String password) throws Exception {
		// commit writes the preferences synchronously, so they are in place before the service and
		// the screen read them.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_uconnect_username_key), user)
				.putString(app.getString(R.string.pref_passwd_key), password).commit();
		Intent intent = new Intent(app, BeemService.class);
		service = Robolectric.buildService(BeemService.class, intent).create();
		// Makes a bindService for this intent connect straight to the binder of the service built
		// here.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, BeemService.class), service.get().onBind(intent));
		// setup runs create, start and resume; the screen's start request is then queued by the
		// shadow, and the next line delivers it to the service by hand with flags 0 and start id
		// 1.
		final ActivityController<LoginAnimPhone> login = Robolectric.buildActivity(LoginAnimPhone.class).setup();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return login.get().isFinishing();
			}
		});
		// The screen finishes on success and on failure alike, so the result code is what tells
		// them apart.
		return shadowOf(login.get()).getResultCode();
	}

	private IXmppFacade facade() {
		// In the same process asInterface hands back the service's own stub, so calls run directly
		// rather than through a proxy.
		return IXmppFacade.Stub.asInterface(service.get().onBind(null));
	}

	private static XMPPConnection plainLogin(String user, String password, String resource) throws Exception {
		// Port 5222 is the standard XMPP client port, the server host doubles as the service name,
		// and with security disabled the connection runs without TLS.
		ConnectionConfiguration config = new ConnectionConfiguration(UCConstants.IM_SERVER_URL, 5222,
				UCConstants.IM_SERVER_URL);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		c.login(user, password, resource);
		return c;
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is checked before each round, so a condition that never holds fails with
		// "timed out" after about 15 s instead of hanging; idling runs callbacks posted to the
		// main thread, and the 50 ms sleep gives network threads time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
