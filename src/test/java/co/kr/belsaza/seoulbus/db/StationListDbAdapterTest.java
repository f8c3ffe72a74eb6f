/*
 * Opens StationListDbAdapter on the Robolectric application before each test and closes it after.
 * It then checks the station table queries: fetchRecord by name within a region, fetchAllRecord
 * per region, and fetchRecord by a longitude/latitude box with a region and a station type.
 */
package co.kr.belsaza.seoulbus.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import co.kr.belsaza.seoulbus.HttpClientFriendlyRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(HttpClientFriendlyRunner.class)
public class StationListDbAdapterTest {
    private static final double LON = 126.9786, LAT = 37.5704;
    private StationListDbAdapter adapter;

    @Before
    public void open() {
        adapter = new StationListDbAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        adapter.close();
    }

    @Test
    public void nameFilterPerRegion() {
        // rows come back on the first row, in the column order the callers read
        Cursor seoul = adapter.fetchRecord("광화문", 0);
        assertEquals(2, seoul.getCount());
        assertEquals("광화문", seoul.getString(1));
        assertEquals("01125", seoul.getString(4));
        assertEquals("100000125", seoul.getString(7));

        Cursor kyungki = adapter.fetchRecord("광화문", 1);
        assertEquals(2, kyungki.getCount());
        // Gyeonggi cursors use another column order than Seoul ones: id at 1, station number at 2
        // and name at 3, where Seoul has name at 1, number at 4 and id at 7.
        assertEquals("113000424", kyungki.getString(1));
        assertEquals("01424", kyungki.getString(2));
        assertEquals("광화문.세종로", kyungki.getString(3));
        assertEquals(37.5712, kyungki.getDouble(8), 1e-9);
        assertEquals("서울 종로구", kyungki.getString(12));

        assertEquals(0, adapter.fetchRecord("부산", 0).getCount());
        assertEquals(5, adapter.fetchAllRecord(1).getCount());
    }

    @Test
    public void nearbyBoxAndStationType() {
        assertEquals(9, adapter.fetchRecord(LON, LAT, 0, 0).getCount());
        // 서대문 lies west of the box
        assertEquals(4, adapter.fetchRecord(LON, LAT, 1, 0).getCount());
        // Moving the centre east to longitude 127.1 leaves no Seoul station in the box.
        assertEquals(0, adapter.fetchRecord(127.1, LAT, 0, 0).getCount());
        // types 1 and 2 split the Seoul stops; Gyeonggi stops have no type
        assertEquals(3, adapter.fetchRecord(LON, LAT, 0, 1).getCount());
        assertEquals(6, adapter.fetchRecord(LON, LAT, 0, 2).getCount());
        // Gyeonggi with type 2 still gives the same 4 rows as type 0.
        assertEquals(4, adapter.fetchRecord(LON, LAT, 1, 2).getCount());
    }
}
