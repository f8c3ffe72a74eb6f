/*
 * Shows one bus route as a scrolling list of its stops with live bus positions, for a region
 * chosen by an intent extra. onCreate reads the route extras and starts an asynchronous request.
 * The request's listener swaps in a new stop list on the UI thread, and StationListAdapter renders
 * whichever list the activity field holds at that moment. A star button adds or removes a bookmark
 * in a local database through a naming dialog, then broadcasts a change action. For region 1 the
 * header and the turn-point marker come from a local route table rather than the response, and a
 * second ad view is created only when the first banner fails.
 */
package co.kr.belsaza.seoulbus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.belsaza.seoulbus.db.BookmarkListDbAdapter;
import co.kr.belsaza.seoulbus.db.RouteListDbAdapter;
import co.kr.belsaza.seoulbus.info.BusBasicRouteAndPosInfo;
import co.kr.belsaza.seoulbus.info.BusRouteAndPosInfo;
import co.kr.belsaza.seoulbus.info.BusRouteInfo;
import co.kr.belsaza.seoulbus.protocol.GetRouteAndPosKyungkiRequest;
import co.kr.belsaza.seoulbus.protocol.GetRouteAndPosRequest;
import co.kr.belsaza.seoulbus.protocol.ResponseCode;
import co.kr.belsaza.seoulbus.protocol.ResponseListener;
import co.kr.belsaza.seoulbus.protocol.ResponseMsg;
import co.kr.belsaza.seoulbus.utils.BusStationUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.daum.adam.publisher.impl.AdError;

/**
 * Acts as its own list item listener and as the refresh button's click listener; the map and
 * bookmark buttons get separate listener fields.
 */
