package co.kr.belsaza.seoulbus.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import co.kr.belsaza.seoulbus.R;

/**
 * Reads the Gyeonggi route table of routelist.db, which is filled from res/raw/route_list.sql when
 * it is created. Cursors are returned on their first row, with the table's columns in table order.
 */
public class RouteListDbAdapter {
    public static final String DATABASE_NAME = "routelist.db";

    private static final String KYUNGKI_TABLE = "kyungki_route";

    /**
     * This is the station adapter's script helper, so it uses that DATABASE_VERSION. The script
     * runs once, when routelist.db is first created.
     */
    private StationListDbAdapter.ScriptDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mCtx = null;

    public RouteListDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Must be called before any fetch. The first open creates and fills the database.
     */
    public RouteListDbAdapter open() throws SQLException {
        mDbHelper = new StationListDbAdapter.ScriptDatabaseHelper(mCtx, DATABASE_NAME, R.raw.route_list);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Only the Gyeonggi table exists, so region is not used to pick a table.
     */
    public Cursor fetchRecordByBusRouteId(String busRouteId, int region) {
        // When no route matches, the cursor is empty rather than null, and moveToFirst returns
        // false.
        Cursor mCursor = mDb.query(KYUNGKI_TABLE, null, "ROUTE_ID = ?", new String[] { busRouteId },
                null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
}
