/*
 * Robolectric tests of StationListByUidActivity, which shows the routes and arrival times at one
 * stop, for Seoul and Gyeonggi stops, along with its error texts and bookmark star. The server is
 * started once for the class. open builds the activity from stop number, name, station id and
 * region, and tests wait for the adapter count before checking rows. arrivalTextForms pushes a
 * hand-made answer through TestSupport.answer to check how arrival messages are rewritten.
 * bookmarks counts saved rows and is shared with RouteListTest.
 */
package co.kr.belsaza.seoulbus;

import static co.kr.belsaza.seoulbus.TestSupport.row;
import static co.kr.belsaza.seoulbus.TestSupport.text;
import static co.kr.belsaza.seoulbus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.belsaza.seoulbus.db.BookmarkListDbAdapter;
import co.kr.belsaza.seoulbus.info.BusStationInfoByUid;
import co.kr.belsaza.seoulbus.protocol.ResponseMsg;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BusServer;

@RunWith(HttpClientFriendlyRunner.class)
public class StationListTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Package-private so other tests can open the screen. Region 0 is a Seoul stop and 1 a
     * Gyeonggi stop, and stationId may be null, as for the unknown stop.
     */
    static StationListByUidActivity open(String arsId, String name, String stationId, int region) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationListByUidActivity.class)
                .putExtra(StationListByUidActivity.EXTRA_ARS_ID, arsId)
                .putExtra(StationListByUidActivity.EXTRA_ST_NM, name)
                .putExtra(StationListByUidActivity.EXTRA_STATION_ID, stationId)
                .putExtra(StationListByUidActivity.EXTRA_REGION, region);
        return Robolectric.buildActivity(StationListByUidActivity.class, intent).setup().get();
    }

    @Test
    public void seoulStopListsItsRoutesAndOpensOne() throws Exception {
        StationListByUidActivity activity = open("02135", "시청앞.덕수궁", "101000135", 0);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("시청앞.덕수궁(02135)", text(activity.findViewById(R.id.title), R.id.title));

        View route470 = row(list, 0);
        assertEquals("470", text(route470, R.id.rt_nm));
        assertEquals("간선", text(route470, R.id.bus_type));
        // The type label's text colour for route 470 is bus_trunk, compared as resolved colour
        // ints.
        assertEquals(activity.getResources().getColor(R.color.bus_trunk),
                ((TextView) route470.findViewById(R.id.bus_type)).getCurrentTextColor());
        assertEquals("서울역사박물관 방향", text(route470, R.id.adirection));
        assertEquals("운행시간: 04:30~23:00", text(route470, R.id.work_time));
        assertEquals("4분 후[2번째 전]", text(route470, R.id.arrmsg1));
        assertEquals("10분 후[5번째 전]", text(route470, R.id.arrmsg2));
        assertEquals("지선", text(row(list, 1), R.id.bus_type));

        // the Daum banner fails, and an AdMob one takes its place
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.adview_layout);
        waitFor(() -> ads.getChildCount() == 2);
        // After the failure the first banner is GONE and the second child is an AdView from the
        // Google Play services ads library.
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
        assertTrue(ads.getChildAt(1) instanceof com.google.android.gms.ads.AdView);

        // A refresh click swaps the button for a progress bar at once. The wait ends when the
        // reload finishes and the button is shown again.
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refresh_progressbar).getVisibility());
        waitFor(() -> activity.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);

        // Row 1, route 7022 of type 4, opens the route screen with this stop's number 02135 and
        // region 0.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusRouteAndPosListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("100100332", started.getStringExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_ID));
        assertEquals("02135", started.getStringExtra(BusRouteAndPosListActivity.EXTRA_ARS_ID));
        assertEquals("7022", started.getStringExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_NAME));
        assertEquals(4, started.getIntExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_TYPE, 0));
        assertEquals(0, started.getIntExtra(BusRouteAndPosListActivity.EXTRA_REGION, -1));
    }

    @Test
    public void kyungkiStopListsItsRoutes() throws Exception {
        // The Gyeonggi stop is opened with id 113000423 as its arsId and 01423 as its stationId.
        StationListByUidActivity activity = open("113000423", "시청.서울신문사", "01423", 1);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("시청.서울신문사(01423)", text(activity.findViewById(R.id.title), R.id.title));
        View route = row(list, 0);
        assertEquals("9700", text(route, R.id.rt_nm));
        assertEquals("서대문 방향", text(route, R.id.adirection));
        assertEquals("2분 후[1번째 전]", text(route, R.id.arrmsg1));
        assertEquals("6분 후[3번째 전]", text(route, R.id.arrmsg2));
        // no hours in the Gyeonggi answer
        assertEquals(View.GONE, route.findViewById(R.id.work_time).getVisibility());

        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The Gyeonggi route screen gets route id 234000026 and this stop's id, and region 1 is
        // kept.
        assertEquals("234000026", started.getStringExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_ID));
        assertEquals("113000423", started.getStringExtra(BusRouteAndPosListActivity.EXTRA_ARS_ID));
        assertEquals(1, started.getIntExtra(BusRouteAndPosListActivity.EXTRA_REGION, -1));
    }

    @Test
    public void arrivalTextForms() throws Exception {
        StationListByUidActivity activity = open("02135", "시청앞.덕수궁", "101000135", 0);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        ArrayList<BusStationInfoByUid> data = new ArrayList<BusStationInfoByUid>();
        // Each pair is a raw arrival message and the text the row should show for it. Spacing is
        // added before 후 and 종료, a leading bracket moves after the time, and the no-bus sentence
        // is shortened. 출발 대기중 and 곧 도착 pass through unchanged.
        String[][] forms = {
                { "5분후[3번째 전]", "5분 후[3번째 전]" },
                { "[2번째 전] 7분 후", "7분 후[2번째 전]" },
                { "운행종료", "운행 종료" },
                { "출발 대기중", "출발 대기중" },
                { "도착 예정 버스가 없습니다", "도착 예정 버스 없음" },
                { "곧 도착", "곧 도착" } };
        for (String[] form : forms) {
            BusStationInfoByUid info = new BusStationInfoByUid();
            info.rtNm = "470";
            info.arrmsg1 = form[0];
            info.arrmsg2 = form[0];
            data.add(info);
        }
        // delivered the way the request delivers an answer; the list changes only on the UI thread
        TestSupport.answer(activity, new ResponseMsg("0000", "", data));
        // Straight after delivery the adapter still reports three rows; the six appear only once
        // the main looper runs.
        assertEquals(3, list.getAdapter().getCount());
        waitFor(() -> list.getAdapter().getCount() == forms.length);
        for (int i = 0; i < forms.length; i++) {
            assertEquals(forms[i][1], text(row(list, i), R.id.arrmsg1));
            assertEquals(forms[i][1], text(row(list, i), R.id.arrmsg2));
        }
        // The hand-made entries carry no hours, so work_time is GONE.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.work_time).getVisibility());
    }

    @Test
    public void errorsShowInTheEmptyList() throws Exception {
        // Unknown stop number 99999, opened with a null station id, puts the no-result text in the
        // list's empty view.
        StationListByUidActivity unknown = open("99999", "?", null, 0);
        TextView empty = (TextView) unknown.findViewById(android.R.id.empty);
        waitFor(() -> empty.getText().toString().equals("결과가 없습니다."));
        assertTrue(empty.isShown());

        // With the server stopped the request fails and the empty view shows the network error
        // text. The finally block restarts the server so later tests reach it.
        BusServer.stop();
        try {
            StationListByUidActivity down = open("02135", "시청앞.덕수궁", "101000135", 0);
            TextView downEmpty = (TextView) down.findViewById(android.R.id.empty);
            waitFor(() -> downEmpty.getText().toString().equals("네트워크 오류가 발생했습니다."));
        } finally {
            BusServer.start();
        }
    }

    @Test
    public void starAddsAndRemovesABookmark() throws Exception {
        StationListByUidActivity activity = open("01125", "광화문", "100000125", 0);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View star = activity.findViewById(R.id.bookmark);
        assertEquals(View.VISIBLE, star.getVisibility());
        assertFalse(star.isSelected());

        // an empty name saves nothing
        star.performClick();
        nameDialog("").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // A toast asks for a name, the bookmark table stays empty and the star stays unselected.
        assertEquals("이름을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bookmarks());
        assertFalse(star.isSelected());

        star.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name box is prefilled with the stop name that was passed to open.
        assertEquals("광화문", ((EditText) dialog.findViewById(R.id.edit_view)).getText().toString());
        // Earlier broadcasts are cleared so that index 0 below is the one this save sent.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, bookmarks());
        assertTrue(star.isSelected());
        // the other screens hear of the new bookmark once it is saved
        assertEquals("co.kr.belsaza.seoulbus.CHANGE_BOOKMARK_ACTION",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // Removal needs no dialog: one click deletes the row and clears the star.
        star.performClick();
        assertEquals(0, bookmarks());
        assertFalse(star.isSelected());
    }

    /**
     * Types the given name into the newest dialog's edit_view and returns that dialog for the
     * caller to confirm.
     */
    private static AlertDialog nameDialog(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_view)).setText(name);
        return dialog;
    }

    /**
     * Counts every row in the bookmark table by opening an adapter, fetching all records, and then
     * closing the cursor and the adapter. RouteListTest uses it too, so route and stop bookmarks
     * are counted alike.
     */
    static int bookmarks() {
        BookmarkListDbAdapter db = new BookmarkListDbAdapter(RuntimeEnvironment.getApplication()).open();
        android.database.Cursor all = db.fetchAllRecord();
        int count = all.getCount();
        all.close();
        db.close();
        return count;
    }
}
