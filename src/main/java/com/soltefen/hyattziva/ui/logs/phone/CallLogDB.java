/*
 * Keeps a SQLite database with a single call_logs table, where each row stores a call's number,
 * type, date and duration under an autoincrement _id. open must run before any query, insert or
 * delete, because each of them uses callDB, which open assigns from the helper's writable
 * database. close releases the helper's connection.
 */
package com.soltefen.hyattziva.ui.logs.phone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CallLogDB {

	public static final String TAG = CallLogDB.class.getSimpleName();
	
	public static final String CALL_ROWID="_id";
	public static final String CALL_NUMBER ="number";
	public static final String CALL_TYPE="type";
	public static final String CALL_DATE="date";
	public static final String CALL_DURATION="duration";
	
	private static final String CREATE_CALL_LOGS_TABLE = "CREATE TABLE call_logs(_id INTEGER PRIMARY KEY AUTOINCREMENT, number VARCHAR(50), type INTEGER, date VARCHAR(50), duration INTEGER );";         		
	
	static final String DATABASE_NAME = "call_history_db";
    private static final int DATABASE_VERSION = 1;
    static final String TABLE_NAME = "call_logs";
    
    Context context;
    public SQLiteDatabase callDB;
    private DatabaseHelper DBhelper;
    
	/**
	 * onCreate runs the CREATE statement when the database file is first created at version 1.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_CALL_LOGS_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS"+CREATE_CALL_LOGS_TABLE);

		}
	}
	
	
	public CallLogDB(Context c) {
        context = c;
    }
	
	/**
     * Opens database connection and returns this instance
     */
	
	 public CallLogDB open() {
		 DBhelper = new DatabaseHelper(context);
		 callDB = DBhelper.getWritableDatabase();
		 Log.i(TAG," Call db is opened ");
		 return this;
	 }
	 
	 /**
	     * Closes an open database connection
	     */
    public void close() {
		if (DBhelper != null) {
			DBhelper.close();
			Log.i(TAG,"Call db is closed ");
		}
	}
    
    /**
     * inserts values into the passed tableName
     * @param rectable
     * @param conValues
     * @return
     */
    public long insertValues(String rectable,ContentValues conValues){
		return callDB.insert(rectable, null, conValues);
	}
    
   

	public Cursor getAllLogs(){
		// Returns every row, newest insert first, because _id grows with each insert.
		Cursor cursor = callDB.query(TABLE_NAME, null, null, null, null, null, CALL_ROWID+" DESC ");
		return cursor;
	}
	
	public Cursor getAllCallLogs(){
		// Groups by number, so one row comes back per distinct number. The query does not say
		// which of a number's rows supplies the other columns.
		Cursor cursor = callDB.query(TABLE_NAME, null, null, null, CALL_NUMBER, null, CALL_ROWID+" DESC ");
		return cursor;
	}
	
	public Cursor getCallLogsByNumber(String number){
		// Passes the number as a bound argument rather than SQL text; the rows come back in no set
		// order.
		return callDB.query(TABLE_NAME, null, CALL_NUMBER+"= ?", new String[] { number }, null, null, null);
	}
	
	/**
	 * Returns how many rows matched the number and were deleted.
	 */
	public int deleteCallLogsByNum(String number){
		// deletes multiple rows
		return callDB.delete(TABLE_NAME, CALL_NUMBER+"= ?", new String[] { number });
	}
	
	/**
	 * Every row whose date text equals the argument is deleted, and the count is returned.
	 */
	public int deleteCallLogs(String date){
		// deletes multiple rows
		return callDB.delete(TABLE_NAME, CALL_DATE+"= ?", new String[] { date });
     }
	
   /**
    * A null where clause deletes every row in the table.
    */
   public void deleteCallLogs(){
		// deletes all rows
		callDB.delete(TABLE_NAME, null, null);
  }
			
}
