/*
 * Checks the phone contacts screen reached from the dialer's contacts button. CallsTestSupport
 * seeds the contacts, opens the dialer, hands over the started activity and counts the calls
 * placed. tearDown stops it after each test. One test covers order, search and calling; the other
 * covers the cursor's lifetime.
 */
package com.soltefen.hyattziva.ui.dialpad.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.CallsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	private final CallsTestSupport calls = new CallsTestSupport();

	@After
	public void tearDown() {
		calls.stop();
	}

	@Test
	public void listsContactsByNameSearchesAndCallsATappedOne() throws Exception {
		// Bob is added first and in a different case. In character order 'B' sorts before 'a', so
		// seeing ann first shows a sort by name that ignores case.
		calls.addContact("Bob", "5550012");
		calls.addContact("ann", "5550011");
		calls.phoneDialer().findViewById(R.id.dial_contacts_btn).performClick();
		ContactsActivity contacts = calls.next(ContactsActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.listview_contacts);
		// Lays the list out so getChildAt returns rows.
		CallsTestSupport.layout(list);
		assertEquals("ann", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("Bob", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());

		AutoCompleteTextView search = (AutoCompleteTextView) contacts.findViewById(R.id.search_contact);
		// "bo" matches only Bob; idling lets the search adapter's filter finish before its count
		// is read.
		search.setText("bo");
		CallsTestSupport.idle();
		assertEquals(1, search.getAdapter().getCount());

		// Row 1 is Bob, and the tap must place one call to his number.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals("2", calls.calls("5550012", 1));
	}

	@Test
	public void closesTheContactsCursorWhenTheScreenGoes() {
		calls.addContact("Ann", "5550013");
		calls.phoneDialer().findViewById(R.id.dial_contacts_btn).performClick();
		// Built from the intent the button actually started, so the screen can be driven through
		// pause, stop and destroy.
		ActivityController<ContactsActivity> contacts = Robolectric.buildActivity(ContactsActivity.class,
				shadowOf(calls.app).getNextStartedActivity()).setup();
		ListView list = (ListView) contacts.get().findViewById(R.id.listview_contacts);
		Cursor cursor = ((CursorAdapter) list.getAdapter()).getCursor();
		// Destroying the screen must close the adapter's cursor.
		contacts.pause().stop().destroy();
		assertTrue(cursor.isClosed());
	}
}
