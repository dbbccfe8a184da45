/*
 * Opens the phone main activity and waits for its home menu, then taps tiles the way the grid
 * does, by passing the tile's position. It checks that a call-the-staff tile and a content page's
 * caller button each place a call to their number. The staff call name is stored in the user
 * preferences database. CallsTestSupport counts the calls and is stopped after each test.
 */
package com.soltefen.hyattziva.ui.home.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.db.DatabaseHandler;
import com.soltefen.hyattziva.ui.CallsTestSupport;
import com.soltefen.hyattziva.ui.cms.tablet.TopicList;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.utils.common.UConnectUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone's home grid from the backend stand-in, logged in; calls go through SipService to the PBX. */
@RunWith(RobolectricTestRunner.class)
public class CallTheStaffFragmentPhoneTest {

	private CallsTestSupport calls;
	private MainActivityPhone activity;

	@Before
	public void openHome() throws Exception {
		calls = new CallsTestSupport();
		// Resets the shared topics object before the activity loads the menu that tap later reads.
		UConnectUtils.setObject(null);
		activity = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
	}

	@After
	public void tearDown() {
		calls.stop();
	}

	/** Taps the home grid's tile of the given view type, once the menu has come, as its grid does. */
	private void tap(String viewType) {
		// Idles up to 200 times until the menu's view types arrive. The tile's position is then
		// the index of its view type in that list.
		for (int i = 0; i < 200 && UConnectUtils.getObject().mViewType.isEmpty(); i++) {
			CallsTestSupport.idle();
		}
		activity.onItemSelectedFromViewCms(TopicList.getInstance(), UConnectUtils.getObject().mViewType.indexOf(viewType));
	}

	@Test
	public void aStaffTileCallsAndFlagsTheStaffCall() throws Exception {
		tap("CALLTHESTAFF");
		GridView grid = null;
		// The grid exists only after the fragment is added and is filled later, so both conditions
		// are polled.
		for (int i = 0; i < 200 && (grid == null || grid.getCount() == 0); i++) {
			CallsTestSupport.idle();
			grid = (GridView) activity.findViewById(R.id.grid_callthestaff);
		}
		// The grid holds four staff entries. Tapping the first calls 1000 and records that the
		// call came from staff, under the name "Front Desk".
		assertEquals(4, grid.getCount());
		CallsTestSupport.layout(grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("2", calls.calls("1000", 1));
		DatabaseHandler db = DatabaseHandler.getInstance(activity);
		assertTrue(db.getIntFromUserPreferences(DatabaseHandler.PREF_IS_CALL_FROM_STAFF));
		assertEquals("Front Desk", db.getStringFromUserPreferences(DatabaseHandler.PREF_STAFF_CALL_NAME));
	}

	@Test
	public void aContentPageCallerButtonCallsItsNumber() throws Exception {
		tap("CATALOG");
		// The caller button becomes visible only once the catalog page has loaded.
		for (int i = 0; i < 200 && activity.findViewById(R.id.caller).getVisibility() != View.VISIBLE; i++) {
			CallsTestSupport.idle();
		}
		activity.findViewById(R.id.caller).performClick();
		// The button calls the page's number, 1201, and stores "Dining" as the staff call name.
		assertEquals("2", calls.calls("1201", 1));
		assertEquals("Dining", DatabaseHandler.getInstance(activity)
				.getStringFromUserPreferences(DatabaseHandler.PREF_STAFF_CALL_NAME));
	}
}
