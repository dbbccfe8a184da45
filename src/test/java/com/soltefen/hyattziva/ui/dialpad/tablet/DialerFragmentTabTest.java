/*
 * Drives the tablet dialer that CallsTestSupport opens, with contacts and call log entries seeded
 * first. One test covers typing and recall on the keypad. Another calls from the contacts list and
 * its details panel. The last two open the history through slider_one for listing, deleting and
 * redialling, and for a swipe in a scrolled list. tearDown stops the support after each test.
 */
package com.soltefen.hyattziva.ui.dialpad.tablet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.ui.CallsTestSupport;
import com.soltefen.hyattziva.ui.tablet.MainActivityTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The tablet's dialer behind its phone button: keypad, ContactsTab and CallHistoryTab. Native
 * graphics, as on a device: BitmapFactory.decodeStream(null) gives null (a contact without a photo).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialerFragmentTabTest {

	private final CallsTestSupport calls = new CallsTestSupport();

	@After
	public void tearDown() {
		calls.stop();
	}

	@Test
	public void dialsANumber() throws Exception {
		// The seven keys spell 5550021, Ann's number, so the label shows her name.
		calls.addContact("Ann", "5550021");
		MainActivityTab activity = calls.tabletDialer();
		int[] keys = { R.id.dial_five_btn, R.id.dial_five_btn, R.id.dial_five_btn, R.id.dial_zero_btn,
				R.id.dial_zero_btn, R.id.dial_two_btn, R.id.dial_one_btn };
		for (int key : keys) {
			activity.findViewById(key).performClick();
		}
		assertEquals("Ann", ((TextView) activity.findViewById(R.id.dialerserarchtext)).getText().toString());
		activity.findViewById(R.id.dialer_call_btn).performClick();
		assertEquals("2", calls.calls("5550021", 1));
		((EditText) activity.findViewById(R.id.dial_numer_edittext)).setText("");
		activity.findViewById(R.id.dialer_call_btn).performClick();
		assertEquals("5550021", ((EditText) activity.findViewById(R.id.dial_numer_edittext)).getText().toString()
				.replaceAll("\\D", ""));
	}

	@Test
	public void callsAContactFromTheListAndFromItsDetails() throws Exception {
		calls.addContact("Ann", "5550022");
		MainActivityTab activity = calls.tabletDialer();
		ListView list = (ListView) activity.findViewById(R.id.contacts_tab).findViewById(R.id.listview_contacts);
		// Lays the contacts list out so row 0 exists as a child view.
		CallsTestSupport.layout(list);
		View row = list.getChildAt(0);
		// Tapping the row itself places one call to the contact.
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		assertEquals("2", calls.calls("5550022", 1));

		// Tapping the contact's picture opens the details panel instead of calling. Its call icon
		// places the second call to the same number.
		row.findViewById(R.id.contact_picture).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.contacts_details).getVisibility());
		activity.findViewById(R.id.contacts_details).findViewById(R.id.call_icon).performClick();
		assertEquals("22", calls.calls("5550022", 2));
	}

	@Test
	public void historyListsGroupsByNumberRedialsAndDeletesARow() throws Exception {
		// Three entries, two of them for 5550031. The third is the latest, so it leads the list.
		calls.log("5550031", 3, "1/1/26 9:00:00 AM");
		calls.log("5550032", 2, "1/1/26 9:01:00 AM");
		calls.log("5550031", 1, "1/1/26 9:02:00 AM");
		MainActivityTab activity = calls.tabletDialer();
		activity.findViewById(R.id.slider_one).performClick();
		// The test expects the missed-call count to be zero once the history is open.
		assertEquals(0, DatabaseHandler.getInstance(activity).getMissedCallsCount());
		CallHistoryTab history = (CallHistoryTab) activity.findViewById(R.id.call_logs);
		ListView list = (ListView) history.findViewById(R.id.hlistview);
		CallsTestSupport.layout(list);
		// The main list keeps one row per entry, newest first. Tapping a row's picture lists that
		// number's two calls.
		assertEquals(3, list.getCount());
		assertEquals("5550031", ((TextView) list.getChildAt(0).findViewById(R.id.type)).getText().toString());

		list.getChildAt(0).findViewById(R.id.contact_picture).performClick();
		ListView perNumber = (ListView) history.findViewById(R.id.calllog_listview);
		assertEquals(2, perNumber.getCount());

		// Row 1 is 5550032. Deleting it leaves two rows and places no call.
		list.getChildAt(1).findViewById(R.id.calldelete).performClick();
		CallsTestSupport.layout(list);
		assertEquals(2, list.getCount());
		assertEquals("", calls.calls("5550032", 0));

		// After the delete, row 1 is the older 5550031 entry, and its call image redials that
		// number.
		list.getChildAt(1).findViewById(R.id.call_img_tab).performClick();
		assertEquals("312", calls.calls("5550031", 3));
	}

	@Test
	public void historySwipeInAScrolledListOpensTheDeletePanelOnTheSwipedRow() {
		// Thirty entries: "55500" + 10 gives 5550010, up to 5550039, with the minute taken from i.
		// That is enough rows for the list to scroll.
		for (int i = 10; i < 40; i++) {
			calls.log("55500" + i, 2, "1/1/26 9:" + i + ":00 AM");
		}
		MainActivityTab activity = calls.tabletDialer();
		activity.findViewById(R.id.slider_one).performClick();
		ListView list = (ListView) activity.findViewById(R.id.call_logs).findViewById(R.id.hlistview);
		// swipeInScrolledList returns the row that was swiped; the delete panel must open on that
		// row and not on another one.
		assertEquals(View.VISIBLE, CallsTestSupport.swipeInScrolledList(list).findViewById(R.id.calldelete_layout).getVisibility());
	}
}
