/*
 * Exercises the contacts helpers against ContactsProviderStandIn: ContactsWrapper's name-sorted
 * phone cursor and row binding, ContactsAutocompleteAdapter's name search, and
 * QuickContactHelper's badge picture. Two people are inserted, Ann with a 4 by 4 PNG photo and bob
 * without a photo. The test then checks cursor order and the bound row's text and tags, a
 * suggestion for part of bob's name, and both badge cases.
 */
package com.soltefen.hyattziva.utils.contacts.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProviderStandIn;
import com.soltefen.hyattziva.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsWrapperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Inserts one person with one number; the photo bytes go in only when given.
	 */
	private void addPerson(String name, String number, byte[] photo) {
		ContentValues v = new ContentValues();
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.NUMBER, number);
		if (photo != null) {
			v.put(Photo.PHOTO, photo);
		}
		context.getContentResolver().insert(Phone.CONTENT_URI, v);
	}

	@Test
	public void listsSuggestsAndPicturesTheProvidersContacts() {
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4 by 4 bitmap, so the badge's width of 4 later shows this photo was used.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,
				100, png);
		// bob is inserted first, so Ann coming first later shows sorting by name rather than by
		// insert order.
		addPerson("bob", "5550002", null);
		addPerson("Ann", "5550001", png.toByteArray());

		// The contact list: sorted by name, each row bound with name, number and tags.
		ContactsWrapper wrapper = ContactsWrapper.getInstance();
		Cursor c = wrapper.getContactsPhones(context);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Ann", c.getString(wrapper.getContactIndexableColumnIndex(c)));
		View row = LayoutInflater.from(context).inflate(R.layout.contact_phone_list_item, null);
		wrapper.bindContactPhoneView(row, context, c);
		assertEquals("Ann", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("5550001", ((TextView) row.findViewById(R.id.number)).getText().toString());
		// The row's own tag is the number, and the picture's tag holds " - " separated parts whose
		// third is the contact URI.
		assertEquals("5550001", row.getTag());
		String[] parts = row.findViewById(R.id.contact_picture).getTag().toString().split(" - ");
		assertEquals("content://com.android.contacts/contacts/"
				+ c.getLong(c.getColumnIndex(Phone.CONTACT_ID)), parts[2]);
		c.close();

		// The search box: a typed part of a name suggests that person's number.
		ContactsAutocompleteAdapter suggestions = new ContactsAutocompleteAdapter(context);
		// The uppercase "OB" finds "bob", so the search ignores case and matches inside the name.
		Cursor s = suggestions.runQueryOnBackgroundThread("OB");
		assertEquals(1, s.getCount());
		s.moveToFirst();
		assertEquals("5550002", suggestions.convertToString(s).toString());
		s.close();

		// A message's badge: the photo of whoever has the number, else the default picture.
		QuickContactBadge badge = new QuickContactBadge(context);
		// Ann has a photo, so her badge gets a bitmap; bob has none, so his gets the
		// ic_contact_picture resource.
		new QuickContactHelper(context, badge, "5550001").addThumbnail();
		assertTrue(badge.getDrawable() instanceof BitmapDrawable);
		assertEquals(4, ((BitmapDrawable) badge.getDrawable()).getBitmap().getWidth());
		new QuickContactHelper(context, badge, "5550002").addThumbnail();
		assertEquals(R.drawable.ic_contact_picture,
				shadowOf(badge.getDrawable()).getCreatedFromResId());
	}
}
