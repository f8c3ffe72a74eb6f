/*
 * Runs MainActivity under Robolectric and drives its station search the way a user would: the list
 * fills from the station table, a name typed in the search box narrows it, and the region spinner
 * switches the rows and is saved in Setting. A row click then starts StationListByUidActivity with
 * that row's ids. The app loads rows on worker threads, so every check goes through waitFor, which
 * pumps the main looper until the adapter count matches. The second test detaches and reattaches
 * the search fragment, then checks that the list refills and still filters.
 */
package co.kr.belsaza.seoulbus;

import static co.kr.belsaza.seoulbus.TestSupport.row;
import static co.kr.belsaza.seoulbus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import co.kr.belsaza.seoulbus.config.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HttpClientFriendlyRunner.class)
public class StationSearchTest {

    @Test
    public void listsFiltersAndOpensAStation() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.station_list);
        waitFor(() -> list.getAdapter().getCount() == 9);
        assertEquals("광화문", row(list, 0, R.id.route_nm));
        assertEquals("01125", row(list, 0, R.id.summary));

        EditText search = (EditText) activity.findViewById(R.id.search_edit);
        // The unfiltered cursor is kept before typing, so the test can see it closed once the
        // filtered cursor replaces it in the adapter.
        Cursor all = cursor(list);
        search.setText("광화문");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("광화문우체국", row(list, 1, R.id.route_nm));
        // each new list lets the one before go
        assertTrue(all.isClosed());
        search.setText("");
        waitFor(() -> list.getAdapter().getCount() == 9);

        Cursor seoul = cursor(list);
        ((Spinner) activity.findViewById(R.id.region_spinner)).setSelection(1);
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertTrue(seoul.isClosed());
        // Gyeonggi rows show the station number
        assertEquals("서대문", row(list, 0, R.id.route_nm));
        assertEquals("01425", row(list, 0, R.id.summary));
        // The spinner choice is written to Setting, which reads back 1 here.
        assertEquals(1, new Setting(activity).getLastStationType());

        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationListByUidActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("113000425", started.getStringExtra(StationListByUidActivity.EXTRA_ARS_ID));
        assertEquals("서대문", started.getStringExtra(StationListByUidActivity.EXTRA_ST_NM));
        assertEquals("01425", started.getStringExtra(StationListByUidActivity.EXTRA_STATION_ID));
        // getIntExtra falls back to 0, so reading 1 shows the region extra was really set from the
        // spinner's choice.
        assertEquals(1, started.getIntExtra(StationListByUidActivity.EXTRA_REGION, 0));
    }

    private static Cursor cursor(ListView list) {
        return ((CursorAdapter) list.getAdapter()).getCursor();
    }

    @Test
    public void theTabsNextViewOpensTheStationTableAgain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((ListView) activity.findViewById(R.id.station_list)).getAdapter().getCount() == 9);
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment search = null;
        for (Fragment tab : fragments.getFragments()) {
            // Keeps the last BusStationSearchActivityFragment found among the added fragments; any
            // other fragment leaves the current pick unchanged.
            search = tab instanceof BusStationSearchActivityFragment ? tab : search;
        }
        // paged out of reach and back, as a pager does
        fragments.beginTransaction().detach(search).commitNow();
        fragments.beginTransaction().attach(search).commitNow();
        // A pager marks the page visible after reattaching it, and the list is read only after
        // that.
        search.setUserVisibleHint(true);
        final ListView list = (ListView) search.getView().findViewById(R.id.station_list);
        // Detaching destroyed the fragment's view, so the list is looked up again in the new view
        // and must refill to all 9 rows before filtering.
        waitFor(() -> list.getAdapter().getCount() == 9);
        ((EditText) search.getView().findViewById(R.id.search_edit)).setText("광화문");
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

}
