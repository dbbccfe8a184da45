/*
 * Keeps SIP accounts in one SQLite table of id, username and data, and exposes them as a content
 * provider. query and delete act on the single row whose id ends the Uri. insert writes a row,
 * replacing any row with the same id, and returns that row's Uri. insert and delete both notify
 * observers of ACCOUNT_ID_URI_BASE, which is the Uri SipService watches to reload its account.
 */
package com.soltefen.hyattziva.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.soltefen.hyattziva.api.SipProfile;

/**
 * Stores the SIP accounts (account 1 is the guest's) that the SipService registers.
 * Rows are addressed as SipProfile.ACCOUNT_ID_URI_BASE/<id>; an insert replaces the row of its id.
 */
public class SipProfileProvider extends ContentProvider {

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The helper opens the database on the first getReadableDatabase or getWritableDatabase
		// call, and creates the table then if the file is new.
		helper = new SQLiteOpenHelper(getContext(), "sipprofiles", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + SipProfile.ACCOUNTS_TABLE_NAME + "(" + SipProfile.FIELD_ID
						+ " INTEGER PRIMARY KEY, " + SipProfile.FIELD_USERNAME + " TEXT, " + SipProfile.FIELD_DATA + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String[] idArgs(Uri uri) {
		// parseId reads the Uri's last path segment as the id, so ".../1" gives "1", which is
		// passed as a bound argument.
		return new String[] { String.valueOf(ContentUris.parseId(uri)) };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The caller's selection and arguments play no part; only the id in the Uri picks the row.
		return helper.getReadableDatabase().query(SipProfile.ACCOUNTS_TABLE_NAME, projection,
				SipProfile.FIELD_ID + " = ?", idArgs(uri), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// CONFLICT_REPLACE makes an insert with an existing id replace that row. When values carry
		// no id, SQLite picks one, and the returned Uri uses the row id given back.
		long id = helper.getWritableDatabase().insertWithOnConflict(SipProfile.ACCOUNTS_TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		// Observers registered on the base Uri with descendants learn of every change made here.
		getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_ID_URI_BASE, null);
		return ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(SipProfile.ACCOUNTS_TABLE_NAME, SipProfile.FIELD_ID + " = ?", idArgs(uri));
		getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_ID_URI_BASE, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
