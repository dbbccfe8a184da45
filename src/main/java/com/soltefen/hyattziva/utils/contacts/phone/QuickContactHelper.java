/*
 * Fills a QuickContactBadge for one phone number: the badge is bound to the number for taps, and
 * its picture comes from the contacts provider. addThumbnail looks the number up through the
 * phone-lookup filter and takes the first matching contact's id. If that contact has a photo id,
 * ContactsWrapper loads the photo; otherwise the default contact picture is shown.
 */
package com.soltefen.hyattziva.utils.contacts.phone;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.widget.QuickContactBadge;

import com.soltefen.hyattziva.R;

/**
 * Fills a QuickContactBadge for a phone number: the photo of the contact who has that number
 * (or the default picture), and a tap that opens that contact.
 */
public class QuickContactHelper {

	private final Context context;
	private final QuickContactBadge badge;
	private final String phoneNumber;

	public QuickContactHelper(Context context, QuickContactBadge badge, String phoneNumber) {
		this.context = context;
		this.badge = badge;
		this.phoneNumber = phoneNumber;
	}

	public void addThumbnail() {
		badge.assignContactFromPhone(phoneNumber, true);
		Bitmap photo = null;
		// A null or empty number skips the query, so photo stays null and the default picture is
		// shown.
		if (phoneNumber != null && phoneNumber.length() > 0) {
			// The number is URI-encoded so characters such as '+' or '#' stay inside one path
			// segment of the filter URI.
			Uri lookup = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			Cursor c = context.getContentResolver().query(lookup,
					new String[] { PhoneLookup._ID, PhoneLookup.PHOTO_ID }, null, null, null);
			if (c != null) {
				// Only the first matching row counts. Column 1 is PHOTO_ID, and a null there means
				// the contact has no photo. Column 0 is the contact _ID, which builds the
				// contact's URI.
				if (c.moveToFirst() && !c.isNull(1)) {
					photo = ContactsWrapper.getContactPhoto(context,
							ContentUris.withAppendedId(Contacts.CONTENT_URI, c.getLong(0)));
				}
				c.close();
			}
		}
		if (photo != null) {
			badge.setImageBitmap(photo);
		} else {
			badge.setImageResource(R.drawable.ic_contact_picture);
		}
	}
}
