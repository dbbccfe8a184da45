/*
 * Tests the chat tab's contact list against a live IM session: carol logs in, bob comes online,
 * and bob and alice are added to her roster before the main screen is built. Setup opens tab 3 and
 * waits until the list shows two rows with bob first, so every test starts from the order bob,
 * alice. Tests change the roster or bob's presence, then wait through ImLogin's helpers for the
 * rows to follow; confirm, tick and rowName read or act on the rows. tearDown disconnects
 * whichever bob connection is current and closes carol's session.
 */
package com.soltefen.hyattziva.ui.chat.phone;

import static com.soltefen.hyattziva.beem.ui.ImLogin.BOB_JID;
import static com.soltefen.hyattziva.beem.ui.ImLogin.ALICE_JID;
import static com.soltefen.hyattziva.beem.ui.ImLogin.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.beem.service.aidl.IRoster;
import com.soltefen.hyattziva.beem.ui.Chat;
import com.soltefen.hyattziva.beem.ui.ImLogin;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

/**
 * The main screen's chat tab logged in as carol against the IM server: the roster, delete from the
 * context menu and from edit mode, and a tap that opens the Chat screen. Bob is online, so he
 * comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentPhoneTest {

	private final ImLogin im = new ImLogin();
	private IRoster roster;
	private XMPPConnection bob;
	private MainActivityPhone activity;
	private ContactListFragmentPhone fragment;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// The returned roster lets tests add and delete contacts directly, outside the screen.
		roster = im.loginCarol();
		// The connection is kept so that tests can take bob offline, and online again.
		bob = ImLogin.bobOnline();
		roster.addContact(BOB_JID, "Bob Chen", new String[0]);
		roster.addContact(ALICE_JID, "Alice Martin", new String[0]);
		// The roster must hold both contacts before the activity is built, or the list could load
		// with fewer rows.
		ImLogin.awaitRoster(roster, BOB_JID, ALICE_JID);
		activity = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		fragment = ContactListFragmentPhone.getInstance();
		list = fragment.getListView();
		ImLogin.awaitRows(list, 2);
		// Rows can appear before bob's presence sorts him first; waiting for his name makes row 0
		// bob in every test.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Bob Chen".equals(rowName(0));
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Some tests replace bob with a new connection; this disconnects the current one.
		bob.disconnect();
		im.close();
	}

	@Test
	public void contextMenuDeletesTheContactAfterAsking() throws Exception {
		// A real menu builder, so onCreateContextMenu can fill it for bob's row (row 0).
		ContextMenu menu = new ContextMenuBuilder(activity);
		fragment.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(ImLogin.row(list, 0), 0, 0));
		assertTrue(menu.findItem(R.id.contact_list_context_menu_chat_item).hasSubMenu());
		// This item asks for confirmation; once confirmed, bob is gone from both the list and the
		// roster.
		fragment.onContextItemSelected(menu.findItem(R.id.contact_list_context_menu_user_info));
		confirm();
		ImLogin.awaitRows(list, 1);
		assertEquals("Alice Martin", rowName(0));
		assertEquals(null, roster.getContact(BOB_JID));
	}

	@Test
	public void editModeDeletesTheTickedContacts() throws Exception {
		View v = fragment.getView();
		// Edit mode shows a tick box on each row; ticking row 1 (alice) and removing, after
		// confirming, deletes only her.
		v.findViewById(R.id.edit_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox tick = (CheckBox) ImLogin.row(list, 1).findViewById(R.id.checkBox);
		assertEquals(View.VISIBLE, tick.getVisibility());
		tick.performClick();
		v.findViewById(R.id.remove_btn).performClick();
		confirm();
		ImLogin.awaitRows(list, 1);
		assertEquals("Bob Chen", rowName(0));
		assertEquals(null, roster.getContact(ALICE_JID));
		// After the delete, edit mode ends: the edit button shows again and the remove button is
		// hidden.
		assertEquals(View.VISIBLE, v.findViewById(R.id.edit_button).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.remove_btn).getVisibility());
		// The deleted contact is no longer selected: delete with nothing ticked only asks for a tick.
		v.findViewById(R.id.edit_button).performClick();
		v.findViewById(R.id.remove_btn).performClick();
		assertEquals("Please select atleast one user", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTickStaysWithItsContactWhenTheRowsReorder() throws Exception {
		fragment.getView().findViewById(R.id.edit_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Ticks alice at row 1. Once bob goes offline she moves to row 0, and the tick must move
		// with her rather than stay on row 1.
		tick(1).performClick();
		// Bob goes offline, so alice comes first.
		bob.disconnect();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Alice Martin".equals(rowName(0));
			}
		});
		assertTrue(tick(0).isChecked());
		assertFalse(tick(1).isChecked());
	}

	@Test
	public void withOfflineContactsHiddenBobShowsAgainWhenHeComesOnline() throws Exception {
		// With this preference set, offline contacts are hidden, so bob's disconnect leaves one
		// row.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("settings_key_hidden_contact", true).commit();
		bob.disconnect();
		ImLogin.awaitRows(list, 1);
		assertEquals("Alice Martin", rowName(0));
		// A new connection for bob; tearDown disconnects this one.
		bob = ImLogin.bobOnline();
		ImLogin.awaitRows(list, 2);
		assertEquals("Bob Chen", rowName(0));
	}

	@Test
	public void rosterChangesReachTheListOnlyThroughTheMainThread() throws Exception {
		// Idles first so that no earlier post is pending. After the roster change is posted, the
		// list's count must equal its adapter's count, which holds when the data and the list
		// change together on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		roster.deleteContact(roster.getContact(ALICE_JID));
		ImLogin.awaitPosted();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		ImLogin.awaitRows(list, 1);
		shadowOf(Looper.getMainLooper()).idle();
		roster.addContact(ALICE_JID, "Alice Martin", new String[0]);
		ImLogin.awaitPosted();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		ImLogin.awaitRows(list, 2);
	}

	@Test
	public void clearingTheFilterShowsEveryContactAgain() throws Exception {
		// ali matches only Alice Martin, so one row is left; clearing the filter brings back both.
		list.setFilterText("ali");
		ImLogin.awaitRows(list, 1);
		list.clearTextFilter();
		ImLogin.awaitRows(list, 2);
	}

	@Test
	public void aTapOpensTheChatWithTheContact() throws Exception {
		// A tap on bob's row must start Chat with bob's JID as the data's authority.
		list.performItemClick(ImLogin.row(list, 0), 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Chat.class.getName(), open.getComponent().getClassName());
		assertEquals(BOB_JID, open.getData().getAuthority());
		ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class, open).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The chat status is true while the Chat screen is resumed and false after it pauses.
		assertTrue(UConnectUtils.getChatStatus(BOB_JID));
		final ListView lines = (ListView) chat.get().findViewById(R.id.chat_messages);
		// The archive's earlier messages with bob come first.
		final int history = lines.getCount();
		// carol's address takes the domain from bob's JID: for x@domain, this is carol@domain.
		bob.getChatManager().createChat("carol@" + BOB_JID.split("@")[1], null).sendMessage("hi carol");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return lines.getCount() == history + 1;
			}
		});
		// A line shows the sender's roster name, a colon, then the message body.
		assertEquals("Bob Chen: hi carol", lines.getItemAtPosition(history));
		chat.pause();
		assertFalse(UConnectUtils.getChatStatus(BOB_JID));
	}

	/**
	 * Clicks the positive button of the latest dialog, then idles so that the delete can run.
	 */
	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CheckBox tick(int position) {
		return (CheckBox) ImLogin.row(list, position).findViewById(R.id.checkBox);
	}

	private String rowName(int position) {
		return ImLogin.rowText(list, position, R.id.contactlistpseudo);
	}
}
