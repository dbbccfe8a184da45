/*
 * Drives the tablet main activity under Robolectric with a live IM login, then checks the contact
 * list fragment behind the chat button. setUp logs carol in, brings bob online, adds alice and bob
 * to carol's roster and waits until the list shows both rows, so every test starts from two rows.
 * The tests act on that list through the filter, the hide-offline preference, direct roster edits,
 * the context menu, a swipe and item taps. Work that arrives from the network is polled with await
 * or awaitRows rather than asserted at once. tearDown disconnects whichever bob connection is
 * current and closes carol's login.
 */
package com.soltefen.hyattziva.ui.cms.tablet;

import static com.soltefen.hyattziva.beem.ui.ImLogin.BOB_JID;
import static com.soltefen.hyattziva.beem.ui.ImLogin.ALICE_JID;
import static com.soltefen.hyattziva.beem.ui.ImLogin.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowAlertDialog;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.ui.AddContactPhone;
import com.soltefen.hyattziva.beem.ui.ChatFragment;
import com.soltefen.hyattziva.beem.ui.ImLogin;
import com.soltefen.hyattziva.beem.service.aidl.IRoster;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

/**
 * The tablet main screen's chat pane, opened from its chat button, logged in as carol against the IM server: the roster list, its filter,
 * delete from the context menu and a chat in chat_fragment_container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class ContactListFragmentTest {

	/**
	 * Owns carol's login for the whole test, and tearDown closes it.
	 */
	private final ImLogin im = new ImLogin();
	/**
	 * Bob's own connection. The offline test replaces it, so tearDown disconnects whichever one is
	 * current.
	 */
	private XMPPConnection bob;
	private IRoster roster;
	private ActivityController<MainActivityTab> controller;
	private MainActivityTab activity;
	private ContactListFragment fragment;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// The roster handle lets tests add, fetch and delete contacts directly, without going
		// through the UI.
		roster = im.loginCarol();
		bob = ImLogin.bobOnline();
		roster.addContact(ALICE_JID, "Alice Martin", new String[0]);
		roster.addContact(BOB_JID, "Bob Chen", new String[0]);
		// Waits until both contacts are in the roster before the activity is built, so the list's
		// first load already holds them.
		ImLogin.awaitRoster(roster, ALICE_JID, BOB_JID);
		controller = Robolectric.buildActivity(MainActivityTab.class).setup();
		activity = controller.get();
		// The click only queues the fragment change; idling the main looper runs it so the contact
		// list fragment can be looked up.
		activity.findViewById(R.id.chat).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		fragment = (ContactListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frag_content);
		list = fragment.getListView();
		// The rows arrive asynchronously from the roster, so this waits for two of them instead of
		// reading the count right away.
		ImLogin.awaitRows(list, 2);
	}

	@After
	public void tearDown() throws Exception {
		// Null when setUp failed before bob connected; the check lets tearDown still close carol's
		// login.
		if (bob != null) {
			bob.disconnect();
		}
		im.close();
	}

	@Test
	public void rosterShowsContactsByStatusThenName() throws Exception {
		// bob is available for chat, above any status alice may have: bob comes first.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Bob Chen".equals(rowName(0));
			}
		});
		assertEquals("Alice Martin", rowName(1));
		// getCreatedFromResId reports the resource the drawable was loaded from; a contact without
		// a picture must show avatar_default.
		assertEquals(R.drawable.avatar_default, shadowOf(((android.widget.ImageView) ImLogin.row(list, 0).findViewById(R.id.avatar))
				.getDrawable()).getCreatedFromResId());
		// The add button starts AddContactPhone, and getNextStartedActivity reads the intent
		// Robolectric recorded.
		fragment.getView().findViewById(R.id.add_contact).performClick();
		assertEquals(AddContactPhone.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void filterKeepsTheContactsWhoseJidHasTheText() throws Exception {
		// "ali" occurs in alice's JID and not in bob's, so one row remains.
		list.setFilterText("ali");
		ImLogin.awaitRows(list, 1);
		assertEquals("Alice Martin", rowName(0));
		// Each query starts again from the whole group.
		list.setFilterText("bob");
		// The filter runs off the main thread, so bob's row is polled for before the count is
		// checked.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Bob Chen".equals(rowName(0));
			}
		});
		assertEquals(1, list.getCount());
	}

	@Test
	public void clearingTheFilterShowsEveryContactAgain() throws Exception {
		list.setFilterText("ali");
		ImLogin.awaitRows(list, 1);
		// After clearing, the list must return to both rows, not stay at the last filtered result.
		list.clearTextFilter();
		ImLogin.awaitRows(list, 2);
	}

	@Test
	public void withOfflineContactsHiddenBobShowsAgainWhenHeComesOnline() throws Exception {
		// commit writes the preference synchronously, so it is already in force when bob's
		// presence changes on the next line.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("settings_key_hidden_contact", true).commit();
		// With offline contacts hidden, bob's going offline must remove his row and leave only
		// alice.
		bob.disconnect();
		ImLogin.awaitRows(list, 1);
		assertEquals("Alice Martin", rowName(0));
		// The new connection replaces the field so tearDown disconnects it; bob then returns above
		// alice, as in the ordering test.
		bob = ImLogin.bobOnline();
		ImLogin.awaitRows(list, 2);
		assertEquals("Bob Chen", rowName(0));
	}

	@Test
	public void rosterChangesReachTheListOnlyThroughTheMainThread() throws Exception {
		// Drains work queued earlier so that only the deletion's posts are pending when the counts
		// are compared.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		roster.deleteContact(roster.getContact(ALICE_JID));
		// Once the roster change has been posted, the list and its adapter must still report the
		// same count before the looper runs. A change reaching the adapter from the roster thread
		// directly would make the two differ.
		ImLogin.awaitPosted();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// The deletion shows only after the posted work runs on the main thread.
		ImLogin.awaitRows(list, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		roster.addContact(ALICE_JID, "Alice Martin", new String[0]);
		ImLogin.awaitPosted();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		ImLogin.awaitRows(list, 2);
	}

	@Test
	public void contextMenuAndSwipeDeleteTheContactAfterAsking() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Bob Chen".equals(rowName(0));
			}
		});
		// ContextMenuBuilder is the framework's own menu class; it lets onCreateContextMenu be
		// called directly with row 0, which is bob.
		ContextMenu menu = new ContextMenuBuilder(activity);
		fragment.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(ImLogin.row(list, 0), 0, 0));
		// The chat item offers one entry a resource bob is connected with.
		MenuItem chatItem = menu.findItem(R.id.contact_list_context_menu_chat_item);
		// The chat item must be reported as handled, and the first submenu entry must be bob's
		// resource.
		assertTrue(fragment.onContextItemSelected(chatItem));
		assertEquals("imscreens", chatItem.getSubMenu().getItem(0).getTitle().toString());
		// A swipe asks as the menu's delete item does.
		View row = list.getChildAt(0);
		// y is the vertical centre of row 0 on screen: the list's screen top plus the row's top
		// plus half its height. With the list at 100, the row at 0 and a height of 80, y is 140.
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		float y = at[1] + row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Six events, 100 ms apart: DOWN at i = 0, MOVE for 1 to 4 and UP at 5. x steps 70 px from
		// at[0] + 10 to at[0] + 360, a 350 px drag along the row's centre line.
		for (int i = 0; i <= 5; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + 100 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, at[0] + 10 + 70 * i, y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		// Advances the clock by two seconds so delayed main-thread work started by the swipe runs
		// before the dialog is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming deletes bob. The list falls to alice, and the roster entry is polled because
		// the deletion reaches the server asynchronously.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ImLogin.awaitRows(list, 1);
		assertEquals("Alice Martin", rowName(0));
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return roster.getContact(BOB_JID) == null;
			}
		});
	}

	@Test
	public void aTapOpensTheChatBesideTheList() throws Exception {
		// Filled by bob's listener off the test thread, so it is read only through await.
		final List<String> bobGot = new ArrayList<String>();
		// Carol's address takes the domain from BOB_JID: for "bob@host" the split gives "host",
		// making "carol@host".
		final Chat bobChat = bob.getChatManager().createChat("carol@" + BOB_JID.split("@")[1], new MessageListener() {
			public void processMessage(Chat c, org.jivesoftware.smack.packet.Message m) {
				bobGot.add(m.getBody());
			}
		});
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Bob Chen".equals(rowName(0));
			}
		});
		// Tapping bob's row adds the chat fragment beside the list; the idle runs that
		// transaction.
		list.performItemClick(ImLogin.row(list, 0), 0, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.chat_fragment_container);
		final ListView lines = (ListView) chat.getView().findViewById(R.id.chat_messages);
		// Once bob's chat is open, the test expects his chat status to be set.
		assertTrue(UConnectUtils.getChatStatus(BOB_JID));
		// The archive's earlier messages with bob come first.
		final int history = lines.getCount();
		bobChat.sendMessage("hi carol");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return lines.getCount() == history + 1;
			}
		});
		// An incoming line reads "name: body" with the roster name. Carol's own message follows at
		// history + 1 as "Me: body".
		assertEquals("Bob Chen: hi carol", lines.getItemAtPosition(history));
		((EditText) chat.getView().findViewById(R.id.send_chat_input)).setText("hello bob");
		chat.getView().findViewById(R.id.chat_send).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !bobGot.isEmpty();
			}
		});
		assertEquals("[hello bob]", bobGot.toString());
		assertEquals("Me: hello bob", lines.getItemAtPosition(history + 1));
	}

	@Test
	public void aMessageWhileTheChatIsClosedIsNotifiedAndItsTapOpensTheChat() throws Exception {
		// No listener is needed, since bob only sends. The chat is not open on carol's side, so
		// the message must become a notification.
		bob.getChatManager().createChat("carol@" + BOB_JID.split("@")[1], null).sendMessage("are you there?");
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// The message arrives off the main thread, so notification 2 is polled for.
		await(() -> notifications.getNotification(2) != null);
		Notification notification = notifications.getNotification(2);
		assertEquals("Bob Chen", shadowOf(notification).getContentTitle());
		assertEquals("are you there?", shadowOf(notification).getContentText());
		// As Android does, the replaced list's unbind doesn't report the service lost.
		shadowOf(activity.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		// Delivers the notification's saved intent to the running activity, as its tap would,
		// without starting a new one.
		controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container);
		final ListView lines = (ListView) chat.getView().findViewById(R.id.chat_messages);
		// Waits for the chat's lines. The last line must be bob's message, and the header must
		// show his roster name.
		await(() -> lines.getCount() > 0);
		assertEquals("Bob Chen: are you there?", lines.getItemAtPosition(lines.getCount() - 1));
		assertEquals("Bob Chen", ((TextView) chat.getView().findViewById(R.id.chat_header)).getText().toString());
	}

	/**
	 * Reads the contactlistpseudo text of the row at the given position, which is the contact's
	 * display name.
	 */
	private String rowName(int position) {
		return ImLogin.rowText(list, position, R.id.contactlistpseudo);
	}
}
