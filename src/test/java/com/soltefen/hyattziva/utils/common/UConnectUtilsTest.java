/*
 * Checks UConnectUtils helpers: number validation and formatting, contact name lookup through
 * ContactsProviderStandIn, temperature conversion in both directions, password rules and the space
 * filter, and the static flags that mark which number or chat is open. Each test calls the static
 * methods directly and asserts on their string or boolean results.
 */
package com.soltefen.hyattziva.utils.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.SpannableString;

import com.android.providers.contacts.ContactsProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UConnectUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void numbersAreCheckedAndFormatted() {
		// Only digits with an optional leading plus are accepted: a dash, a lone plus, empty input
		// and null are all rejected.
		assertTrue(UConnectUtils.isNumber("5551234567"));
		assertTrue(UConnectUtils.isNumber("+15551234567"));
		assertFalse(UConnectUtils.isNumber("555-1234"));
		assertFalse(UConnectUtils.isNumber("+"));
		assertFalse(UConnectUtils.isNumber(""));
		assertFalse(UConnectUtils.isNumber(null));
		// Formatting drops punctuation, and here also the leading +1, turning "+1 (555) 123-4567"
		// into 5551234567.
		assertEquals("5551234567", UConnectUtils.formateNumber("+1 (555) 123-4567"));
		assertEquals("1234", UConnectUtils.formateNumber("12-34"));
	}

	@Test
	public void nameLookupFindsContactsAndGivesEmptyNameOtherwise() {
		// Registers the provider under the contacts authority so that name lookups have data to
		// read.
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
		ContentValues ann = new ContentValues();
		ann.put(Phone.DISPLAY_NAME, "Ann");
		ann.put(Phone.NUMBER, "5551234567");
		context.getContentResolver().insert(Phone.CONTENT_URI, ann);
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID }, null, null, null);
		c.moveToFirst();
		// The expected id is read back from the provider, because it assigns ids on insert.
		long annId = c.getLong(0);
		c.close();
		assertEquals("Ann", UConnectUtils.getNameDetailsByNumber(context, "5551234567"));
		assertEquals("Ann:" + annId, UConnectUtils.getNameAndIdFromNumber(context, "5551234567"));

		// Callers test the name with != "", so it must be the empty literal itself.
		assertSame("", UConnectUtils.getNameDetailsByNumber(context, "5550000"));
		// For an unknown number the result is an empty name and id 0: splitting ":0" gives "" and
		// "0".
		String[] details = UConnectUtils.getNameAndIdFromNumber(context, "5550000").split(":");
		assertEquals("", details[0]);
		assertEquals(0L, (long) Long.valueOf(details[1]));
	}

	@Test
	public void temperaturesConvertBothWaysAndBack() {
		// Results are whole-degree strings: 100 °C gives "212", and 98.6 °F gives "37".
		assertEquals("212", UConnectUtils.convertCelsiusToFahrenheit(100));
		assertEquals("32", UConnectUtils.convertCelsiusToFahrenheit(0));
		assertEquals("-40", UConnectUtils.convertFahrenheitToCelsius(-40));
		assertEquals("37", UConnectUtils.convertFahrenheitToCelsius(98.6f));
		// Each whole Celsius value from -30 to 45 must come back unchanged after a round trip; for
		// example, 37 becomes about 98.6 °F, which must convert back to "37".
		for (int c = -30; c <= 45; c++) {
			float f = Float.valueOf(UConnectUtils.convertCelsiusToFahrenheit(c));
			assertEquals(String.valueOf(c), UConnectUtils.convertFahrenheitToCelsius(f));
		}
	}

	@Test
	public void passwordNeedsLettersDigitsAndNoSpaces() {
		assertTrue(UConnectUtils.isValidPasswordPattern(context, "abc123"));
		assertFalse(UConnectUtils.isValidPasswordPattern(context, "abcdef"));
		assertFalse(UConnectUtils.isValidPasswordPattern(context, "123456"));
		// a1b2 has both letters and digits but is rejected, while the six-character abc123 passes.
		assertFalse(UConnectUtils.isValidPasswordPattern(context, "a1b2"));
		assertFalse(UConnectUtils.isValidPasswordPattern(context, "abc 123"));
		// the sign-up field drops typed spaces
		SpannableString typed = new SpannableString("ab c1");
		// The filter returns the typed text without its spaces; per InputFilter, the null on the
		// next check means the text is kept as typed.
		assertEquals("abc1", UConnectUtils.restrictCharacters(context, " ")
				.filter(typed, 0, typed.length(), new SpannableString(""), 0, 0).toString());
		assertNull(UConnectUtils.restrictCharacters(context, " ")
				.filter("abc1", 0, 4, new SpannableString(""), 0, 0));
	}

	@Test
	public void openConversationFlagsFollowEachNumberAndJid() {
		// The flag records one open number; getUserStatus is true only for that number and false
		// for others or after the flag is cleared.
		UConnectUtils.setFLAG("5551234567", true);
		assertTrue(UConnectUtils.isFLAG());
		assertTrue(UConnectUtils.getUserStatus("5551234567"));
		assertFalse(UConnectUtils.getUserStatus("5559999999"));
		UConnectUtils.setFLAG("5551234567", false);
		assertFalse(UConnectUtils.getUserStatus("5551234567"));

		// Chat flags work the same way but are keyed by the chat address.
		UConnectUtils.setChatFLAG("ann@im.voiceapp.example", true);
		assertTrue(UConnectUtils.ischatFLAG());
		assertTrue(UConnectUtils.getChatStatus("ann@im.voiceapp.example"));
		assertFalse(UConnectUtils.getChatStatus("bob@im.voiceapp.example"));
		UConnectUtils.setChatFLAG("ann@im.voiceapp.example", false);
		assertFalse(UConnectUtils.getChatStatus("ann@im.voiceapp.example"));
	}
}
