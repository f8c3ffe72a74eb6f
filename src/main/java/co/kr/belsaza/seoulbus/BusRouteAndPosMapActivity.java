/*
 * Shows a bus route on a map. It reads the route name, route type and a serialized list of
 * BusRouteAndPosInfo from the launching intent's extras, builds the toolbar title from the first
 * two, and hands the list to the map fragment declared in its layout. The list is passed in
 * onCreate, before that fragment's onActivityCreated draws from it. Leaving the screen by back or
 * by any menu item other than settings plays the same slide transition.
 */
package co.kr.belsaza.seoulbus;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import co.kr.belsaza.seoulbus.info.BusRouteAndPosInfo;
import co.kr.belsaza.seoulbus.utils.BusStationUtils;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

public class BusRouteAndPosMapActivity extends ActionBarActivity {

    /**
     * Keys for the extras read in onCreate; the caller must supply all three, and getExtras must
     * not return null.
     */
    public static String EXTRA_ROUTE_NAME = "route_name";
    public static String EXTRA_ROUTE_TYPE = "route_type";
    public static String EXTRA_ROUTE_DATA = "route_data";

    private BusRouteAndStationMapActivityFragment mapFragment;
    private GoogleMap mGoogleMap;
    private ArrayList<BusRouteAndPosInfo> stationList;

    public BusRouteAndPosMapActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_and_pos_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String routeName = getIntent().getExtras().getString(EXTRA_ROUTE_NAME);
        int routeType = getIntent().getExtras().getInt(EXTRA_ROUTE_TYPE);
        // The unchecked cast assumes the extra was stored as an ArrayList of BusRouteAndPosInfo.
        stationList = (ArrayList<BusRouteAndPosInfo>) getIntent().getExtras().getSerializable(EXTRA_ROUTE_DATA);

        updateTitle(routeName, routeType);

        mapFragment = (BusRouteAndStationMapActivityFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        mGoogleMap = mapFragment.getMap();
        mapFragment.setStationList(stationList);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bus_route_and_pos_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than settings closes the screen
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            result = true;
        } else {
            finish();
            overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_right);
            // finish runs first, then the superclass still handles the item, and its result is
            // returned.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override comes after super so it replaces the animation of the finishing
        // activity.
        overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // Update title
    private void updateTitle(String busRouteName, int busRouteType) {
        // A null or empty name adds no name part, and a route type of 0 adds no suffix, so with
        // both absent the title is empty; otherwise the type's text goes in parentheses after the
        // name.
        String title = "";
        if(busRouteName != null && busRouteName.length() > 0) {
            title = busRouteName;
        }
        if(busRouteType != 0) {
            title += "(" + getString(BusStationUtils.getBusTextResId(busRouteType)) + ")";
        }
        setTitle(title);
    }
}
