/*
 * Checks that a Contact survives a round trip through its URI form, with and without a resource,
 * and that contacts compare and hash by bare JID alone, ignoring any resource.
 */
package com.soltefen.hyattziva.beem.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	@Test
	public void uriRoundTripsWithAndWithoutResource() {
		Contact c = new Contact("bob@im.voiceapp.example");
		Contact back = new Contact(Uri.parse(c.toUri().toString()));
		assertEquals("bob@im.voiceapp.example", back.getJID());
		// Without a resource in the URI, the parsed contact's resource list is empty and prints as
		// "[]".
		assertEquals("[]", back.getMRes().toString());

		back = new Contact(Uri.parse(c.toUri("phone").toString()));
		assertEquals("bob@im.voiceapp.example", back.getJID());
		assertEquals("[phone]", back.getMRes().toString());
	}

	@Test
	public void contactsAreEqualByBareJid() {
		Contact c = new Contact("bob@im.voiceapp.example/phone");
		assertEquals(new Contact("bob@im.voiceapp.example"), c);
		assertEquals(new Contact("bob@im.voiceapp.example").hashCode(), c.hashCode());
		assertNotEquals(new Contact("bobby@im.voiceapp.example"), c);
	}
}
