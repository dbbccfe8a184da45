/*
 * Checks the phone message screens against a SipService that MessagesFixture registers as the
 * fixture's own number. The screens covered are the conversation, new message, contact picker,
 * thread list and messages tab. A text sent to that number returns to the same service, so one
 * send yields both a sent row and a received row. The conversation reads its contact from the
 * "cont_num" and "original_num" preferences. Thread tests seed sms_logs through store and open
 * MessagesFragment in a main activity. Many checks poll through MessagesFixture.await because
 * sending and storing finish asynchronously.
 */
package com.soltefen.hyattziva.ui.messages.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.model.phone.Message;
import com.soltefen.hyattziva.service.SipService;
import com.soltefen.hyattziva.ui.CallsTestSupport;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.ui.tablet.MsgContactDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Phone message screens over SipService; needs the PBX stand-in (bash stubs/servers.sh start). */
@RunWith(RobolectricTestRunner.class)
public class MessagesPhoneTest {

	private MessagesFixture f;
	private String me;
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Each test builds a new fixture, which empties sms_logs and creates a new service;
		// tearDown destroys that service.
		f = new MessagesFixture();
		me = f.me;
		app = f.app;
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		f.sip.destroy();
	}

	@Test
	public void conversationSendsAndShowsTheReplyOnTheOtherSideWithoutNotifying() throws Exception {
		// Pointing both contact preferences at our own number makes the conversation send to
		// itself.
		prefs.edit().putString("cont_num", me).putString("original_num", me).commit();
		SendMessage a = Robolectric.buildActivity(SendMessage.class).setup().get();
		((EditText) a.findViewById(R.id.send_chat_input)).setText("hello me");
		a.findViewById(R.id.send_send_message).performClick();

		ListView list = (ListView) a.findViewById(R.id.send_list_msgs);
		// Two rows are expected: the sent copy and the copy received back.
		assertTrue(MessagesFixture.await(() -> list.getAdapter().getCount() == 2));
		// The relayed copy may be stored before the 202 of the sent one: find each side by its flag.
		int sides = 0;
		for (int i = 0; i < 2; i++) {
			boolean sent = ((Message) list.getAdapter().getItem(i)).getSend_receive_flag() == 1;
			// A sent row adds 1 and a received row adds 2. A total of 3 therefore shows exactly
			// one of each, in whichever order they were stored.
			sides += sent ? 1 : 2;
			View row = list.getAdapter().getView(i, null, list);
			// Sent texts appear in the "from" bubble and received texts in the "to" bubble.
			assertEquals(sent ? View.VISIBLE : View.GONE, row.findViewById(R.id.fromlayout).getVisibility());
			assertEquals(sent ? View.GONE : View.VISIBLE, row.findViewById(R.id.tolayout).getVisibility());
			assertEquals("hello me", ((TextView) row.findViewById(sent ? R.id.frommsg : R.id.tomsg)).getText().toString());
		}
		assertEquals(3, sides);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification with id 1 may be posted for a text that arrives in the open
		// conversation.
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void callButtonCallsTheContact() throws Exception {
		prefs.edit().putString("cont_num", me).putString("original_num", me).commit();
		SendMessage a = Robolectric.buildActivity(SendMessage.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.call_contact).performClick();
		// The number is recorded as the last call straight away. The call-in-progress flag turns
		// true later, so it is polled.
		assertEquals(me, prefs.getString("lastcall_number", null));
		assertTrue(MessagesFixture.await(() -> prefs.getBoolean("pref_call_prog", false)));
	}

	@Test
	public void newMessageSendsThroughSipServiceAndOpensTheConversation() throws Exception {
		NewMessageActivity a = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) a.findViewById(R.id.edit_txt)).setText(me);
		((EditText) a.findViewById(R.id.new_chat_msg)).setText("first");
		a.findViewById(R.id.send_new_message).performClick();

		// Sending starts the conversation screen and stores the recipient for it in preferences.
		assertEquals(SendMessage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(me, prefs.getString("cont_num", null));
		// The database must end up with two texts for the number, one sent and one received back.
		assertTrue(MessagesFixture.await(() -> f.texts(me) == 2));
	}

	@Test
	public void contactPickerFillsTheRecipient() throws Exception {
		ContentValues person = new ContentValues();
		person.put(Phone.DISPLAY_NAME, "Ann Guest");
		person.put(Phone.NUMBER, "5550101");
		// Adds one contact to the contacts provider that the fixture registered, so the picker
		// lists a single row.
		app.getContentResolver().insert(Phone.CONTENT_URI, person);
		ActivityController<NewMessageActivity> c = Robolectric.buildActivity(NewMessageActivity.class).setup();
		c.get().findViewById(R.id.search_contbtn).performClick();
		Intent picker = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MsgContactDetailsActivity.class.getName(), picker.getComponent().getClassName());

		MsgContactDetailsActivity p = Robolectric.buildActivity(MsgContactDetailsActivity.class, picker).setup().get();
		ListView contacts = (ListView) p.findViewById(R.id.listview_contacts);
		// populateItems builds the list rows without a layout pass, so that row 0 can be clicked.
		shadowOf(contacts).populateItems();
		assertTrue(shadowOf(contacts).performItemClick(0));
		// Picking a contact finishes the picker. The recipient field is checked only after the
		// new-message screen is paused and resumed.
		assertTrue(p.isFinishing());
		c.pause().resume();
		assertEquals("5550101", ((EditText) c.get().findViewById(R.id.edit_txt)).getText().toString());
	}

	@Test
	public void threadsShowOneRowPerNumber() throws Exception {
		// Three texts across two numbers must give one thread row per number. Rows are found by
		// number because their order is not asserted.
		f.store("5550101", "first", 1);
		f.store("5550202", "other", 0);
		f.store("5550101", "again", 0);
		ListView list = openThreads();
		assertEquals(2, list.getAdapter().getCount());
		// The 5550202 thread shows its only text.
		assertEquals("other", row(list, "5550202").getMessage());
		assertTrue(row(list, "5550101") != null);
	}

	@Test
	public void swipeDeleteRemovesTheThread() throws Exception {
		f.store("5550101", "first", 1);
		f.store("5550202", "other", 0);
		ListView list = openThreads();
		// Row order is not fixed, so the position of the 5550101 thread is found first.
		int pos = list.getAdapter().getItem(0) == row(list, "5550101") ? 0 : 1;
		View v = list.getAdapter().getView(pos, null, list);
		v.findViewById(R.id.delete).performClick();
		// The removal is polled for, and afterwards only that number's texts may be gone from the
		// database.
		assertTrue(MessagesFixture.await(() -> list.getAdapter().getCount() == 1));
		assertEquals(0, f.texts("5550101"));
		assertEquals(1, f.texts("5550202"));
	}

	@Test
	public void editModeDeletesTheTickedThreads() throws Exception {
		f.store("5550101", "first", 1);
		f.store("5550202", "other", 0);
		ListView list = openThreads();
		View root = (View) list.getParent();
		// Edit mode adds a checkbox to each row. The looper is idled so the mode change applies
		// before rows are built.
		root.findViewById(R.id.edit_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int pos = list.getAdapter().getItem(0) == row(list, "5550202") ? 0 : 1;
		list.getAdapter().getView(pos, null, list).findViewById(R.id.msg_checkbox).performClick();
		root.findViewById(R.id.remove_btn).performClick();
		// Removal asks for confirmation, and only the positive button deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(MessagesFixture.await(() -> list.getAdapter().getCount() == 1));
		assertEquals(0, f.texts("5550202"));
		// A new text brings the 5550202 thread back. The second round ticks only 5550101, so that
		// new text must survive it.
		f.store("5550202", "back", 0);
		root.findViewById(R.id.edit_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pos = list.getAdapter().getItem(0) == row(list, "5550101") ? 0 : 1;
		list.getAdapter().getView(pos, null, list).findViewById(R.id.msg_checkbox).performClick();
		root.findViewById(R.id.remove_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, f.texts("5550101"));
		assertEquals(1, f.texts("5550202"));
	}

	@Test
	public void threadIconOffersToAddTheContactAndRowOpensTheConversation() throws Exception {
		f.store("5550101", "first", 1);
		ListView list = openThreads();
		View v = list.getAdapter().getView(0, null, list);
		// The contact icon starts the contacts insert action, carrying the row's number as the
		// phone extra.
		v.findViewById(R.id.imgicon1).performClick();
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("5550101", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// Tapping the row opens the conversation and stores that number as the current contact.
		shadowOf(list).performItemClick(0);
		assertEquals(SendMessage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("5550101", prefs.getString("cont_num", null));
	}

	@Test
	public void sendingAfterTheServiceDisconnectedKeepsTheText() throws Exception {
		prefs.edit().putString("cont_num", me).putString("original_num", me).commit();
		SendMessage a = Robolectric.buildActivity(SendMessage.class).setup().get();
		NewMessageActivity n = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Every bound connection is told the service went away, so both screens lose the service
		// before sending.
		for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
			c.onServiceDisconnected(new ComponentName(app, SipService.class));
		}
		((EditText) a.findViewById(R.id.send_chat_input)).setText("hello me");
		a.findViewById(R.id.send_send_message).performClick();
		// Without a service, the text stays in the input field instead of being cleared.
		assertEquals("hello me", ((EditText) a.findViewById(R.id.send_chat_input)).getText().toString());
		((EditText) n.findViewById(R.id.edit_txt)).setText(me);
		((EditText) n.findViewById(R.id.new_chat_msg)).setText("first");
		n.findViewById(R.id.send_new_message).performClick();
		// The new-message screen must stay open rather than finishing.
		assertFalse(n.isFinishing());
	}

	@Test
	public void swipeInAScrolledListOpensTheDeletePanelOnTheSwipedRow() throws Exception {
		// Thirty numbers give thirty threads, which is enough for the list to scroll.
		for (int i = 10; i < 40; i++) {
			f.store("55501" + i, "text " + i, 0);
		}
		ListView list = openThreads();
		assertEquals(View.VISIBLE, CallsTestSupport.swipeInScrolledList(list).findViewById(R.id.delete_layout).getVisibility());
	}

	@Test
	public void editModeTicksFollowTheirThreadsWhenRowsAreReused() throws Exception {
		f.store("5550101", "first", 1);
		f.store("5550202", "other", 0);
		ListView list = openThreads();
		((View) list.getParent()).findViewById(R.id.edit_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 is built and ticked. The same view is then reused for row 1 and for row 0 again,
		// so the tick must follow the thread rather than the view.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.msg_checkbox).performClick();
		assertFalse(((CheckBox) list.getAdapter().getView(1, row, list).findViewById(R.id.msg_checkbox)).isChecked());
		assertTrue(((CheckBox) list.getAdapter().getView(0, row, list).findViewById(R.id.msg_checkbox)).isChecked());
	}

	@Test
	public void messagesTabHoldsTheThreadListInsideItself() throws Exception {
		// The tab is added by hand after the login flag is set in preferences.
		MainActivityPhone host = Robolectric.setupActivity(MainActivityPhone.class);
		prefs.edit().putBoolean(app.getString(R.string.pref_login_flag_key), true).commit();
		FragmentManager fm = host.getSupportFragmentManager();
		MessagesFragmentPhoneTab tab = new MessagesFragmentPhoneTab();
		fm.beginTransaction().add(android.R.id.content, tab).commit();
		fm.executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(tab.getView().findViewById(R.id.listview_message));
		fm.beginTransaction().remove(tab).commit();
		fm.executePendingTransactions();
		// Once the tab is removed, the activity's manager must hold no fragment in the
		// main_message_frag container.
		assertNull(fm.findFragmentById(R.id.main_message_frag));
	}

	/**
	 * Adds MessagesFragment as the content of a new main activity and waits for a non-empty
	 * adapter. The wait's result is ignored, so a list that never fills is returned as it is.
	 */
	private ListView openThreads() throws Exception {
		MainActivityPhone host = Robolectric.setupActivity(MainActivityPhone.class);
		MessagesFragment threads = new MessagesFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, threads).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) threads.getView().findViewById(R.id.listview_message);
		MessagesFixture.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Returns the first thread row with the given number, or null if there is none. Callers
	 * compare the returned object by identity to find its position.
	 */
	private static Message row(ListView list, String number) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Message m = (Message) list.getAdapter().getItem(i);
			if (number.equals(m.getNumber())) {
				return m;
			}
		}
		return null;
	}
}
