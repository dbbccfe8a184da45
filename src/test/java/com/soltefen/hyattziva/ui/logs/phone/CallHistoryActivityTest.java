/*
 * Opens the call history screen through the phone dialer's history button and checks the list
 * contents. It covers newest-first order, clearing the missed count, redialing a tapped row,
 * deleting one row or all rows, and the swipe delete panel in a scrolled list. CallsTestSupport
 * seeds the call log, supplies the dialer, and is queried for the calls made to a number.
 */
package com.soltefen.hyattziva.ui.logs.phone;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.ui.CallsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryActivityTest {

	private final CallsTestSupport calls = new CallsTestSupport();

	@After
	public void tearDown() {
		calls.stop();
	}

	/**
	 * The screen is fetched as the next started activity. The main looper is idled so the log
	 * loads, and the list is then laid out so its rows exist as children.
	 */
	private ListView open() {
		calls.phoneDialer().findViewById(R.id.dial_history_btn).performClick();
		ListView list = (ListView) calls.next(CallHistoryActivity.class).findViewById(R.id.hlistview);
		CallsTestSupport.idle();
		CallsTestSupport.layout(list);
		return list;
	}

	private static String number(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.type)).getText().toString();
	}

	@Test
	public void showsTheLogNewestFirstMarksMissedReadAndRedialsATappedRow() throws Exception {
		calls.addContact("Ann", "5550001");
		calls.log("5550001", 1, "1/1/26 9:00:00 AM");
		calls.log("5550003", 3, "1/1/26 9:05:00 AM");
		ListView list = open();
		// Opening the screen must reset the missed call count to zero.
		assertEquals(0, DatabaseHandler.getInstance(calls.app).getMissedCallsCount());
		// The later entry comes first. A logged number that matches a contact shows the contact's
		// name instead of the number.
		assertEquals("5550003", number(list, 0));
		assertEquals("Ann", ((TextView) list.getChildAt(1).findViewById(R.id.number)).getText().toString());

		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals("12", calls.calls("5550001", 2));
	}

	@Test
	public void deletesTheSwipedRowOnlyAndAllAfterAsking() {
		calls.log("5550001", 2, "1/1/26 9:00:00 AM");
		calls.log("5550002", 2, "1/1/26 9:01:00 AM");
		ListView list = open();
		list.getChildAt(0).findViewById(R.id.calldelete).performClick();
		// The list is laid out again so that the removed row drops out of its children.
		CallsTestSupport.layout(list);
		assertEquals(1, list.getCount());
		assertEquals("5550001", number(list, 0));

		// Clearing everything asks first. The list empties only after the positive button is
		// pressed and the looper runs.
		list.getRootView().findViewById(R.id.histoty_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CallsTestSupport.idle();
		assertEquals(0, list.getCount());
	}

	@Test
	public void swipeInAScrolledListOpensTheDeletePanelOnTheSwipedRow() {
		// Thirty entries, at minutes 10 to 39, make the list long enough to scroll.
		for (int i = 10; i < 40; i++) {
			calls.log("55500" + i, 2, "1/1/26 9:" + i + ":00 AM");
		}
		ListView list = open();
		assertEquals(View.VISIBLE, CallsTestSupport.swipeInScrolledList(list).findViewById(R.id.calldelete_layout).getVisibility());
	}
}
