package com.android.providers.contacts;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Stand-in for the host's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It keeps people in an in-memory SQLite database and answers the queries the app makes:
 * phones (data/phones) with names and photo ids/URIs, phone lookup by number (phone_lookup/NUMBER)
 * and a contact's photo (contacts/ID/photo, as Contacts.openContactPhotoInputStream reads it).
 * Callers' projection, selection and sort order are applied as given.
 *
 * A person is put in by inserting into Phone.CONTENT_URI the values display_name, data1 (number),
 * optionally data2 (type) and data15 (photo bytes); the same name again adds a number to that
 * person. Register with Robolectric.setupContentProvider(ContactsProviderStandIn.class,
 * "com.android.contacts").
 */
public class ContactsProviderStandIn extends ContentProvider {

	private static final int PHONES = 1;
	private static final int LOOKUP = 2;
	private static final int PHOTO = 3;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
	}

	/**
	 * photo_id here is the contact's own _id, while the platform's Contacts.PHOTO_ID refers to the
	 * data row that holds the photo.
	 */
	private static final String PHOTO_ID = "CASE WHEN c.photo IS NULL THEN NULL ELSE c._id END";
	private static final String PHOTO_URI = "CASE WHEN c.photo IS NULL THEN NULL ELSE '"
			+ ContactsContract.Contacts.CONTENT_URI + "/' || c._id || '/photo' END";
	private static final String PHOTO_COLUMNS = PHOTO_ID + " AS photo_id, " + PHOTO_URI
			+ " AS photo_uri, " + PHOTO_URI + " AS photo_thumb_uri";

	private static final String PHONES_VIEW = "(SELECT p._id AS _id, p.contact_id AS contact_id,"
			+ " c.display_name AS display_name, p.number AS data1, p.type AS data2, "
			+ PHOTO_COLUMNS + " FROM phones p JOIN contacts c ON p.contact_id = c._id)";

	private static final String LOOKUP_VIEW = "(SELECT p._id AS data_id, c._id AS _id,"
			+ " c._id AS contact_id, c.display_name AS display_name, p.number AS number,"
			+ " p.type AS type, NULL AS label, " + PHOTO_COLUMNS
			+ " FROM phones p JOIN contacts c ON p.contact_id = c._id)";

	private static final String PHOTO_VIEW = "(SELECT _id, photo AS data15 FROM contacts"
			+ " WHERE photo IS NOT NULL)";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " display_name TEXT, photo BLOB)");
				db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " contact_id INTEGER, number TEXT, type INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (MATCHER.match(uri)) {
		case PHONES:
			qb.setTables(PHONES_VIEW);
			break;
		case LOOKUP:
			qb.setTables(LOOKUP_VIEW);
			qb.appendWhere("data_id IN (" + TextUtils.join(",",
					phonesMatching(uri.getLastPathSegment())) + ")");
			break;
		case PHOTO:
			qb.setTables(PHOTO_VIEW);
			qb.appendWhere("_id = " + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return c;
	}

	/** Ids of the phone rows whose number is the same phone number as the given one. */
	private List<Long> phonesMatching(String number) {
		List<Long> ids = new ArrayList<Long>();
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT _id, number FROM phones", null);
		while (c.moveToNext()) {
			if (PhoneNumberUtils.compare(number, c.getString(1))) {
				ids.add(c.getLong(0));
			}
		}
		c.close();
		return ids;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only inserts into the phones URI are taken here; the platform provider also accepts raw
		// contacts and other data rows.
		if (MATCHER.match(uri) != PHONES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		String name = values.getAsString(Phone.DISPLAY_NAME);
		long contactId;
		Cursor c = db.query("contacts", new String[] { "_id" }, "display_name = ?",
				new String[] { name }, null, null, null);
		if (c.moveToFirst()) {
			contactId = c.getLong(0);
		} else {
			ContentValues contact = new ContentValues();
			contact.put("display_name", name);
			contactId = db.insert("contacts", null, contact);
		}
		c.close();
		if (values.containsKey(ContactsContract.CommonDataKinds.Photo.PHOTO)) {
			ContentValues photo = new ContentValues();
			photo.put("photo", values.getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO));
			db.update("contacts", photo, "_id = ?", new String[] { String.valueOf(contactId) });
		}
		ContentValues phone = new ContentValues();
		phone.put("contact_id", contactId);
		phone.put("number", values.getAsString(Phone.NUMBER));
		phone.put("type", values.containsKey(Phone.TYPE) ? values.getAsInteger(Phone.TYPE)
				: Phone.TYPE_MOBILE);
		long phoneId = db.insert("phones", null, phone);
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return ContentUris.withAppendedId(Phone.CONTENT_URI, phoneId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates always throw here, while the platform provider applies them.
		throw new UnsupportedOperationException("The app doesn't change contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app doesn't delete contacts");
	}

	@Override
	public String getType(Uri uri) {
		// Always null here; the platform provider reports MIME types such as Phone.CONTENT_TYPE
		// for its URIs.
		return null;
	}
}