public class BusRouteAndPosListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Intent extra keys that callers use to start this screen; region and route type are read as
     * ints, the rest as strings.
     */
    public static String EXTRA_REGION = "region";
    public static String EXTRA_ARS_ID = "arsId";
    public static String EXTRA_BUS_ROUTE_ID = "busRouteId";
    public static String EXTRA_BUS_ROUTE_NAME = "rtNm";
    public static String EXTRA_BUS_ROUTE_TYPE = "routeType";

    /**
     * region selects the data source: 1 takes the Kyungki request and the local route table, any
     * other value the other request. firstShowIndex keeps the last matched stop row across
     * refreshes.
     */
    private int region,busRouteType,firstShowIndex = 0;
    /**
     * mArsId is the optional stop the user came from; when it is null, bookmarks are keyed by
     * route alone and no row is highlighted.
     */
    private String busRouteId,busRouteName,mArsId;
    private ImageButton refreshBtn,bookmarkBtn,mapViewBtn;
    private ProgressBar refreshProgressBar;
    private ListView listView;
    /**
     * Each successful response replaces this list rather than editing it, so the adapter and the
     * map intent always see one whole list.
     */
    private ArrayList<BusRouteAndPosInfo> stationList;
    private StationListAdapter mStationAdapter;
    private View infoLayout;
    /**
     * Set only by a successful response, and updateBusInfo is called only after it is assigned.
     */
    private BusBasicRouteAndPosInfo mBasicInfo;
    /**
     * Filled only for region 1 from the local route table; its turn station id decides which rows
     * show the turn icon.
     */
    private BusRouteInfo mBusInfo;

    /**
     * Hands the current stop list to the map screen as an extra, so the map shows the data of the
     * last successful refresh; the button is made visible only for region 0.
     */
    private View.OnClickListener viewMapBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent();
            i.setClass(BusRouteAndPosListActivity.this,BusRouteAndPosMapActivity.class);
            i.putExtra(BusRouteAndPosMapActivity.EXTRA_ROUTE_NAME,busRouteName);
            i.putExtra(BusRouteAndPosMapActivity.EXTRA_ROUTE_TYPE,busRouteType);
            i.putExtra(BusRouteAndPosMapActivity.EXTRA_ROUTE_DATA,stationList);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }
    };

    /**
     * Toggles the bookmark for this route, or for this stop and route when mArsId is set.
     */
    private View.OnClickListener bookmarkBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog reads stationList.get(0) or scans the list for titles, so with an empty
            // list (no response yet) the button does nothing.
            if(stationList.size() > 0) {
                BookmarkListDbAdapter dbAdapter = new BookmarkListDbAdapter(BusRouteAndPosListActivity.this);
                dbAdapter.open();
                // Selected state mirrors the database, so a selected star means delete; removal
                // uses the same key choice as isAddedBookmark.
                if(bookmarkBtn.isSelected()) {
                    if(mArsId != null)
                        dbAdapter.deleteRecord(mArsId,busRouteId);
                    else
                        dbAdapter.deleteRecordByRouteId(busRouteId);
                } else {
                    // The dialog returns at once and saves only when OK is pressed, so the star
                    // refresh below reflects the database before any save; the dialog's OK handler
                    // refreshes the star again afterwards.
                    showEditBookmarkDialog();
                }
                dbAdapter.close();
                // Star state is re-read from the database rather than flipped, so it matches
                // stored rows even if a delete found nothing.
                if(isAddedBookmark()) {
                    bookmarkBtn.setSelected(true);
                    bookmarkBtn.setImageResource(R.drawable.btn_star_big_on_selected);
                } else {
                    bookmarkBtn.setSelected(false);
                    bookmarkBtn.setImageResource(R.drawable.btn_star_big_off);
                }
                sendBookmarkAction(BusRouteAndPosListActivity.this);
            }
        }
    };

    /**
     * Receives a ResponseMsg whose resultCode picks one of four outcomes; UI work is posted with
     * runOnUiThread, and every outcome ends by restoring the refresh button that getRouteAndPos
     * hid.
     */
    private ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(Object obj) {
            final ResponseMsg responseMsg = (ResponseMsg)obj;
            // A response that arrives after the activity started finishing is dropped, so no views
            // are touched and the spinner is left as it is.
            if(isFinishing())
                return;
            if(responseMsg.resultCode.equals(ResponseCode.SUCCESS)) {
                BusBasicRouteAndPosInfo busBasicRouteAndPosInfo = (BusBasicRouteAndPosInfo)responseMsg.resultValue;
                mBasicInfo = busBasicRouteAndPosInfo;
                // The server list replaces the adapter's list wholesale, on the UI thread together
                // with notifyDataSetChanged, or the ListView may read a list that no longer
                // matches its last count.
                final ArrayList<BusRouteAndPosInfo> newList = busBasicRouteAndPosInfo.routeAndPosInfoList;
                // Runs before posting: any stop whose arsId equals the local turn station id gets
                // transYn "Y". mBusInfo is null outside region 1, so no stop is marked there.
                for(int i=0;i<newList.size();i++) {
                    if(mBusInfo != null && newList.get(i).arsId != null && newList.get(i).arsId.equals(mBusInfo.trunStationId))
                        newList.get(i).transYn = "Y";
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stationList = newList;
                        // Title and route type are refreshed only from a non-empty list; an empty
                        // one keeps the intent's values.
                        if(stationList.size() > 0) {
                            if(stationList.get(0).busRouteNm != null && stationList.get(0).busRouteNm.length() > 0)
                                busRouteName = stationList.get(0).busRouteNm;
                            // routeType of the first stop must hold an integer string, otherwise
                            // Integer.valueOf throws here on the UI thread.
                            busRouteType = Integer.valueOf(stationList.get(0).routeType);
                            updateTitle();
                        }
                        // These controls stay hidden until the first successful response, which
                        // keeps bookmarking and the map away from an empty list.
                        bookmarkBtn.setVisibility(View.VISIBLE);
                        if(region == 0)
                            mapViewBtn.setVisibility(View.VISIBLE);
                        infoLayout.setVisibility(View.VISIBLE);
                        updateBusInfo();
                        mStationAdapter.notifyDataSetChanged();
                        // Region 1 rows match the entry stop by arsId, other rows by stationNo.
                        // The last matching row wins, and with no match firstShowIndex keeps its
                        // previous value (0 at start).
                        for(int i=0;i<stationList.size();i++) {
                            if(stationList.get(i).region == 1) {
                                if(stationList.get(i).arsId != null && stationList.get(i).arsId.equals(mArsId))
                                    firstShowIndex = i;
                            } else {
                                if(stationList.get(i).stationNo != null && stationList.get(i).stationNo.equals(mArsId))
                                    firstShowIndex = i;
                            }
                        }
                        // Scrolls so the matched row sits four rows below the top when possible:
                        // index 10 selects row 6, while index 3 selects row 3 itself.
                        listView.setSelection(firstShowIndex > 4 ? firstShowIndex-4 : firstShowIndex);
                    }
                });
            } else if(responseMsg.resultCode.equals(ResponseCode.NETWORK_ERROR)) {
                // On errors the list is left as it was; only the empty view's text changes, and
                // that text is visible only while the list is empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listView != null && listView.getEmptyView() != null)
                            ((TextView)listView.getEmptyView()).setText(getString(R.string.network_error));
                    }
                });
            } else if(responseMsg.resultCode.equals(ResponseCode.DATA_ERROR)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listView != null && listView.getEmptyView() != null)
                            ((TextView)listView.getEmptyView()).setText(getString(R.string.data_error));
                    }
                });
            }
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listView != null && listView.getEmptyView() != null)
                            ((TextView)listView.getEmptyView()).setText(responseMsg.resultMessage);
                    }
                });
            }
            // Posted after the runnable of any branch, so the spinner stops only once the result
            // has been shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshBtn.setVisibility(View.VISIBLE);
                    refreshProgressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_and_pos_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Missing region or type extras default to 0; a missing route name leaves the title empty
        // until a response supplies one.
        region = getIntent().getIntExtra(EXTRA_REGION,0);
        busRouteId = getIntent().getStringExtra(EXTRA_BUS_ROUTE_ID);
        mArsId = getIntent().getStringExtra(EXTRA_ARS_ID);
        busRouteName = getIntent().getStringExtra(EXTRA_BUS_ROUTE_NAME);
        busRouteType = getIntent().getIntExtra(EXTRA_BUS_ROUTE_TYPE,0);

        // Shows the intent's name and type at once, before the network result can refine them.
        updateTitle();

        // The refresh button and progress bar must be bound before getRouteAndPos, which toggles
        // both immediately.
        refreshBtn = (ImageButton)findViewById(R.id.refresh);
        refreshBtn.setOnClickListener(this);
        refreshProgressBar = (ProgressBar)findViewById(R.id.refresh_progressbar);

        // The empty view shows loading or error text; the error branches of responseListener cast
        // it to TextView.
        listView = (ListView)findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        stationList = new ArrayList<>();
        // The adapter holds no list of its own and reads stationList on every call, so reassigning
        // the field and calling notifyDataSetChanged is enough to refresh.
        mStationAdapter = new StationListAdapter(this);
        listView.setAdapter(mStationAdapter);
        listView.setOnItemClickListener(this);

        getRouteAndPos(busRouteId,region);

        bookmarkBtn = (ImageButton)findViewById(R.id.bookmark);
        bookmarkBtn.setOnClickListener(bookmarkBtnListener);
        // Hidden until data arrives, but its selected state is set now from the database so it is
        // correct when it appears.
        bookmarkBtn.setVisibility(View.INVISIBLE);
        if(isAddedBookmark()) {
            bookmarkBtn.setSelected(true);
            bookmarkBtn.setImageResource(R.drawable.btn_star_big_on_selected);
        } else {
            bookmarkBtn.setSelected(false);
            bookmarkBtn.setImageResource(R.drawable.btn_star_big_off);
        }

        mapViewBtn = (ImageButton)findViewById(R.id.view_map);
        mapViewBtn.setOnClickListener(viewMapBtnListener);
        infoLayout = findViewById(R.id.info_layout);

        initAdam();

        // Loads the header and mBusInfo from the local table; the adapter uses mBusInfo for the
        // turn icon of region 1 rows.
        if(region == 1) {
            updateKyungkiBusInfo();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bus_route_and_pos_list, menu);
        return true;
    }

    /**
     * Settings is consumed without any action; any other item, including the home-as-up arrow,
     * closes the screen with the reverse slide animation.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_settings)
            return true;
        else {
            finish();
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    /**
     * Builds the title as the route name followed by the type label in parentheses. Type 0 adds no
     * label, and a null or empty name leaves only the label; the text is parsed as HTML.
     */
    private void updateTitle() {
        String title = "";
        if(busRouteName != null && busRouteName.length() > 0)
            title = busRouteName;
        if(busRouteType != 0) {
            title += "(" + getString(BusStationUtils.getBusTextResId(busRouteType)) + ")";
        }
        TextView titleView = (TextView)findViewById(R.id.title);
        titleView.setText(Html.fromHtml(title));
    }

    /**
     * Each header line changes only when both of its fields are non-null, so a partial response
     * keeps the earlier text.
     */
    private void updateBusInfo() {
        if(mBasicInfo.stStationNm != null && mBasicInfo.edStationNm != null) {
            TextView line1 = (TextView)findViewById(R.id.info_line1);
            line1.setText(mBasicInfo.stStationNm+" ~ "+mBasicInfo.edStationNm);
        }
        if(mBasicInfo.firstBusTm != null && mBasicInfo.lastBusTm != null) {
            // First and last times must have at least 12 characters. Characters 8–9 and 10–11 are
            // joined with a colon, so a value holding "0530" at those positions shows "05:30".
            String startTm = getString(R.string.first_time) + " " + mBasicInfo.firstBusTm.substring(8,10)+":"+mBasicInfo.firstBusTm.substring(10,12);
            String endTm = getString(R.string.last_time) + " " + mBasicInfo.lastBusTm.substring(8,10)+":"+mBasicInfo.lastBusTm.substring(10,12);
            String term = mBasicInfo.term+getString(R.string.term_time);

            TextView line2 = (TextView)findViewById(R.id.info_line2);
            line2.setText(startTm+"  "+endTm+"  "+term);
        }
    }
    /**
     * Builds the region 1 header from the local route table; when no row is found, both header
     * lines keep their current text.
     */
    private void updateKyungkiBusInfo() {
        mBusInfo = getKyungkiRouteInfo();
        if(mBusInfo != null) {
            TextView line1 = (TextView)findViewById(R.id.info_line1);
            line1.setText(mBusInfo.stStationNm+" ~ "+mBusInfo.edStationNm);

            String termStr = "";
            // Builds the headway text. For term 10 and peekTerm 7 it gives ", 10" + unit + "(" +
            // commute label + " 7" + unit + ")". When only one value is nonzero it shows just that
            // value, and when both are zero it adds nothing.
            if(mBusInfo.term != 0 && mBusInfo.peekTerm != 0) {
                termStr = ", "+String.valueOf(mBusInfo.term) + getString(R.string.term_time)+(mBusInfo.peekTerm == 0 ? "" : "("+getString(R.string.commute)+" "+mBusInfo.peekTerm + getString(R.string.term_time)+")");
            } else if(mBusInfo.term != 0) {
                termStr = ", "+String.valueOf(mBusInfo.term) + getString(R.string.term_time);
            } else if(mBusInfo.peekTerm != 0) {
                termStr = ", "+String.valueOf(mBusInfo.peekTerm) + getString(R.string.term_time);
            }
            TextView line2 = (TextView)findViewById(R.id.info_line2);

            line2.setText(getString(R.string.first_time) + " " + mBusInfo.firstTm + ", " + getString(R.string.last_time) + " " + mBusInfo.lastTm +termStr);
        }
    }
    /**
     * Reads one route row from the local route table by route id; returns null when region is not
     * 1 or no row matches.
     */
    private BusRouteInfo getKyungkiRouteInfo() {
        RouteListDbAdapter dbAdapter = new RouteListDbAdapter(this);
        BusRouteInfo item = null;
        dbAdapter.open();
        if(region == 1) {
            Cursor cursor = dbAdapter.fetchRecordByBusRouteId(busRouteId,1);
            if(cursor.getCount() > 0) {
                item = new BusRouteInfo();
                item.routeType = 8;
                item.busRouteId = String.valueOf(cursor.getInt(1));
                item.rtNm = cursor.getString(2);
                item.term = cursor.getInt(20);
                item.peekTerm = cursor.getInt(19);
                item.firstTm = cursor.getString(11);
                item.lastTm = cursor.getString(12);
                item.city = cursor.getString(21);
                item.stStationNm = cursor.getString(10);
                item.edStationNm = cursor.getString(14);
                item.trunStationId = cursor.getString(15);
                item.region = 1;
            }
            cursor.close();
        }
        return item;
    }
    @Override
    public void onClick(View v) {
        // Only the refresh button registers this activity as its click listener, and the id check
        // keeps any other view from triggering a reload.
        if(v.getId() == R.id.refresh)
            onRefreshClick(null);
    }
    /**
     * Takes a View parameter, the shape of a layout onClick handler; it ignores the view and
     * refetches with the current route and region.
     */
    public void onRefreshClick(View view) {
        getRouteAndPos(busRouteId, region);
    }
    /** Item Click Listener */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only region 0 rows open the arrival dialog; taps on region 1 rows do nothing.
        if(region == 0) {
            BusRouteAndPosInfo busRouteAndPosInfo = (BusRouteAndPosInfo)mStationAdapter.getItem(position);
            Intent i = new Intent(this,ArriveDialogActivity.class);
            i.putExtra(ArriveDialogActivity.STATION_NAME_EXTRA,busRouteAndPosInfo.stationNm);
            i.putExtra(ArriveDialogActivity.STATION_EXTRA,busRouteAndPosInfo.station);
            i.putExtra(ArriveDialogActivity.BUS_ROUTE_ID_EXTRA,busRouteAndPosInfo.busRouteId);
            // Order is passed as a 1-based string: the first row (position 0) sends "1".
            i.putExtra(ArriveDialogActivity.ORD_EXTRA,String.valueOf(position+1));
            startActivity(i);
        }
    }

    /**
     * Broadcasts a bare action with no extras, so receivers registered for it must reload
     * bookmarks themselves.
     */
    private void sendBookmarkAction(Context context) {
        Intent intent = new Intent();
        intent.setAction("co.kr.belsaza.seoulbus.CHANGE_BOOKMARK_ACTION");
        context.sendBroadcast(intent);
    }

    /** ListView Adapter define */
    private class StationListAdapter extends BaseAdapter {
        /**
         * Used only to inflate row layouts. Rows are recycled through convertView, so each branch
         * below sets every view's state explicitly.
         */
        private Context mContext;
        public StationListAdapter(Context context){
            mContext = context;
        }

        @Override
        public int getCount() {
            return stationList.size();
        }

        @Override
        public Object getItem(int position) {
            return stationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.bus_route_and_pos_list_item, parent, false);
            }

            final BusRouteAndPosInfo busRouteAndPosInfo = stationList.get(position);
            // Highlights the entry stop with the same region rule as the scroll logic;
            // setBackgroundResource(0) clears a highlight that a recycled row may carry.
            if(busRouteAndPosInfo.region == 1) {
                if(busRouteAndPosInfo.arsId != null && busRouteAndPosInfo.arsId.equals(mArsId))
                    v.setBackgroundColor(getResources().getColor(R.color.Grey300));
                else
                    v.setBackgroundResource(0);
            } else {
                if (busRouteAndPosInfo.stationNo != null && busRouteAndPosInfo.stationNo.equals(mArsId))
                    v.setBackgroundColor(getResources().getColor(R.color.Grey300));
                else
                    v.setBackgroundResource(0);
            }

            TextView stationNmView = (TextView)v.findViewById(R.id.station_nm);
            stationNmView.setText(busRouteAndPosInfo.stationNm);

            TextView arsIdView = (TextView)v.findViewById(R.id.ars_id);
            // Region 1 rows with a non-empty section show the section plus the labelled stop
            // number; section must be non-null for those rows.
            if(busRouteAndPosInfo.stationNo != null && busRouteAndPosInfo.stationNo.length() > 0) {
                if(busRouteAndPosInfo.region == 1) {
                    if(busRouteAndPosInfo.section.length() > 0)
                        arsIdView.setText(busRouteAndPosInfo.section+" ("+getString(R.string.kyungki_station_no)+" "+busRouteAndPosInfo.stationNo+")");
                    else
                        arsIdView.setText(busRouteAndPosInfo.stationNo);
                } else {
                    arsIdView.setText(busRouteAndPosInfo.stationNo);
                }
                arsIdView.setVisibility(View.VISIBLE);
            } else
                arsIdView.setVisibility(View.INVISIBLE);

            ImageView busExist = (ImageView)v.findViewById(R.id.exist_bus);
            // existYn, sectSpdCol and transYn are compared by calling equals on the field, so
            // every row must carry non-null values for them.
            if(busRouteAndPosInfo.existYn.equals("Y")) {
                busExist.setImageResource(R.drawable.ic_bus);
                busExist.setVisibility(View.VISIBLE);
            } else {
                busExist.setVisibility(View.GONE);
            }

            View speedBus = v.findViewById(R.id.speed_bar);
            // Maps the section speed label to a bar colour; any other value, including an empty
            // one, shows grey.
            if(busRouteAndPosInfo.sectSpdCol.equals("SpeedYellow"))
                speedBus.setBackgroundColor(getResources().getColor(R.color.Orange500));
            else if(busRouteAndPosInfo.sectSpdCol.equals("SpeedRed"))
                speedBus.setBackgroundColor(getResources().getColor(R.color.Red500));
            else if(busRouteAndPosInfo.sectSpdCol.equals("SpeedGreen"))
                speedBus.setBackgroundColor(getResources().getColor(R.color.Green500));
            else
                speedBus.setBackgroundColor(getResources().getColor(R.color.Grey500));

            ImageView busRotate = (ImageView)v.findViewById(R.id.bus_rotate);
            // Region 1 rows decide the turn icon from mBusInfo directly; other rows use transYn,
            // where any value except "N" shows it.
            if(busRouteAndPosInfo.region == 1) {
                if(mBusInfo != null && busRouteAndPosInfo.arsId != null && busRouteAndPosInfo.arsId.equals(mBusInfo.trunStationId))
                    busRotate.setVisibility(View.VISIBLE);
                else
                    busRotate.setVisibility(View.GONE);
            } else {
                if(busRouteAndPosInfo.transYn.equals("N"))
                    busRotate.setVisibility(View.GONE);
                else
                    busRotate.setVisibility(View.VISIBLE);
            }

            // Only region 1 rows change the more indicator, hiding it.
            if(busRouteAndPosInfo.region == 1) {
                ImageView busMore = (ImageView)v.findViewById(R.id.bus_more);
                busMore.setVisibility(View.GONE);
            }

            return v;
        }
    }

    private void showEditBookmarkDialog() {
        // Builds the default bookmark name (title) and description; both fall back to the route id
        // when no stop matches mArsId.
        String title = busRouteId;
        String desc = busRouteId;
        if(mArsId != null) {
            for (int i=0; i<stationList.size(); i++) {
                BusRouteAndPosInfo busRouteAndPosInfo = stationList.get(i);
                if (busRouteAndPosInfo.stationNo != null && busRouteAndPosInfo.stationNo.equals(mArsId)) {
                    // Takes Integer.toHexString of an ARGB colour and removes the first "ff", so
                    // an opaque 0xff3366cc gives "3366cc" for the font tag.
                    title = "<font color=\"#"+Integer.toHexString(BusStationUtils.getBusTextColor(this, busRouteType)).replaceFirst("ff", "")+"\">"+busRouteAndPosInfo.busRouteNm+"</font> "+busRouteAndPosInfo.stationNm;
                    desc = "<font color=\"#"+Integer.toHexString(BusStationUtils.getBusTextColor(this, busRouteType)).replaceFirst("ff", "")+"\">"+getString(BusStationUtils.getBusTextResId(busRouteType))+"</font> "+busRouteAndPosInfo.beginTm+" ~ "+busRouteAndPosInfo.lastTm;
                    break;
                }
            }
        } else {
            // With no entry stop, the first stop supplies the route name and service times; the
            // bookmark listener has already made sure the list is non-empty.
            BusRouteAndPosInfo busRouteAndPosInfo = stationList.get(0);
            title = "<font color=\"#"+Integer.toHexString(BusStationUtils.getBusTextColor(this, busRouteType)).replaceFirst("ff", "")+"\">"+busRouteAndPosInfo.busRouteNm+"</font>";
            desc = "<font color=\"#"+Integer.toHexString(BusStationUtils.getBusTextColor(this, busRouteType)).replaceFirst("ff", "")+"\">"+getString(BusStationUtils.getBusTextResId(busRouteType))+"</font> "+busRouteAndPosInfo.beginTm+" ~ "+busRouteAndPosInfo.lastTm;
        }
        // Region 1 replaces both with the current route name and the header's first line.
        if(region == 1) {
            title = busRouteName;
            TextView line1 = (TextView)findViewById(R.id.info_line1);
            desc = line1.getText().toString();
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // Set an EditText view to get user input
        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated with no parent because the dialog hosts the view.
        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry,null);
        final EditText ev = (EditText)textEntryView.findViewById(R.id.edit_view);
        // The HTML title is rendered into the field so the colour span shows, and the cursor moves
        // to the end for editing.
        ev.setText(Html.fromHtml(title));
        ev.setSelection(ev.length());
        // The generated title and description are captured for the save, separate from whatever
        // the user types.
        final String fTitle = title;
        final String fDesc = desc;
        alert.setTitle(R.string.bookmark).setView(textEntryView).setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
                final EditText ev = (EditText)textEntryView.findViewById(R.id.edit_view);
                // The edited text is stored as HTML, which keeps any colour span the user left in
                // place; an empty result shows a toast and saves nothing.
                String title = Html.toHtml(ev.getText());
                if(title.length() == 0)
                    Toast.makeText(BusRouteAndPosListActivity.this, R.string.not_input_text, Toast.LENGTH_LONG).show();
                else {
                    BookmarkListDbAdapter dbAdapter = new BookmarkListDbAdapter(BusRouteAndPosListActivity.this);
                    dbAdapter.open();
                    // Stores the stop id (possibly null), route id, edited name, description,
                    // creation time, region and the generated title in one record.
                    dbAdapter.createRecord(mArsId,busRouteId,title,fDesc,System.currentTimeMillis(),region,fTitle);
                    dbAdapter.close();
                    sendBookmarkAction(BusRouteAndPosListActivity.this);
                }
                // Runs whether or not a record was saved, so the star matches the database after
                // OK.
                if(isAddedBookmark()) {
                    bookmarkBtn.setSelected(true);
                    bookmarkBtn.setImageResource(R.drawable.btn_star_big_on_selected);
                }
                else {
                    bookmarkBtn.setSelected(false);
                    bookmarkBtn.setImageResource(R.drawable.btn_star_big_off);
                }
            }
        }).setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }).create().show();
    }

    /**
     * Returns true when at least one bookmark row exists. It looks up by stop and route when
     * mArsId is set and by route alone otherwise, opening and closing its own adapter on each
     * call.
     */
    private boolean isAddedBookmark() {
        boolean result = false;
        BookmarkListDbAdapter dbAdapter = new BookmarkListDbAdapter(this);
        dbAdapter.open();
        Cursor c;
        if(mArsId != null)
            c = dbAdapter.fetchRecord(mArsId,busRouteId);
        else
            c = dbAdapter.fetchRecordByRouteId(busRouteId);
        if(c.getCount() > 0) {
            result = true;
        }
        c.close();
        dbAdapter.close();
        return result;
    }

    /**
     * Starts one asynchronous fetch, and both request types report to responseListener. The
     * parameters shadow the fields, and every caller passes the field values.
     */
    private void getRouteAndPos(String busRouteId, int region) {
        refreshBtn.setVisibility(View.INVISIBLE);
        refreshProgressBar.setVisibility(View.VISIBLE);

        // Region 1 puts the route id both in the request and in the URL query; other regions set
        // it as the request parameter against a fixed endpoint.
        if(region == 1) {
            GetRouteAndPosKyungkiRequest request = new GetRouteAndPosKyungkiRequest();
            request.setRouteId(busRouteId);
            request.setUrl("http://m.gbis.go.kr/jsp/routeInfo.jsp?routeId="+busRouteId);
            request.requestAsync(responseListener);
        } else {
            GetRouteAndPosRequest request = new GetRouteAndPosRequest(getApplicationContext());
            request.setParam(busRouteId);
            request.setUrl("http://m.seoul.go.kr/mobile/traffic/GetRouteInfoAndPos.do");
            request.requestAsync(responseListener);
        }
    }

    /**
     * Created on first use and reused, so repeated fallbacks add only one view to the ad layout.
     */
    private AdView adMobView = null;
    /**
     * Called only from the other ad view's failure listener; each call loads a fresh request and
     * makes the banner visible.
     */
    private void showAdMobAD() {
        if(adMobView == null) {
            adMobView = new AdView(this);
            adMobView.setAdSize(AdSize.BANNER);
            adMobView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.adview_layout);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adMobView.setLayoutParams(layoutParams);
            layout.addView(adMobView);
            adMobView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }
        // Runs on every call, including when the view already exists.
        adMobView.loadAd(new AdRequest.Builder().build());
        adMobView.setVisibility(View.VISIBLE);
    }

    private net.daum.adam.publisher.AdView daumAdView = null;
    /**
     * Adds the primary banner to the shared ad layout, centered horizontally, each time it is
     * called; onCreate calls it once.
     */
    private void initAdam() {
        daumAdView = new net.daum.adam.publisher.AdView(this);
        daumAdView.setOnAdClickedListener(new net.daum.adam.publisher.AdView.OnAdClickedListener() {
            @Override
            public void OnAdClicked() {
            }
        });
        daumAdView.setOnAdFailedListener(new net.daum.adam.publisher.AdView.OnAdFailedListener() {
            @Override
            public void OnAdFailed(AdError error,String message) {
                // On failure the primary banner is hidden and the fallback takes its place in the
                // same layout.
                daumAdView.setVisibility(View.GONE);
                showAdMobAD();
            }
        });
        daumAdView.setOnAdLoadedListener(new net.daum.adam.publisher.AdView.OnAdLoadedListener() {
            @Override
            public void OnAdLoaded() {
            }
        });
        daumAdView.setOnAdWillLoadListener(new net.daum.adam.publisher.AdView.OnAdWillLoadListener() {
            @Override
            public void OnAdWillLoad(String url) {
            }
        });
        daumAdView.setOnAdClosedListener(new net.daum.adam.publisher.AdView.OnAdClosedListener() {
            @Override
            public void OnAdClosed() {
            }
        });
        daumAdView.setClientId("YOUR_ADAM_CLIENT_ID"); //Unique Ads publisher Client ID
        daumAdView.setRequestInterval(12);  //Ads request interval.
        daumAdView.setAnimationType(net.daum.adam.publisher.AdView.AnimationType.FLIP_HORIZONTAL); //Ads animation type
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.adview_layout);
        RelativeLayout.LayoutParams adamLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adamLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        daumAdView.setLayoutParams(adamLayoutParams);
        layout.addView(daumAdView);
        daumAdView.setVisibility(View.VISIBLE);
    }
}
