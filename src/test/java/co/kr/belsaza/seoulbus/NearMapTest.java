/*
 * Robolectric tests of the map screens. The nearby-stop tab of MainActivity has its markers and
 * distance-sorted list checked as the camera and the user's location move. The tests also cover
 * the spinner filter, the place search dialogs with their paging and failure paths, and the route
 * map opened from a list of stops. Most results arrive after setup returns, so tests poll with
 * waitFor before asserting. The helpers map and marker find the map fragment and a marker by
 * title, and fail the test with an AssertionError when either is absent.
 */
package co.kr.belsaza.seoulbus;

import static co.kr.belsaza.seoulbus.TestSupport.row;
import static co.kr.belsaza.seoulbus.TestSupport.text;
import static co.kr.belsaza.seoulbus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import co.kr.belsaza.seoulbus.config.Setting;
import co.kr.belsaza.seoulbus.db.StationListDbAdapter;
import co.kr.belsaza.seoulbus.info.BusRouteAndPosInfo;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BusServer;

@RunWith(HttpClientFriendlyRunner.class)
public class NearMapTest {

    /**
     * The tab index is written to Setting before the activity is built, so the activity that
     * setup() creates, starts and resumes reads index 2 while it sets up.
     */
    private static ActivityController<MainActivity> openMapTab() {
        new Setting(RuntimeEnvironment.getApplication()).setTabIndex(2);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Walks the fragments in MainActivity's support manager and takes the first
     * BusNearStationMapActivityFragment. From that tab's child manager it returns the fragment
     * with id R.id.map, cast to BusStationMapActivityFragment.
     */
    private static BusStationMapActivityFragment map(MainActivity activity) {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof BusNearStationMapActivityFragment) {
                return (BusStationMapActivityFragment) tab.getChildFragmentManager().findFragmentById(R.id.map);
            }
        }
        throw new AssertionError("no map tab");
    }

    /**
     * Linear search of the map's markers by exact title. The first match wins, so with two stops
     * of the same title the earlier marker is returned, and no match fails the test.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void stopsNearTheCameraGetMarkersAndASortedList() throws Exception {
        ActivityController<MainActivity> controller = openMapTab();
        MainActivity activity = controller.get();
        final GoogleMap map = map(activity).getMap();
        // with no saved position the camera starts at Seoul City Hall; 서대문 lies outside the box
        waitFor(() -> map.getMarkers().size() == 13);
        // The two snippets have different forms: one is a region label plus stop number, the other
        // a district plus a labelled stop number.
        assertEquals("서울 01125", marker(map, "광화문").getSnippet());
        assertEquals("서울 종로구, 정류소번호 01424", marker(map, "광화문.세종로").getSnippet());

        final ListView near = (ListView) activity.findViewById(R.id.nearList);
        // The list holds the same thirteen stops as the map. Row 0 is the nearest, and its summary
        // is the stop number followed by the distance in km with two decimals, here 0.09.
        assertEquals(13, near.getAdapter().getCount());
        assertEquals("광화문우체국", row(near, 0, R.id.title));
        assertEquals("01142(0.09km)", row(near, 0, R.id.summary));
        assertSortedByDistance(near);

        // a tap on a row shows its marker's info window and centres the camera on it
        int mugyo = -1;
        // Scans all 13 rows and keeps the index whose title is 무교동, so the test does not depend on
        // where distance sorting puts it. mugyo stays -1 only if no row matches.
        for (int i = 0; i < 13; i++) {
            mugyo = row(near, i, R.id.title).equals("무교동") ? i : mugyo;
        }
        shadowOf(near).performItemClick(mugyo);
        Marker marker = marker(map, "무교동");
        assertTrue(marker.isInfoWindowShown());
        // After the click the camera target equals the stop's latitude of 37.568 to within 1e-9,
        // so the camera is moved exactly onto the marker.
        assertEquals(37.568, map.getCameraPosition().target.latitude, 1e-9);

        // the balloon shows title and snippet; a click on it opens the stop
        ViewGroup mapView = (ViewGroup) map(activity).getView();
        // The info-window balloon is taken as the last child of the map fragment's view, which
        // relies on it being added after the map's own children.
        View balloon = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("무교동", text(balloon, R.id.title));
        assertEquals("서울 02131", text(balloon, R.id.summary));
        balloon.performClick();
        // getNextStartedActivity returns the intent the balloon click started. The stop screen
        // receives stop number 02131 and region 0 as extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationListByUidActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("02131", started.getStringExtra(StationListByUidActivity.EXTRA_ARS_ID));
        assertEquals(0, started.getIntExtra(StationListByUidActivity.EXTRA_REGION, -1));

        // closing saves the camera, and the next start opens there
        controller.pause().stop().destroy();
        Setting setting = new Setting(activity);
        // Setting returns floats, which cannot hold 126.9795 or 37.568 exactly, so these values
        // are compared to 1e-5 rather than exactly.
        assertEquals(37.568f, setting.getLastLat(), 1e-5);
        assertEquals(126.9795f, setting.getLastLon(), 1e-5);
        // A fresh activity opened on the map tab starts with its camera at the stored 37.568, not
        // at the default position.
        GoogleMap next = map(openMapTab().get()).getMap();
        assertEquals(37.568, next.getCameraPosition().target.latitude, 1e-5);
    }

    /**
     * Parses the text between '(' and "km" in each summary, so "01142(0.09km)" gives 0.09, and
     * checks that the values never decrease. Starting from 0 also rejects a negative distance.
     * Comparing parsed doubles means a list ordered as text, with 10.xx before 9.xx, fails here.
     */
    private static void assertSortedByDistance(ListView near) {
        double last = 0;
        for (int i = 0; i < near.getAdapter().getCount(); i++) {
            String summary = row(near, i, R.id.summary);
            double km = Double.parseDouble(summary.substring(summary.indexOf('(') + 1, summary.indexOf("km")));
            assertTrue(summary, km >= last);
            last = km;
        }
    }

    @Test
    public void theNearListOfStopsFarFromTheUserOrWithoutCoordinates() throws Exception {
        MainActivity activity = openMapTab().get();
        BusStationMapActivityFragment fragment = map(activity);
        final GoogleMap map = fragment.getMap();
        final ListView near = (ListView) activity.findViewById(R.id.nearList);
        waitFor(() -> near.getAdapter().getCount() == 13);

        // the user 10 km south of the stops in view: 9.xx km and 10.xx km sort as numbers
        fragment.setStopMyLocationTrace();
        Location user = new Location("gps");
        user.setLatitude(37.4804);
        user.setLongitude(126.9786);
        // The fragment's private myLocChangeListener is read through reflection and called
        // directly with a Location at 37.4804, 126.9786.
        Field listener = BusStationMapActivityFragment.class.getDeclaredField("myLocChangeListener");
        listener.setAccessible(true);
        ((GoogleMap.OnMyLocationChangeListener) listener.get(fragment)).onMyLocationChange(user);
        // The old adapter is kept so the wait can spot the list being rebuilt. Moving the camera
        // to its own target triggers a reload without changing the area in view, and a new adapter
        // object shows the distances were recomputed from the user's location.
        final Adapter before = near.getAdapter();
        map.moveCamera(CameraUpdateFactory.newLatLng(map.getCameraPosition().target));
        waitFor(() -> near.getAdapter() != before);
        // Row 0 lies at 9.x km and row 12 at 10.x km. Because the distances straddle 10, only a
        // numeric sort passes the check that follows.
        assertTrue(row(near, 0, R.id.summary).contains("(9."));
        assertTrue(row(near, 12, R.id.summary).contains("(10."));
        assertSortedByDistance(near);

        // a stop stored without coordinates is listed, with no marker to show
        SQLiteDatabase stations = SQLiteDatabase.openDatabase(
                activity.getDatabasePath(StationListDbAdapter.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A row with gpsX and gpsY both 0 is inserted straight into the seoul_station table of the
        // app database. The camera then moves to 0,0, where this is the one stop in view, so the
        // list shrinks to a single row.
        stations.execSQL("INSERT INTO seoul_station (stNm, arsId, gpsX, gpsY, stId) VALUES (?, ?, 0, 0, ?)",
                new Object[] { "좌표 없음", "09999", "109000999" });
        stations.close();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        waitFor(() -> near.getAdapter().getCount() == 1);
        // Clicking the row of a stop without coordinates leaves the camera at latitude 0, since
        // there is no marker to move to.
        shadowOf(near).performItemClick(0);
        assertEquals(0, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void spinnerChoosesRegionAndStationType() throws Exception {
        MainActivity activity = openMapTab().get();
        final GoogleMap map = map(activity).getMap();
        final Spinner spinner = (Spinner) activity.findViewById(R.id.search_system_spinner);
        // The default load of 13 markers must finish first, so each count below is compared
        // against a settled map.
        waitFor(() -> map.getMarkers().size() == 13);
        // Seoul, Gyeonggi, then the Seoul median-lane and roadside stops
        int[] counts = { 9, 4, 3, 6 };
        // Positions 1 to 4 are selected in turn, and counts[position - 1] gives the marker count
        // expected for each; for example, position 2 expects 4. The chosen position is also stored
        // in Setting.
        for (int position = 1; position <= 4; position++) {
            final int expected = counts[position - 1];
            spinner.setSelection(position);
            waitFor(() -> map.getMarkers().size() == expected);
            assertEquals(position, new Setting(activity).getSelectBusMarkerMap());
        }
    }

    @Test
    public void placeSearchListsPagesAndMovesTheCamera() throws Exception {
        // The place search sends its requests to the server started here; stopping it later is
        // what makes the next-page request fail.
        TestSupport.startServer();
        MainActivity activity = openMapTab().get();
        final GoogleMap map = map(activity).getMap();
        waitFor(() -> map.getMarkers().size() == 13);
        View search = activity.findViewById(R.id.search_location);

        // an empty keyword does nothing
        search.performClick();
        // With the keyword box left empty, the positive button opens no result dialog: after the
        // main looper idles, the latest dialog is still the same ask dialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog() == ask);

        search.performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.searchEdit)).setText("서울");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first page for the keyword lists three places, read from the newest dialog through
        // placeList.
        waitFor(() -> placeList().getAdapter().getCount() == 3);

        // "more" adds the next page
        final AlertDialog firstPage = (AlertDialog) ShadowDialog.getLatestDialog();
        // The result dialog's positive button asks for the next page. A new dialog replaces
        // firstPage, holding five entries, the three from before plus two more, with row 4 being
        // 서울역.
        firstPage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != firstPage && placeList().getAdapter().getCount() == 5);
        assertEquals("서울역", row(placeList(), 4, R.id.title));

        // Clicking a place moves the camera exactly to that place's coordinates, 37.5547 and
        // 126.9707.
        shadowOf(placeList()).performItemClick(4);
        TestSupport.idle();
        LatLng target = map.getCameraPosition().target;
        assertEquals(37.5547, target.latitude, 1e-9);
        assertEquals(126.9707, target.longitude, 1e-9);

        // a next page that does not come: the wait ends with a message
        search.performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.searchEdit)).setText("서울");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> placeList().getAdapter().getCount() == 3);
        // The server is stopped only after the first page has arrived, so just the next-page
        // request fails. The finally block restarts it so the later steps of this test still reach
        // it.
        BusServer.stop();
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            // After the click the latest dialog is a ProgressDialog; the wait ends when it is
            // dismissed, by which time the failure toast has been shown.
            final ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> !waiting.isShowing());
            assertEquals("검색에 실패했습니다.", ShadowToast.getTextOfLatestToast());
        } finally {
            BusServer.start();
        }

        // nothing within the radius
        search.performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.searchEdit)).setText("부산");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A keyword with no places within the radius produces only a toast, polled for because the
        // answer comes back after the click returns.
        waitFor(() -> "검색 결과가 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the list of whichever AlertDialog is newest, so calls made after the page dialog has
     * been replaced read the new list.
     */
    private static ListView placeList() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void routeMapMarksStopsAndColoursEachTurnaroundSection() throws Exception {
        // the stops as the route screen's map button hands them over
        ArrayList<BusRouteAndPosInfo> route = new ArrayList<BusRouteAndPosInfo>();
        // Seven stops placed 0.001 degrees apart on both axes, starting from 126.97, 37.56. gpsX
        // holds the longitude and gpsY the latitude, both as strings, the way the route data
        // carries them.
        for (int i = 0; i < 7; i++) {
            BusRouteAndPosInfo stop = new BusRouteAndPosInfo();
            stop.stationNm = "stop" + i;
            stop.stationNo = "0100" + i;
            stop.gpsX = String.valueOf(126.97 + i * 0.001);
            stop.gpsY = String.valueOf(37.56 + i * 0.001);
            // turnarounds at 1, 2, 3, 4 and 5: six sections, the colours cycling after four
            stop.transYn = i >= 1 && i <= 5 ? "Y" : "N";
            route.add(stop);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusRouteAndPosMapActivity.class)
                .putExtra(BusRouteAndPosMapActivity.EXTRA_ROUTE_NAME, "470")
                .putExtra(BusRouteAndPosMapActivity.EXTRA_ROUTE_TYPE, 3)
                .putExtra(BusRouteAndPosMapActivity.EXTRA_ROUTE_DATA, route);
        BusRouteAndPosMapActivity activity = Robolectric.buildActivity(BusRouteAndPosMapActivity.class, intent)
                .setup().get();
        // The title joins the route name with the label for route type 3.
        assertEquals("470(간선)", activity.getTitle().toString());
        GoogleMap map = ((BusRouteAndStationMapActivityFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();

        // Markers come in stop order. The first stop gets the green flag, a turnaround stop such
        // as index 3 the progress icon, and the last stop the red flag. The camera centres on the
        // first stop, at latitude 37.56 and zoom 14.
        List<Marker> markers = map.getMarkers();
        assertEquals(7, markers.size());
        assertEquals("stop0", markers.get(0).getTitle());
        assertEquals("(01000)", markers.get(0).getSnippet());
        assertEquals(R.drawable.green_flag, shadowOf(markers.get(0).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.btn_download_progress_full_holo_dark,
                shadowOf(markers.get(3).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.red_flag, shadowOf(markers.get(6).getIcon()).getCreatedFromResId());
        assertEquals(37.56, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14f, map.getCameraPosition().zoom, 0);

        // Five turnarounds split the seven stops into six sections. The colours run Indigo,
        // Orange, Green, Grey and then start again, so sections 4 and 5 take Indigo and Orange a
        // second time.
        int[] colours = { R.color.Indigo300, R.color.Orange300, R.color.Green300, R.color.Grey300,
                R.color.Indigo300, R.color.Orange300 };
        assertEquals(colours.length, map.getPolylines().size());
        for (int i = 0; i < colours.length; i++) {
            assertEquals(activity.getResources().getColor(colours[i]), map.getPolylines().get(i).getColor());
        }
        // each section ends where the next starts
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(2, map.getPolylines().get(1).getPoints().size());
        assertEquals(2, map.getPolylines().get(5).getPoints().size());
    }
}
