/*
 * Stores bookmarks in an SQLite table named bookmarklist, one row for each station arsId and
 * busRouteId pair, with a title, description, creation time, region and name. The constructor only
 * keeps the Context, so open must run first: it creates or upgrades the file through
 * DatabaseHelper and sets mDb, which every other method uses. Queries return a Cursor already
 * moved to its first row, and the caller reads and closes it. The transaction methods pass
 * straight through to the database, so a caller can group several inserts by calling
 * beginTransaction, then setTransactionSuccessful, then endTransaction.
 */
package co.kr.belsaza.seoulbus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.kr.belsaza.seoulbus.info.BookmarkInfo;

public class BookmarkListDbAdapter {
    public static final String DATABASE_NAME = "bookmarklist.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing files; new installs
     * skip onUpgrade and only run DATABASE_CREATE.
     */
    public static final int DATABASE_VERSION = 3;
    
    public static final String KEY_ROW_ID = "_id";
    public static final String KEY_ARS_ID = "arsId";
    public static final String KEY_BUS_ROUTE_ID = "busRouteId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESC = "desc";
    public static final String KEY_CREATE_TIME = "createtime";
    public static final String KEY_REGION = "region";
    public static final String KEY_NAME = "name";

    /**
     * This statement must already contain every column that onUpgrade adds, because a fresh
     * install at version 3 never runs onUpgrade.
     */
    private static final String DATABASE_CREATE = "create table bookmarklist "
            + "(_id integer primary key autoincrement, " 
            + "arsId text, " 
            + "busRouteId text, "
            + "title text, " 
            + "desc text, "
            + "createtime integer,"
            + "region integer,"
            + "name text);";
    private static final String DATABASE_TABLE = "bookmarklist";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mCtx = null;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Version 1 to 2 adds the region column, with existing rows getting 0, and 2 to 3 adds
        	// the name column; a version 1 database takes both steps.
        	if (oldVersion < 2) {
        		db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_REGION + " INTEGER DEFAULT 0");
            }
            if (oldVersion < 3) {
            	db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_NAME + " TEXT DEFAULT \"\"");	
            }
        }
    }

    public BookmarkListDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Returns this, so a caller can write new BookmarkListDbAdapter(ctx).open();
     * getWritableDatabase throws if the file cannot be opened, and mDb then stays unset.
     */
    public BookmarkListDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database; mDb must not be used again until open runs once more.
     */
    public void close() {
        mDbHelper.close();
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    /**
     * Commits if setTransactionSuccessful was called after beginTransaction, and otherwise rolls
     * back every change made in between.
     */
    public void endTransaction() {
        mDb.endTransaction();
    }

    public long createRecord(String arsId, String busRouteId, String title, String desc, long createTime, int region, String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ARS_ID, arsId);
        initialValues.put(KEY_BUS_ROUTE_ID, busRouteId);
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_DESC, desc);
        initialValues.put(KEY_CREATE_TIME, createTime);
        initialValues.put(KEY_REGION, region);
        initialValues.put(KEY_NAME, name);
        // Returns the new _id, or -1 if the insert fails; nothing stops the same arsId and
        // busRouteId pair from being inserted twice as separate rows.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
    
    public long updateRecord(BookmarkInfo info) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ARS_ID, info.arsId);
        initialValues.put(KEY_BUS_ROUTE_ID, info.busRouteId);
        initialValues.put(KEY_TITLE, info.title);
        initialValues.put(KEY_DESC, info.desc);
        initialValues.put(KEY_CREATE_TIME, info.createTime);
        initialValues.put(KEY_REGION, info.region);
        initialValues.put(KEY_NAME, info.name);
        // Overwrites every column, createtime included, of the row whose _id equals info.id, and
        // returns how many rows changed, which is 0 when no row has that id.
        return mDb.update(DATABASE_TABLE, initialValues, KEY_ROW_ID + "=" + info.id, null);
    }
    
    public Cursor fetchAllRecord() {
        // Rows come oldest first by createtime; on an empty table moveToFirst returns false and
        // the caller gets a cursor whose getCount() is 0.
        Cursor mCursor = mDb.query(DATABASE_TABLE,
                new String[] { KEY_ROW_ID, KEY_ARS_ID, KEY_BUS_ROUTE_ID, KEY_TITLE, KEY_DESC, KEY_CREATE_TIME, KEY_REGION, KEY_NAME },
                null, null, null, null, KEY_CREATE_TIME + " ASC");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchRecordByArsId(String arsId) throws SQLException {
        // arsId is bound as a parameter; String.valueOf turns a null arsId into the text "null",
        // so a null matches only rows storing that text and never rows holding SQL NULL.
        Cursor mCursor = mDb.query(DATABASE_TABLE, 
                new String[] { KEY_ROW_ID, KEY_ARS_ID, KEY_BUS_ROUTE_ID, KEY_TITLE, KEY_DESC, KEY_CREATE_TIME, KEY_REGION, KEY_NAME },
                "(" + KEY_ARS_ID + "=?)", new String[] { String.valueOf(arsId) },
                null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public Cursor fetchRecordByRouteId(String busRouteId) throws SQLException {
        Cursor mCursor = mDb.query(DATABASE_TABLE, 
                new String[] { KEY_ROW_ID, KEY_ARS_ID, KEY_BUS_ROUTE_ID, KEY_TITLE, KEY_DESC, KEY_CREATE_TIME, KEY_REGION, KEY_NAME },
                "(" + KEY_BUS_ROUTE_ID + "=?)", new String[] { String.valueOf(busRouteId) },
                null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchRecord(String arsId, String busRouteId) throws SQLException {
        Cursor mCursor = mDb.query(DATABASE_TABLE, 
                new String[] { KEY_ROW_ID, KEY_ARS_ID, KEY_BUS_ROUTE_ID, KEY_TITLE, KEY_DESC, KEY_CREATE_TIME, KEY_REGION, KEY_NAME },
                "(" + KEY_ARS_ID + "=? AND " + KEY_BUS_ROUTE_ID + "=?)",
                new String[] { String.valueOf(arsId), String.valueOf(busRouteId) },
                null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public boolean deleteRecordByArsId(String arsId) {
        // Removes every row for the station across all routes, and returns true when at least one
        // row was deleted.
        return mDb.delete(DATABASE_TABLE, "(" + KEY_ARS_ID + "=?)", new String[] { String.valueOf(arsId) }) > 0;
    }
    
    public boolean deleteRecordByRouteId(String busRouteId) {
        return mDb.delete(DATABASE_TABLE, "(" + KEY_BUS_ROUTE_ID + "=?)", new String[] { String.valueOf(busRouteId) }) > 0;
    }

    /**
     * Removes only rows that match both ids, and returns true when any row was deleted.
     */
    public boolean deleteRecord(String arsId, String busRouteId) {
        return mDb.delete(DATABASE_TABLE, "(" + KEY_ARS_ID + "=? AND " + KEY_BUS_ROUTE_ID + "=?)",
                new String[] { String.valueOf(arsId), String.valueOf(busRouteId) }) > 0;
    }
}
