/*
 * Drives the tablet host MainActivityTab through its message screens under Robolectric on a large
 * screen: the thread list, the conversation pane, the compose pane, and what happens when the
 * SipService binding drops. Each test seeds messages through its own MessagesFixture, reaches the
 * screens by tapping views as a user would, and polls with MessagesFixture.await because list
 * contents arrive asynchronously. threads() logs in and opens the thread list. conversation()
 * reports the SendMessageTab in the msgFrag container only once its view exists, so awaits on it
 * wait for the pane to be inflated.
 */
package com.soltefen.hyattziva.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.service.SipService;
import com.soltefen.hyattziva.ui.CallsTestSupport;
import com.soltefen.hyattziva.ui.dialpad.tablet.SendMessageTab;
import com.soltefen.hyattziva.ui.messages.phone.MessagesFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tablet message screens in MainActivityTab over SipService; needs the PBX stand-in (bash stubs/servers.sh start). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class MessagesTabTest {

	/**
	 * Created anew in setUp for each test; store(number, text, flag) seeds a message and
	 * texts(number) counts what is held for that number.
	 */
	private MessagesFixture f;

	@Before
	public void setUp() throws Exception {
		f = new MessagesFixture();
	}

	@After
	public void tearDown() {
		// Destroys the fixture's sip object after every test so it does not outlive the test that
		// started it.
		f.sip.destroy();
	}

	@Test
	public void smsButtonListsThreadsAndSwipeDeleteRemovesOne() throws Exception {
		f.store("5550101", "first", 1);
		f.store("5550202", "other", 0);
		f.store("5550101", "again", 0);
		// Three messages from two numbers make two threads, because 5550101's two messages share
		// one row, so the await below expects a count of 2.
		MainActivityTab host = threads();
		ListView list = (ListView) host.findViewById(R.id.listview_message_tab);
		assertTrue(MessagesFixture.await(() -> list.getAdapter().getCount() == 2));

		// Row 0 is built straight from the adapter, and its number is read from the adapter item,
		// because the test does not fix which thread sorts first.
		View row = list.getAdapter().getView(0, null, list);
		String number = ((com.soltefen.hyattziva.model.phone.Message) list.getAdapter().getItem(0)).getNumber();
		row.findViewById(R.id.fragment_message_delete_button).performClick();
		assertTrue(MessagesFixture.await(() -> list.getAdapter().getCount() == 1));
		// Zero texts remain for that number, so the delete button removes the whole thread, not
		// only one message.
		assertEquals(0, f.texts(number));
	}

	@Test
	public void notificationOpensTheThreadOfItsNumber() throws Exception {
		f.store("5550101", "sent one", 1);
		f.store("5550101", "got one", 0);
		// The action and FromNumber extra are what a message notification carries into the
		// activity.
		Intent opened = new Intent("com.soltefen.hyattziva.phone.action.MESSAGES").putExtra("FromNumber", "5550101");
		MainActivityTab host = Robolectric.buildActivity(MainActivityTab.class, opened).setup().get();
		// The pane exists only after the activity has acted on the intent, so the test polls
		// rather than checking at once.
		assertTrue(MessagesFixture.await(() -> conversation(host) != null));
		View pane = conversation(host).getView();
		ListView bubbles = (ListView) pane.findViewById(R.id.send_list_msgs);
		assertTrue(MessagesFixture.await(() -> bubbles.getAdapter().getCount() == 2));
		// Non-digits are stripped because the header may show the number formatted, for example
		// with dashes or spaces.
		assertEquals("5550101", ((TextView) pane.findViewById(R.id.send_cont_number)).getText().toString().replaceAll("\\D", ""));
		View received = bubbles.getAdapter().getView(1, null, bubbles);
		// The second bubble's tolayout must be visible for the thread's other stored message.
		assertEquals(View.VISIBLE, received.findViewById(R.id.tolayout).getVisibility());
	}

	@Test
	public void composeSendsThroughSipServiceAndTheThreadJoinsTheListBesideTheConversation() throws Exception {
		f.store("5550101", "first", 1);
		MainActivityTab host = Robolectric.setupActivity(MainActivityTab.class);
		// The login flag is set in the default preferences before the sms tap, as threads() also
		// does.
		PreferenceManager.getDefaultSharedPreferences(host).edit()
				.putBoolean(host.getString(R.string.pref_login_flag_key), true).commit();
		host.findViewById(R.id.sms).performClick();
		// This await and the next are not asserted; if the view never appears, the following
		// findViewById call returns null and the click throws.
		MessagesFixture.await(() -> host.findViewById(R.id.compose) != null);
		host.findViewById(R.id.compose).performClick();
		MessagesFixture.await(() -> host.findViewById(R.id.new_chat_msg) != null);
		((EditText) host.findViewById(R.id.edit_txt)).setText("5550303");
		((EditText) host.findViewById(R.id.new_chat_msg)).setText("from the tablet");
		// 5550303 has no thread yet, so the send should create one.
		host.findViewById(R.id.send_new_message).performClick();
		assertTrue(MessagesFixture.await(() -> conversation(host) != null));
		// Exactly one text for the new number shows the send went through to the fixture.
		assertTrue(MessagesFixture.await(() -> f.texts("5550303") == 1));
		ListView threads = (ListView) host.findViewById(R.id.listview_message_tab);
		// Two threads are expected: the seeded 5550101 and the new 5550303.
		assertTrue(MessagesFixture.await(() -> threads.getAdapter().getCount() == 2));
	}

	@Test
	public void swipeInAScrolledListOpensTheDeletePanelOnTheSwipedRow() throws Exception {
		// Thirty numbers, 5550110 through 5550139, give thirty threads, enough rows for the list
		// to scroll.
		for (int i = 10; i < 40; i++) {
			f.store("55501" + i, "text " + i, 0);
		}
		ListView list = (ListView) threads().findViewById(R.id.listview_message_tab);
		// The swipe lands after scrolling, so the visible delete panel must belong to the swiped
		// row and not to a row at the same screen position before the scroll.
		assertEquals(View.VISIBLE, CallsTestSupport.swipeInScrolledList(list).findViewById(R.id.delete_layout).getVisibility());
	}

	@Test
	public void panesLeaveNoServiceBindingBehindAndSendingAfterADisconnectKeepsTheText() throws Exception {
		f.store("5550101", "first", 1);
		MainActivityTab host = threads();
		ListView list = (ListView) host.findViewById(R.id.listview_message_tab);
		// Compose first and then a thread, so that opening the conversation replaces the compose
		// pane.
		host.findViewById(R.id.compose).performClick();
		shadowOf(list).performItemClick(0);
		assertTrue(MessagesFixture.await(() -> conversation(host) != null));
		// Records the number of bound connections after one round of pane swaps; the repeat below
		// must not raise it.
		int bound = shadowOf(f.app).getBoundServiceConnections().size();
		host.findViewById(R.id.compose).performClick();
		assertTrue(MessagesFixture.await(() -> host.findViewById(R.id.new_chat_msg) != null));
		shadowOf(list).performItemClick(0);
		assertTrue(MessagesFixture.await(() -> conversation(host) != null));
		// An equal count means each pane swap unbinds whatever the replaced pane bound.
		assertEquals(bound, shadowOf(f.app).getBoundServiceConnections().size());

		// With the service gone, the send below must leave the typed text in the input field.
		disconnectSipService();
		EditText text = (EditText) host.findViewById(R.id.send_chat_input);
		text.setText("again");
		host.findViewById(R.id.send_send_message).performClick();
		assertEquals("again", text.getText().toString());

		host.findViewById(R.id.compose).performClick();
		assertTrue(MessagesFixture.await(() -> host.findViewById(R.id.new_chat_msg) != null));
		// The same check on the compose pane: its message text must survive a send attempt made
		// after a disconnect.
		disconnectSipService();
		((EditText) host.findViewById(R.id.edit_txt)).setText("5550303");
		((EditText) host.findViewById(R.id.new_chat_msg)).setText("from the tablet");
		host.findViewById(R.id.send_new_message).performClick();
		assertEquals("from the tablet", ((EditText) host.findViewById(R.id.new_chat_msg)).getText().toString());
	}

	/** What the screens see when SipService's process dies. */
	private void disconnectSipService() {
		// Every recorded connection is told SipService disconnected, as Android reports when the
		// service's process dies; the shadow still lists them as bound.
		for (ServiceConnection c : shadowOf(f.app).getBoundServiceConnections()) {
			c.onServiceDisconnected(new ComponentName(f.app, SipService.class));
		}
	}

	/**
	 * Opens the thread list after logging in. Neither await is asserted, so it returns even if the
	 * list stays empty after await gives up.
	 */
	private MainActivityTab threads() throws Exception {
		MainActivityTab host = Robolectric.setupActivity(MainActivityTab.class);
		PreferenceManager.getDefaultSharedPreferences(host).edit()
				.putBoolean(host.getString(R.string.pref_login_flag_key), true).commit();
		host.findViewById(R.id.sms).performClick();
		MessagesFixture.await(() -> host.findViewById(R.id.listview_message_tab) != null);
		ListView list = (ListView) host.findViewById(R.id.listview_message_tab);
		MessagesFixture.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return host;
	}

	private static SendMessageTab conversation(MainActivityTab host) {
		Fragment pane = host.getSupportFragmentManager().findFragmentById(R.id.msgFrag);
		// Null while msgFrag holds another fragment or a SendMessageTab whose view is not yet
		// created.
		return pane instanceof SendMessageTab && pane.getView() != null ? (SendMessageTab) pane : null;
	}
}
