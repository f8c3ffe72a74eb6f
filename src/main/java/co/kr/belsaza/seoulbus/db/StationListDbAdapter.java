package co.kr.belsaza.seoulbus.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.kr.belsaza.seoulbus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the station tables of stationlist.db, which is filled from res/raw/station_list.sql when it
 * is created: seoul_station for region 0 and kyungki_station for region 1. Every cursor is returned
 * on its first row, with all the table's columns in table order.
 */
public class StationListDbAdapter {
    public static final String DATABASE_NAME = "stationlist.db";
    /**
     * The version of both databases built by ScriptDatabaseHelper. onUpgrade does nothing, so
     * raising it leaves the old tables as they are.
     */
    public static final int DATABASE_VERSION = 1;

    private static final String SEOUL_TABLE = "seoul_station";
    private static final String KYUNGKI_TABLE = "kyungki_station";
    /**
     * Half the side of the box searched around a point, in degrees (about 1 km).
     */
    private static final double NEAR_RANGE = 0.01;

    private ScriptDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mCtx = null;

    /**
     * Creates its database by running a raw SQL script that holds one statement a line; lines
     * starting with "--" are comments.
     */
    static class ScriptDatabaseHelper extends SQLiteOpenHelper {
        private Context mContext;
        private int mScriptId;

        ScriptDatabaseHelper(Context context, String name, int scriptId) {
            super(context, name, null, DATABASE_VERSION);
            mContext = context;
            mScriptId = scriptId;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The script runs inside the transaction the helper opens for onCreate, so a failing
            // statement leaves no half-filled database.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    mContext.getResources().openRawResource(mScriptId), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // A statement cannot span lines: each non-empty line goes to execSQL alone.
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("--")) {
                        db.execSQL(line);
                    }
                }
            } catch (IOException e) {
                // Rethrown as the unchecked SQLException, so callers of open see one failure type
                // and the create is rolled back.
                throw new SQLException(e.toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public StationListDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public StationListDbAdapter open() throws SQLException {
        mDbHelper = new ScriptDatabaseHelper(mCtx, DATABASE_NAME, R.raw.station_list);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    public Cursor fetchAllRecord(int region) {
        return query(region, null, null);
    }

    /**
     * Stations of the region whose name contains searchWord.
     */
    public Cursor fetchRecord(String searchWord, int region) {
        // The name column differs by table. The word is bound, so quotes in it are literal, but %
        // and _ still act as wildcards.
        return query(region, (region == 1 ? "STATION_NM" : "stNm") + " LIKE ?",
                new String[] { "%" + searchWord + "%" });
    }

    /**
     * Stations of the region within NEAR_RANGE of the point. For region 0, type 0 takes every
     * station and any other type only the stations of that stationTp.
     */
    public Cursor fetchRecord(double longitude, double latitude, int region, int type) {
        // The search area is a box, not a circle, so its corners lie about 1.4 times NEAR_RANGE
        // away. For example, longitude 126.97 searches about 126.96 to 126.98.
        String x = region == 1 ? "WGS_X" : "gpsX";
        String y = region == 1 ? "WGS_Y" : "gpsY";
        String selection = x + " BETWEEN ? AND ? AND " + y + " BETWEEN ? AND ?";
        String[] args = new String[] { String.valueOf(longitude - NEAR_RANGE), String.valueOf(longitude + NEAR_RANGE),
                String.valueOf(latitude - NEAR_RANGE), String.valueOf(latitude + NEAR_RANGE) };
        // type filters only the Seoul table; for region 1 it is ignored.
        if (region != 1 && type != 0) {
            selection += " AND stationTp = ?";
            // The four box bounds stay first, in the order of their placeholders.
            args = new String[] { args[0], args[1], args[2], args[3], String.valueOf(type) };
        }
        return query(region, selection, args);
    }

    private Cursor query(int region, String selection, String[] selectionArgs) {
        // Any region other than 1 reads the Seoul table.
        Cursor mCursor = mDb.query(region == 1 ? KYUNGKI_TABLE : SEOUL_TABLE, null, selection, selectionArgs,
                null, null, "_id ASC");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
}
