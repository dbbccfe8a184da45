/*
 * Tablet tests that open menu tiles and check the calls they place through CallsTestSupport.
 * Before each test a CallsTestSupport instance is created and the tablet activity is built, and
 * after each test calls.stop() ends it. tap() waits for TopicList to receive the menu, then
 * selects a tile by the index of its view type in TestTopics.mViewType. The tests cover a staff
 * tile call, which also stores the staff-call flag and name, and a content page's caller button
 * followed by a dialed call that end_call hangs up.
 */
package com.soltefen.hyattziva.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.ui.CallsTestSupport;
import com.soltefen.hyattziva.ui.cms.tablet.TestTopics;
import com.soltefen.hyattziva.ui.cms.tablet.TopicList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tablet's menu grid from the backend stand-in, logged in; calls go through SipService to the PBX. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CallTheStaffFragmentTabTest {

	private CallsTestSupport calls;
	private MainActivityTab activity;

	@Before
	public void openTheGrid() {
		calls = new CallsTestSupport();
		activity = Robolectric.buildActivity(MainActivityTab.class).setup().get();
	}

	@After
	public void tearDown() {
		calls.stop();
	}

	/** Taps the grid's tile of the given view type, once the menu has come, as its grid does. */
	private void tap(String viewType) {
		// Idles up to 200 times until TopicList holds topics; indexOf returns -1 if the view type
		// is absent.
		for (int i = 0; i < 200 && TopicList.getInstance().getNumTopics() == 0; i++) {
			CallsTestSupport.idle();
		}
		activity.onItemSelectedFromViewCms(TopicList.getInstance(), TestTopics.mViewType.indexOf(viewType));
	}

	@Test
	public void aStaffTileCallsAndFlagsTheStaffCall() throws Exception {
		tap("CALLTHESTAFF");
		GridView grid = null;
		// The grid is found again on every round because it does not exist until the tile's
		// fragment is attached, and it must also have entries before it is clicked.
		for (int i = 0; i < 200 && (grid == null || grid.getCount() == 0); i++) {
			CallsTestSupport.idle();
			grid = (GridView) activity.findViewById(R.id.grid_callthestaff);
		}
		// Lays out the grid so getChildAt returns item views; item 3 is the staff entry that calls
		// "1400".
		CallsTestSupport.layout(grid);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertEquals("2", calls.calls("1400", 1));
		DatabaseHandler db = DatabaseHandler.getInstance(activity);
		// The call must also store the staff-call flag and the name "Concierge" in the user
		// preferences table.
		assertTrue(db.getIntFromUserPreferences(DatabaseHandler.PREF_IS_CALL_FROM_STAFF));
		assertEquals("Concierge", db.getStringFromUserPreferences(DatabaseHandler.PREF_STAFF_CALL_NAME));
	}

	@Test
	public void aContentPageCallerButtonCallsAndEndCallHangsUpTheCallInProgress() throws Exception {
		tap("CATALOG");
		// The caller button's tag is polled as the sign that the page's number has loaded; before
		// that a click would have nothing to call.
		for (int i = 0; i < 200 && activity.findViewById(R.id.caller).getTag() == null; i++) {
			CallsTestSupport.idle();
		}
		activity.findViewById(R.id.caller).performClick();
		assertEquals("2", calls.calls("1201", 1));

		activity.findViewById(R.id.phone).performClick();
		CallsTestSupport.idle();
		((EditText) activity.findViewById(R.id.dial_numer_edittext)).setText("1000");
		activity.findViewById(R.id.dialer_call_btn).performClick();
		calls.awaitCallInProgress();
		// While the dialed call to "1000" is in progress, calls("1000", 0) still reports "", and
		// it reports "2" only after end_call hangs up.
		assertEquals("", calls.calls("1000", 0));
		activity.findViewById(R.id.end_call).performClick();
		assertFalse(calls.callInProgress());
		assertEquals("2", calls.calls("1000", 1));
	}
}
