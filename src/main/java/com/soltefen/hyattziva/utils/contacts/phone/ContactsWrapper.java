package com.soltefen.hyattziva.utils.contacts.phone;

import java.io.InputStream;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltefen.hyattziva.R;

/**
 * Reads the phone numbers of the device's contacts (ContactsContract) and binds one to a list row.
 */
public class ContactsWrapper {

	static final String[] PHONES_PROJECTION = new String[] { Phone._ID, Phone.CONTACT_ID,
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID };

	static final String PHONES_SORT = Phone.DISPLAY_NAME + " COLLATE NOCASE ASC";

	private static ContactsWrapper instance;

	public static synchronized ContactsWrapper getInstance() {
		if (instance == null) {
			instance = new ContactsWrapper();
		}
		return instance;
	}

	/** Every phone number with its contact's name and photo id, sorted by name. */
	public Cursor getContactsPhones(Context ctxt) {
		return ctxt.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null,
				PHONES_SORT);
	}

	/** The column the lists index alphabetically: the display name. */
	public int getContactIndexableColumnIndex(Cursor c) {
		return c.getColumnIndex(Phone.DISPLAY_NAME);
	}

	/**
	 * Shows a phone row: name, number and photo. The row's tag is the number; the picture's tag is
	 * "name - number - contact URI".
	 */
	public void bindContactPhoneView(View view, Context context, Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
		String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
		long contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
		boolean hasPhoto = !cursor.isNull(cursor.getColumnIndex(Phone.PHOTO_ID));
		Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);

		TextView nameView = (TextView) view.findViewById(R.id.name);
		if (nameView != null) {
			nameView.setText(name);
		}
		TextView numberView = (TextView) view.findViewById(R.id.number);
		if (numberView != null) {
			numberView.setText(number);
		}
		ImageView picture = (ImageView) view.findViewById(R.id.contact_picture);
		if (picture != null) {
			Bitmap photo = hasPhoto ? getContactPhoto(context, contactUri) : null;
			if (photo != null) {
				picture.setImageBitmap(photo);
			} else {
				picture.setImageResource(R.drawable.ic_contact_picture);
			}
			picture.setTag(name + " - " + number + " - " + contactUri);
		}
		view.setTag(number);
	}

	/** The contact's photo thumbnail, or null when it has none. */
	static Bitmap getContactPhoto(Context context, Uri contactUri) {
		InputStream in = Contacts.openContactPhotoInputStream(context.getContentResolver(),
				contactUri);
		return in == null ? null : BitmapFactory.decodeStream(in);
	}
}
