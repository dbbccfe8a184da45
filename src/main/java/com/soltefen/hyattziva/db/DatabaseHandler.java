/*
 * Stores the app's local call history, SMS log, pending recharge records and a one-row preference
 * store in a single SQLite database reached through one lazily created DatabaseHandler. onCreate
 * builds all four tables at version 2, and onUpgrade adds only the recharge table for databases
 * still at version 1. Every method gets its handle from getReadableDatabase or
 * getWritableDatabase, and many store it in the shared db field. Several methods close that handle
 * afterwards, so later calls rely on the helper opening it again. Cursor-returning methods hand
 * the cursor to the caller, who must close it.
 */
package com.soltefen.hyattziva.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soltefen.hyattziva.ui.incall.HistoryCallLog;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	private final static String TAG = "DatabaseHandler";
	private static final String DATABASE_NAME = "historyManager";
	/**
	 * Most methods assign the current handle here before using it; it holds only the last handle
	 * obtained, and several methods close it when done.
	 */
	private SQLiteDatabase db;
	/**
	 * Single shared helper, created on the first getInstance call.
	 */
	private static DatabaseHandler instance = null;
	public static final String TABLE_CALL_LOG = "calllog";
	public static final String TABLE_SMS_LOG = "sms_logs";
	public static final String TABLE_RECHARGE = "recharge";
	public static final String PREFERENCE_TABLE = "preference_table";
	public static final String CALL_ROWID = "_id";
	public static final String CALL_NUMBER = "number";
	public static final String CALL_TYPE = "type";
	public static final String CALL_DATE = "date";
	public static final String CALL_DURATION = "duration";
	public static final String SMS_NUMBER = "sms_number";
	public static final String SENDER_NUMBER = "sender_number";
	public static final String SMS_MSG = "sms_msg";
	public static final String SMS_DATE = "sms_date";
	public static final String SMS_SEND_RECEIVE = "sms_send_receive";
	public static final String SMS_STATUS_CODE = "sms_status_code";
	public static final String KEY_ROW_ID = "row_id";
	public static final String KEY_REQUEST_COUNT = "request_count";
	public static final String KEY_ACTIVE_PIN = "active_pin";
	public static final String KEY_PURCHASE_JSON = "purchase_json";
	public static final String KEY_SIGNATURE = "signature";
	private static final String KEY_ENTITY_1 = "entity_1";
	private static final String KEY_ENTITY_2 = "entity_2";
	private static final String KEY_ENTITY_3 = "entity_3";
	private static final String KEY_ENTITY_4 = "entity_4";
	private static final String KEY_ENTITY_5 = "entity_5";
	public static final String PREF_IS_RECEIVED_CALLS = "pref_is_received_calls";
	public static final String PREF_IS_CALL_FROM_STAFF = "pref_is_call_from_staff";
	public static final String PREF_STAFF_CALL_CONFIRMED = "pref_staff_call_confirmed";
	public static final String PREF_STAFF_CALL_NAME = "pref_staff_call_name";
	public static final String PREF_USER_NAME = "pref_user_name";
	public static final String KEY_CALL_IS_READ = "key_call_is_read";

	/**
	 * Returns the cached helper, creating it from the given Context on the first call; the Context
	 * passed to later calls is ignored.
	 */
	public static DatabaseHandler getInstance(Context ctx) {
		return instance != null ? instance : (instance = new DatabaseHandler(ctx));
	}

	private DatabaseHandler(Context ctx) {
		// A null CursorFactory selects the default cursors; DATABASE_VERSION (2) decides whether
		// onCreate or onUpgrade runs when the file is opened.
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column order fixes the positions read later: 0 _id, 1 number, 2 type, 3 date, 4
		// key_call_is_read; getAllCallsHistory reads by these indices.
		String CREATE_CALL_HISTORY_TABLE = "CREATE TABLE calllog(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "number VARCHAR(50), type INTEGER, "
				+ "date VARCHAR(50), key_call_is_read INTEGER );";
		db.execSQL(CREATE_CALL_HISTORY_TABLE);
		// SMS rows keep both the conversation number and the sender number, plus a status code and
		// an integer send/receive flag.
		String CREATE_SMS_HISTORY_TABLE = "CREATE TABLE sms_logs(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "sms_number VARCHAR(20), "
				+ "sender_number VARCHAR(20),"
				+ "sms_msg VARCHAR(100), "
				+ "sms_date VARCHAR(20), sms_status_code INTEGER, sms_send_receive INTEGER );";
		db.execSQL(CREATE_SMS_HISTORY_TABLE);
		// onUpgrade defines the same columns, so changing one statement without the other would
		// give fresh and upgraded installs different recharge tables.
		String reacharge_table = "CREATE TABLE " + TABLE_RECHARGE + "( "
				+ KEY_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ KEY_REQUEST_COUNT + " INTEGER," + KEY_ACTIVE_PIN + " TEXT,"
				+ KEY_SIGNATURE + " TEXT," + KEY_PURCHASE_JSON + " TEXT,"
				+ KEY_ENTITY_1 + " TEXT," + KEY_ENTITY_2 + " TEXT,"
				+ KEY_ENTITY_3 + " TEXT," + KEY_ENTITY_4 + " TEXT,"
				+ KEY_ENTITY_5 + " TEXT)";
		db.execSQL(reacharge_table);

		// Holds one settings row. The integer flags default to 0, and the two text columns default
		// to 0.0, so a row inserted without them reads back "0.0". IF NOT EXISTS makes the
		// statement harmless when the table is already there.
		String preference_table = "CREATE TABLE IF NOT EXISTS preference_table("
				+ PREF_IS_RECEIVED_CALLS
				+ " INTEGER DEFAULT 0, "
				+ PREF_IS_CALL_FROM_STAFF
				+ " INTEGER DEFAULT 0, "
				+ PREF_STAFF_CALL_CONFIRMED
				+ " INTEGER DEFAULT 0, "
				+ PREF_STAFF_CALL_NAME
				+ " TEXT DEFAULT 0.0, "
				+ PREF_USER_NAME
				+ " TEXT DEFAULT 0.0)";
		db.execSQL(preference_table);
	}

	/**
	 * Inserts into whichever table name is passed, not only the SMS table, and returns the new row
	 * id, or -1 when the insert fails.
	 */
	public long insertSmsValues(String rectable, ContentValues conValues) {
		Log.e(TAG, "insertSmsValues ============ ");
		db = this.getWritableDatabase();
		return db.insert(rectable, null, conValues);
	}

	public Cursor getAllSmsLogs() {
		db = this.getWritableDatabase();
		// GROUP BY sms_number yields one row per number, giving a conversation list; SQLite picks
		// which message supplies the other columns of each grouped row.
		String sql = "SELECT *  FROM " + TABLE_SMS_LOG + " GROUP BY "
				+ SMS_NUMBER;
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * Returns every message stored for one number, in no explicit order.
	 */
	public Cursor getSmsLogs(String number) {
		db = this.getWritableDatabase();
		String sql = "SELECT *  FROM " + TABLE_SMS_LOG + " WHERE "
				+ SMS_NUMBER + " = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(number) });
		return cursor;
	}

	/**
	 * Returns the number of rows removed; 0 means no message had that number.
	 */
	public int deleteSmsLogs(String number) {
		db = this.getWritableDatabase();
		return db.delete(TABLE_SMS_LOG, " " + SMS_NUMBER + " = ?",
				new String[] { String.valueOf(number) });
	}

	/**
	 * Runs one DELETE per number outside a transaction, so an exception midway leaves earlier
	 * numbers already deleted; an empty list deletes nothing.
	 */
	public void deleteSmsLogs(List<String> numbers) {
		db = this.getWritableDatabase();
		for (String num : numbers) {
			db.delete(TABLE_SMS_LOG, " " + SMS_NUMBER + " = ?",
					new String[] { String.valueOf(num) });
		}

	}

	/**
	 * Same generic insert as insertSmsValues, without the log line.
	 */
	public long insertValues(String rectable, ContentValues conValues) {
		db = this.getWritableDatabase();
		return db.insert(rectable, null, conValues);
	}

	/**
	 * Every call row, newest first by descending _id.
	 */
	public Cursor getAllLogs() {
		db = this.getWritableDatabase();
		Cursor cursor = db.query(TABLE_CALL_LOG, null, null, null, null, null,
				CALL_ROWID + " DESC ");

		return cursor;
	}

	/**
	 * Grouping by number lists each number once, ordered by _id descending; as with the SMS
	 * grouping, one row chosen by SQLite supplies each number's values.
	 */
	public Cursor getAllCallLogs() {
		db = this.getWritableDatabase();
		Cursor cursor = db.query(TABLE_CALL_LOG, null, null, null, CALL_NUMBER,
				null, CALL_ROWID + " DESC ");
		return cursor;
	}

	public Cursor getCallLogsByNumber(String number) {

		db = this.getWritableDatabase();
		return db.query(TABLE_CALL_LOG, null, CALL_NUMBER + "= ?",
				new String[] { number }, null, null, null);
	}

	public int deleteCallLogsByNum(String number) {
		db = this.getWritableDatabase();
		return db.delete(TABLE_CALL_LOG, CALL_NUMBER + "= ?",
				new String[] { number });
	}

	/**
	 * Matches the stored date string exactly, so the argument must be formatted the same way it
	 * was saved.
	 */
	public int deleteCallLogs(String date) {
		db = this.getWritableDatabase();
		return db.delete(TABLE_CALL_LOG, CALL_DATE + "= ?",
				new String[] { date });
	}

	/**
	 * Empties calllog and leaves the handle open, whereas deleteTotalHistory also closes it.
	 */
	public void deleteCallLogs() {
		db = this.getWritableDatabase();
		db.delete(TABLE_CALL_LOG, null, null);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Only the step from version 1 is handled: such a database gains the recharge table.
		// Exceptions, for example when the table already exists, are swallowed so the upgrade
		// still completes.
		if (oldVersion == 1) {
			try {
				String reacharge_table = "CREATE TABLE " + TABLE_RECHARGE + "( "
						+ KEY_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
						+ KEY_REQUEST_COUNT + " INTEGER," + KEY_ACTIVE_PIN + " TEXT,"
						+ KEY_SIGNATURE + " TEXT," + KEY_PURCHASE_JSON + " TEXT,"
						+ KEY_ENTITY_1 + " TEXT," + KEY_ENTITY_2 + " TEXT,"
						+ KEY_ENTITY_3 + " TEXT," + KEY_ENTITY_4 + " TEXT,"
						+ KEY_ENTITY_5 + " TEXT)";
				db.execSQL(reacharge_table);
			} catch (Exception e) {

			}
		}
	}

	/*
	 * BEGIN CALL HISTORY
	 */
	private static final String KEY_ID = CALL_ROWID;
	private static final String KEY_CONTACT_NAME = "contactname";
	/**
	 * The call-history methods below use these aliases, which resolve to the same calllog columns
	 * as the CALL_ constants.
	 */
	private static final String KEY_CONTACT_NUMBER = CALL_NUMBER;
	private static final String KEY_CONTACT_ID = "contactid";
	private static final String KEY_TIME_STAMP = CALL_DATE;
	private static final String KEY_CALL_TYPE = CALL_TYPE;
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, and
	 * onUpgrade acts only when oldVersion is 1.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Adding call history to the database
	 * */
	public void addCallLog(HistoryCallLog callLog) {
		
		Log.i(TAG, "insert call history to DB");
		db = this.getWritableDatabase();
		
		// The insert commits only if setTransactionSuccessful is reached; an exception from a
		// getter or the insert skips it, and endTransaction then rolls back.
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		try {
			// No id is put; SQLite assigns _id through AUTOINCREMENT.
			values.put(KEY_CONTACT_NUMBER, callLog.getPhoneNumber());
			values.put(KEY_CALL_TYPE, callLog.getInOutType());
			values.put(KEY_CALL_IS_READ, callLog.getIsRead());
			values.put(KEY_TIME_STAMP, callLog.getTimeStamp());

			db.insert(TABLE_CALL_LOG, null, values);
			
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction has to run before close, and close releases the handle shared with
			// the other methods.
			db.endTransaction();
			db.close();
		}
		
	}

	/**
	 * Getting single call history
	 * */
	public HistoryCallLog getCallHistoryById(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Here the projection order differs from the table: index 2 is date and index 3 is type.
		Cursor cursor = db.query(TABLE_CALL_LOG, new String[] { KEY_ID,
				KEY_CONTACT_NUMBER, KEY_TIME_STAMP, KEY_CALL_TYPE }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		HistoryCallLog callLogObj = null;
		// With no matching id the result stays null. Otherwise the arguments are id, null, number,
		// null, date, type, and parseInt throws when the type column is NULL.
		if (cursor.moveToFirst())
			callLogObj = new HistoryCallLog(
				Integer.parseInt(cursor.getString(0)), null,
				cursor.getString(1), null, cursor.getString(2),
				Integer.parseInt(cursor.getString(3)));
		db.close();
		cursor.close();
		return callLogObj;
	}

	/**
	 * Getting all call history in list form
	 * */
	public List<HistoryCallLog> getAllCallsHistory() {
		List<HistoryCallLog> callHistoryList = new ArrayList<HistoryCallLog>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CALL_LOG;
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Any exception, such as a parse failure on a NULL column, is swallowed, and the
			// method returns the rows added before it; an empty table gives an empty list.
			Cursor cursor = db.rawQuery(selectQuery, null);
			// Walk from the newest row to the oldest
			if (cursor.moveToLast()) {
				do {
					HistoryCallLog callLogObj = new HistoryCallLog();

					// Reads by table position: 0 _id, 1 number, 2 type, 3 date; key_call_is_read
					// is not copied into the object.
					callLogObj.setID(Integer.parseInt(cursor.getString(0)));
					callLogObj.setPhoneNumber(cursor.getString(1));
					callLogObj.setInOutType(Integer.parseInt(cursor.getString(2)));
					callLogObj.setTimeStamp(cursor.getString(3));

					// Adding call log to list
					callHistoryList.add(callLogObj);
				} while (cursor.moveToPrevious());
			}
			cursor.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}

		// return call log list
		return callHistoryList;
	}

	/**
	 * Updating single call history list
	 * */
	public int updateCallHistroy(HistoryCallLog callLog) {
		// Returns the count of rows updated, 0 when no row has the object's id; key_call_is_read
		// is not written, so it keeps its value.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_CONTACT_NUMBER, callLog.getPhoneNumber());
		values.put(KEY_CALL_TYPE, callLog.getInOutType());
		values.put(KEY_TIME_STAMP, callLog.getTimeStamp());

		// updating row
		return db.update(TABLE_CALL_LOG, values, KEY_ID + " = ?",
				new String[] { String.valueOf(callLog.getID()) });
	}

	/**
	 * Deleting single call history list
	 * */
	public void deleteCallHistory(HistoryCallLog callLog) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Only the object's id is used to pick the row.
		db.delete(TABLE_CALL_LOG, KEY_ID + " = ?",
				new String[] { String.valueOf(callLog.getID()) });
		db.close();
	}

	/**
	 * Getting history Count
	 * */
	public int getCallHistoryCount() {
		// Counts by loading all rows and taking the cursor size; an empty table gives 0.
		String countQuery = "SELECT  * FROM " + TABLE_CALL_LOG;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public String getLatestOutgoingNumber() {
		return null;
	}

	/**
	 * Same effect as deleteCallHistory, but it takes the raw id, prints failures and still closes
	 * the handle in finally.
	 */
	public synchronized void deletecallHistory(int id) {
		try {
			db = this.getWritableDatabase();
			db.delete(TABLE_CALL_LOG, KEY_ID + " = " + id, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Clears every call row and closes the handle even when the delete throws.
	 */
	public void deleteTotalHistory() {
		try {
			db = this.getWritableDatabase();
			db.delete(TABLE_CALL_LOG, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}


	/**
	 * row_id comes from AUTOINCREMENT, and request_count is not written, so a new row holds NULL
	 * there until updaterequestCount sets it.
	 */
	public synchronized void inserReacharge(RechargeModel mRechargeModel) {
		db = this.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();

			db.beginTransaction();

			cv.put(KEY_ACTIVE_PIN, mRechargeModel.getActive_pin());
			cv.put(KEY_SIGNATURE, mRechargeModel.getSignature());
			cv.put(KEY_PURCHASE_JSON, mRechargeModel.getPurchase_json());

			cv.put(KEY_ENTITY_1, mRechargeModel.getEntity_1());
			cv.put(KEY_ENTITY_2, mRechargeModel.getEntity_2());
			cv.put(KEY_ENTITY_3, mRechargeModel.getEntity_3());
			cv.put(KEY_ENTITY_4, mRechargeModel.getEntity_4());
			cv.put(KEY_ENTITY_5, mRechargeModel.getEntity_5());

			db.insert(TABLE_RECHARGE, null, cv);
			Log.v(TAG, "one row inserted..");
			// Any exception skips this line, so endTransaction rolls the insert back, and the
			// exception itself is discarded.
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Counts every row still in the recharge table; rows leave it through deletePurchaseItem.
	 */
	public int getPendingRechargeCount() {
		int isdataAvail = 0;
		String query = "SELECT * FROM " + TABLE_RECHARGE;
		db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		try {
			isdataAvail = cursor.getCount();
		} catch (Exception e) {
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				cursor.close();
			}
		}
		return isdataAvail;
	}

	public void deletePurchaseItem(int row_id) {
		try {
			db = this.getWritableDatabase();
			// Removes the row with that row_id; an id that does not exist deletes nothing.
			db.delete(TABLE_RECHARGE, KEY_ROW_ID + " = " + row_id, null);
			Log.e(TAG, "Item Deleted..." + row_id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Overwrites only request_count of the row with that row_id; other columns are untouched, and
	 * failures are ignored.
	 */
	public synchronized void updaterequestCount(int request_count, int row_id) {
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		try {
			cv.put(KEY_REQUEST_COUNT, request_count);
			db.update(TABLE_RECHARGE, cv, " " + KEY_ROW_ID + " = " + row_id,
					null);
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/*
	 * BEGIN USER PREFERENCES
	 */
	public synchronized void insertDummyValuesInUserPreferences(
			PreferenceModel mPrefModel) {
		// Seeds the settings row: the received-calls flag and user name come from the model, the
		// staff flags start at 0 and the staff name at an empty string. Nothing here prevents a
		// second row; isAlreadyInseted reports whether one exists.
		ContentValues values = new ContentValues();
		values.put(PREF_IS_RECEIVED_CALLS, mPrefModel.getIsReceivedCalls());
		values.put(PREF_IS_CALL_FROM_STAFF, 0);
		values.put(PREF_STAFF_CALL_CONFIRMED, 0);
		values.put(PREF_USER_NAME, mPrefModel.getPref_user_name());
		values.put(PREF_STAFF_CALL_NAME, "");

		db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.insert(PREFERENCE_TABLE, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

	}

	public synchronized void updateIntInUserPreference(String columnName,
			int columnValue) {
		try {
			db = this.getWritableDatabase();
			ContentValues data = new ContentValues();
			data.put(columnName, columnValue);
			// A null where clause updates every row, which is the one settings row when only one
			// was inserted; columnName must be one of the PREF_ columns.
			db.update(PREFERENCE_TABLE, data, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	public synchronized boolean getIntFromUserPreferences(String columnName) {
		db = this.getReadableDatabase();
		String query = "SELECT * from " + PREFERENCE_TABLE;
		Cursor c = db.rawQuery(query, null);
		int columnValue = 0;
		// Reads only the first row. With no row, the value stays 0 and the result is false, and
		// only a stored 1 gives true, so 2 also reads as false.
		if (c.getCount() > 0) {
			c.moveToFirst();
			columnValue = c.getInt(c.getColumnIndex(columnName));
		}
		c.close();
		db.close();
		return (columnValue == 1);
	}

	public synchronized void updateStringInUserPreference(String columnName,
			String columnValue) {
		int i;
		try {
			db = this.getWritableDatabase();
			ContentValues data = new ContentValues();
			data.put(columnName, columnValue);
			// i is the number of rows changed; 0 means no settings row has been inserted yet.
			i = db.update(PREFERENCE_TABLE, data, null, null);
			Log.i(TAG, "update balance i = columnValue " + columnValue);
			Log.i(TAG, "update balance i = " + i);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	public synchronized String getStringFromUserPreferences(String columnName) {
		db = this.getReadableDatabase();
		// columnName is spliced into the SELECT, so it must be a real column. With no row the
		// result is an empty string, and a stored NULL comes back as null.
		String query = "SELECT " + columnName + " from " + PREFERENCE_TABLE;
		Cursor c = db.rawQuery(query, null);
		String columnValue = "";
		if (c.getCount() > 0) {
			c.moveToFirst();
			columnValue = c.getString(c.getColumnIndex(columnName));
		}
		c.close();
		db.close();
		return columnValue;
	}

	/**
	 * columnName is not used; the result is true whenever preference_table holds at least one row.
	 */
	public synchronized boolean isAlreadyInseted(String columnName) {
		boolean inserted = false;
		db = this.getReadableDatabase();
		String query = "SELECT * from " + PREFERENCE_TABLE;
		Cursor c = db.rawQuery(query, null);
		Log.e(TAG, "c.getCount(): " + c.getCount());
		if (c.getCount() > 0) {
			inserted = true;
			Log.w(TAG, "Row is already insterted !!!");
		}
		c.close();
		db.close();
		return inserted;
	}

	/*
	 * END USER SETTINGS
	 */

	public synchronized int getMissedCallsCount() {
		int count = 0;
		// Counts call rows whose key_call_is_read is 1. updateCallHistoryToRead resets those to 0,
		// so afterwards this returns 0 until rows with flag 1 are added.
		String query = "SELECT * FROM " + TABLE_CALL_LOG + " WHERE " + KEY_CALL_IS_READ + " = 1";
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		try {
			if (cursor.getCount() != 0)
				count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			cursor.close();
		}

		return count;
	}
	
	public void updateCallHistoryToRead() {
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		try {
			cv.put(KEY_CALL_IS_READ, 0);
			// Sets every flag of 1 to 0; the handle is left open, and failures only print a stack
			// trace.
			db.update(TABLE_CALL_LOG, cv, KEY_CALL_IS_READ + " = 1", null);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
