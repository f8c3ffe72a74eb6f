/*
 * Robolectric tests of BusRouteAndPosListActivity, which lists a route's stops with the buses on
 * them, for Seoul (region 0) and Gyeonggi (region 1) routes. The server is started once for the
 * class. open builds the activity from an intent carrying route id, stop number, name, type and
 * region, and tests poll until the adapter reaches its expected count. The last test pushes
 * answers straight into the activity through TestSupport.answer to check that the list changes
 * only once the main looper runs, and that stops lacking ids are still listed.
 */
package co.kr.belsaza.seoulbus;

import static co.kr.belsaza.seoulbus.StationListTest.bookmarks;
import static co.kr.belsaza.seoulbus.TestSupport.row;
import static co.kr.belsaza.seoulbus.TestSupport.text;
import static co.kr.belsaza.seoulbus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import co.kr.belsaza.seoulbus.info.BusBasicRouteAndPosInfo;
import co.kr.belsaza.seoulbus.info.BusRouteAndPosInfo;
import co.kr.belsaza.seoulbus.protocol.ResponseMsg;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HttpClientFriendlyRunner.class)
public class RouteListTest {

    /**
     * Runs once before any test in the class, so every activity opened here can fetch its data.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * All extras are set before setup, so the activity has them when it is created. arsId may be
     * null, as in the bookmark test.
     */
    private static BusRouteAndPosListActivity open(String routeId, String arsId, String name, int type, int region) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusRouteAndPosListActivity.class)
                .putExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_ID, routeId)
                .putExtra(BusRouteAndPosListActivity.EXTRA_ARS_ID, arsId)
                .putExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_NAME, name)
                .putExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_TYPE, type)
                .putExtra(BusRouteAndPosListActivity.EXTRA_REGION, region);
        return Robolectric.buildActivity(BusRouteAndPosListActivity.class, intent).setup().get();
    }

    /**
     * Returns 0 for a row with no background and otherwise the colour of its background, which is
     * assumed to be a ColorDrawable.
     */
    private static int background(View row) {
        return row.getBackground() == null ? 0 : ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void seoulRouteStopsBusesAndScreensItOpens() throws Exception {
        // Route 470, type 3, region 0, opened from stop 02135. It settles at six stops with two
        // header lines: the termini, then first bus, last bus and interval.
        BusRouteAndPosListActivity activity = open("100100073", "02135", "470", 3, 0);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("470(간선)", text(activity.findViewById(R.id.title), R.id.title));
        assertEquals("서울역사박물관 ~ 경복궁", text(activity.findViewById(R.id.info_line1), R.id.info_line1));
        assertEquals("첫차 04:30  막차 23:00  6분", text(activity.findViewById(R.id.info_line2), R.id.info_line2));

        View first = row(list, 0);
        assertEquals("서울역사박물관", text(first, R.id.station_nm));
        assertEquals("01110", text(first, R.id.ars_id));
        // exist_bus is visible on a stop where a bus is reported, here the first stop, and GONE on
        // the second.
        assertEquals(View.VISIBLE, first.findViewById(R.id.exist_bus).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.exist_bus).getVisibility());
        // the turnaround stop
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.bus_rotate).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.bus_rotate).getVisibility());
        // section speeds: none before the first stop, then 18 km/h and 5 km/h
        int grey = activity.getResources().getColor(R.color.Grey500);
        assertEquals(grey, ((ColorDrawable) first.findViewById(R.id.speed_bar).getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.Orange500),
                ((ColorDrawable) row(list, 1).findViewById(R.id.speed_bar).getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.Red500),
                ((ColorDrawable) row(list, 2).findViewById(R.id.speed_bar).getBackground()).getColor());
        // the stop the user came from is highlighted
        int highlight = activity.getResources().getColor(R.color.Grey300);
        // Row 5 has the Grey300 background and row 4 has none, which background() reports as 0, so
        // the highlight does not spread to neighbouring rows.
        assertEquals(highlight, background(row(list, 5)));
        assertEquals(0, background(row(list, 4)));

        // The map button is visible for this Seoul route and hands all six stops to
        // BusRouteAndPosMapActivity as a serializable ArrayList.
        View map = activity.findViewById(R.id.view_map);
        assertEquals(View.VISIBLE, map.getVisibility());
        map.performClick();
        Intent mapIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusRouteAndPosMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        assertEquals(6, ((ArrayList<BusRouteAndPosInfo>) mapIntent.getSerializableExtra(
                BusRouteAndPosMapActivity.EXTRA_ROUTE_DATA)).size());

        // Clicking row 3 opens ArriveDialogActivity with the stop's station id, the route id, and
        // ord passed as the string "4".
        shadowOf(list).performItemClick(3);
        Intent arrive = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArriveDialogActivity.class.getName(), arrive.getComponent().getClassName());
        assertEquals("100000120", arrive.getStringExtra(ArriveDialogActivity.STATION_EXTRA));
        assertEquals("100100073", arrive.getStringExtra(ArriveDialogActivity.BUS_ROUTE_ID_EXTRA));
        assertEquals("4", arrive.getStringExtra(ArriveDialogActivity.ORD_EXTRA));
    }

    @Test
    public void kyungkiRouteTakesItsHeaderFromTheRouteTable() throws Exception {
        // Gyeonggi route 9700 has type 11 and region 1. Its second header line uses a
        // comma-separated form, unlike the Seoul header.
        BusRouteAndPosListActivity activity = open("234000026", "113000423", "9700", 11, 1);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("9700(경기)", text(activity.findViewById(R.id.title), R.id.title));
        assertEquals("서대문 ~ 시청.서울신문사", text(activity.findViewById(R.id.info_line1), R.id.info_line1));
        assertEquals("첫차 05:30, 막차 23:00, 15분(출퇴근 10분)",
                text(activity.findViewById(R.id.info_line2), R.id.info_line2));
        // A Gyeonggi row shows the district and the labelled stop number in the ars_id view, not a
        // bare number.
        assertEquals("서울 종로구 (정류소번호 01425)", text(row(list, 0), R.id.ars_id));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.exist_bus).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.exist_bus).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.bus_rotate).getVisibility());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.bus_rotate).getVisibility());
        // Row 3 is both the turnaround stop and the highlighted row.
        assertEquals(activity.getResources().getColor(R.color.Grey300), background(row(list, 3)));
        // no map, and no arrival dialog, for Gyeonggi routes
        assertEquals(View.GONE, activity.findViewById(R.id.view_map).getVisibility());
        // The click starts nothing, so getNextStartedActivity returns null.
        shadowOf(list).performItemClick(0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void starAddsAndRemovesARouteBookmark() throws Exception {
        BusRouteAndPosListActivity activity = open("100100332", null, "7022", 4, 0);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 6);
        View star = activity.findViewById(R.id.bookmark);
        // Adding a bookmark goes through a confirmation dialog. The bookmark is written only after
        // its positive button is clicked and the main looper has run.
        star.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, bookmarks());
        assertTrue(star.isSelected());

        // A second click removes the bookmark straight away, with no dialog, and deselects the
        // star.
        star.performClick();
        assertEquals(0, bookmarks());
        assertFalse(star.isSelected());
    }

    /**
     * Builds a minimal stop with empty section and speed strings, route type "3", no bus and no
     * turnaround, so only region, arsId and stationNo vary between cases. Null ids are passed
     * through as given.
     */
    private static BusRouteAndPosInfo stop(int region, String arsId, String stationNo) {
        BusRouteAndPosInfo stop = new BusRouteAndPosInfo();
        stop.region = region;
        stop.arsId = arsId;
        stop.stationNo = stationNo;
        stop.section = "";
        stop.stationNm = "stop";
        stop.routeType = "3";
        stop.existYn = "N";
        stop.sectSpdCol = "";
        stop.transYn = "N";
        return stop;
    }

    /** An answer as the requests give it, from their own thread. */
    private static void answer(BusRouteAndPosListActivity activity, BusRouteAndPosInfo... stops) throws Exception {
        // Wraps the stops in a BusBasicRouteAndPosInfo and delivers them with result code "0000"
        // and an empty message.
        BusBasicRouteAndPosInfo info = new BusBasicRouteAndPosInfo();
        info.routeAndPosInfoList = new ArrayList<BusRouteAndPosInfo>(Arrays.asList(stops));
        TestSupport.answer(activity, new ResponseMsg("0000", "", info));
    }

    @Test
    public void answersChangeTheListOnTheUiThreadAndMayHaveStopsWithoutIds() throws Exception {
        BusRouteAndPosListActivity seoul = open("100100073", "02135", "470", 3, 0);
        final ListView seoulList = (ListView) seoul.findViewById(android.R.id.list);
        waitFor(() -> seoulList.getAdapter().getCount() == 6);
        // a Seoul stop without a station number
        answer(seoul, stop(0, "100000110", "01110"), stop(0, "100000999", null));
        // Straight after the answer the list still shows six rows; it drops to the two answered
        // stops only once waitFor lets the main looper run.
        assertEquals(6, seoulList.getAdapter().getCount());
        waitFor(() -> seoulList.getAdapter().getCount() == 2);
        // A stop whose stationNo is null keeps its row, but the number view is INVISIBLE, so it
        // still takes up its space.
        assertEquals(View.INVISIBLE, row(seoulList, 1).findViewById(R.id.ars_id).getVisibility());

        // a Gyeonggi stop without an id, on a route with a turnaround stop in the route table
        BusRouteAndPosListActivity kyungki = open("234000026", "113000423", "9700", 11, 1);
        final ListView kyungkiList = (ListView) kyungki.findViewById(android.R.id.list);
        waitFor(() -> kyungkiList.getAdapter().getCount() == 5);
        // The first stop keeps the arsId the screen was opened with; the second has neither arsId
        // nor stationNo, and its row shows no turnaround mark.
        answer(kyungki, stop(1, "113000423", null), stop(1, null, null));
        waitFor(() -> kyungkiList.getAdapter().getCount() == 2);
        assertEquals(View.GONE, row(kyungkiList, 1).findViewById(R.id.bus_rotate).getVisibility());
    }
}
