package co.kr.belsaza.seoulbus;

import static co.kr.belsaza.seoulbus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
        search.setText("광화문");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("광화문우체국", row(list, 1, R.id.route_nm));
        search.setText("");
        waitFor(() -> list.getAdapter().getCount() == 9);

        ((Spinner) activity.findViewById(R.id.region_spinner)).setSelection(1);
        waitFor(() -> list.getAdapter().getCount() == 5);
        // Gyeonggi rows show the station number
        assertEquals("서대문", row(list, 0, R.id.route_nm));
        assertEquals("01425", row(list, 0, R.id.summary));
        assertEquals(1, new Setting(activity).getLastStationType());

        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationListByUidActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("113000425", started.getStringExtra(StationListByUidActivity.EXTRA_ARS_ID));
        assertEquals("서대문", started.getStringExtra(StationListByUidActivity.EXTRA_ST_NM));
        assertEquals("01425", started.getStringExtra(StationListByUidActivity.EXTRA_STATION_ID));
        assertEquals(1, started.getIntExtra(StationListByUidActivity.EXTRA_REGION, 0));
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
