/*
 * Drives the phone dialer tab, which CallsTestSupport opens before each test. Keys are pressed
 * through press, and the field is read through number. The tests check the contact lookup label,
 * the long-press actions, recall of the last number and refusal of the device's own number. Calls
 * placed are counted with calls.calls.
 */
package com.soltefen.hyattziva.ui.dialpad.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.ui.CallsTestSupport;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The phone's dialer tab, logged in, calling through SipService to the PBX stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DialerFragmentTest {

	private CallsTestSupport calls;
	private MainActivityPhone activity;

	@Before
	public void openTheDialerTab() {
		calls = new CallsTestSupport();
		activity = calls.phoneDialer();
	}

	@After
	public void tearDown() {
		calls.stop();
	}

	private void press(String keys) {
		for (char k : keys.toCharArray()) {
			// '*' and '#' have their own buttons; digits index the array by k - '0', so '7' (55 -
			// 48) picks dial_seven_btn. Any other character gives an index outside 0 to 9 and
			// throws.
			int id = k == '*' ? R.id.dial_star_btn : k == '#' ? R.id.dial_hash_btn : new int[] { R.id.dial_zero_btn,
					R.id.dial_one_btn, R.id.dial_two_btn, R.id.dial_three_btn, R.id.dial_four_btn, R.id.dial_five_btn,
					R.id.dial_six_btn, R.id.dial_seven_btn, R.id.dial_eight_btn, R.id.dial_nine_btn }[k - '0'];
			activity.findViewById(id).performClick();
		}
	}

	private String number() {
		// Keeps only digits and '+', so spaces or dashes in the field don't count: "555-0001"
		// reads as "5550001".
		return ((EditText) activity.findViewById(R.id.dial_numer_edittext)).getText().toString().replaceAll("[^0-9+]", "");
	}

	@Test
	public void dialsANumberThroughSipService() throws Exception {
		calls.addContact("Ann", "5550001");
		TextView label = (TextView) activity.findViewById(R.id.dialerserarchtext);
		// Six digits match no contact, so the label offers to add one.
		press("555000");
		assertEquals("+Add To Contacts", label.getText().toString());
		// A long press on zero appends '+'.
		activity.findViewById(R.id.dial_zero_btn).performLongClick();
		assertEquals("555000+", number());
		// One click of clear removes only the last character: "555000+" becomes "555000", and the
		// next "1" completes Ann's number.
		activity.findViewById(R.id.dial_clear_btn).performClick();
		press("1");
		assertEquals("5550001", number());
		assertEquals("Ann", label.getText().toString());
		// Tapping the label starts an insert intent for the typed number.
		label.performClick();
		assertEquals(Intent.ACTION_INSERT, shadowOf(activity).getNextStartedActivity().getAction());

		activity.findViewById(R.id.dialer_call_btn).performClick();
		assertEquals("2", calls.calls("5550001", 1));
		// A long press on clear empties the whole field.
		activity.findViewById(R.id.dial_clear_btn).performLongClick();
		assertEquals("", number());
	}

	@Test
	public void anEmptyFieldTakesTheLastNumberCalled() {
		// With the field empty, the call button fills it from the lastcall_number preference.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(activity.getString(R.string.lastcall_number), "5550009").commit();
		activity.findViewById(R.id.dialer_call_btn).performClick();
		assertEquals("5550009", number());
	}

	@Test
	public void refusesTheOwnNumberOnly() throws Exception {
		// The own number is stored as "1 (555) 123-4567". The test expects "5551234567" to match
		// it despite the punctuation and the leading 1.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(activity.getString(R.string.pref_online_number), "1 (555) 123-4567").commit();
		press("5551234567");
		activity.findViewById(R.id.dialer_call_btn).performClick();
		assertEquals("You are calling to your own number", ShadowToast.getTextOfLatestToast());
		// The refused number gets no call.
		assertEquals("", calls.calls("5551234567", 0));

		// A different number still goes through, so only the own number is refused.
		activity.findViewById(R.id.dial_clear_btn).performLongClick();
		press("5550002");
		activity.findViewById(R.id.dialer_call_btn).performClick();
		assertEquals("2", calls.calls("5550002", 1));
	}
}
