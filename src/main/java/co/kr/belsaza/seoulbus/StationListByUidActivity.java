/*
 * Shows every bus route serving one stop, with direction, operating hours and up to two arrival
 * messages, and opens a route screen when a row is tapped. onCreate reads the stop from intent
 * extras, sets the title and calls getStationByUid, which picks one of two region-specific request
 * classes by whether region is 1. Their shared responseListener swaps stationList on the UI
 * thread, and StationListAdapter reads that field directly. A star button adds or removes a
 * bookmark keyed by arsId through BookmarkListDbAdapter and broadcasts each change. The ad area
 * starts with a net.daum.adam view and switches to a Google Mobile Ads banner if that view fails.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.belsaza.seoulbus.db.BookmarkListDbAdapter;
import co.kr.belsaza.seoulbus.info.BusStationInfoByUid;
import co.kr.belsaza.seoulbus.protocol.GetStationByUidKyungkiRequest;
import co.kr.belsaza.seoulbus.protocol.GetStationByUidRequest;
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
 * 하나의 정류장에서 운행하는 버스 리스트를 보여주는 액티비티
 * 
 * 보통 하나의 정류장에서 여러개의 버스 노선과 이들 노선들에 대한 현재 위치와 도착 예정 정보가 리스트로 보여진다.
 * 도착 예정 정보를 클릭하면 BusRouteAndPosListActivity로 이동한다.
 */
public class StationListByUidActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Keys for the intent extras read in onCreate; EXTRA_REGION carries an int and the others
	 * carry strings.
	 */
	public static String EXTRA_ARS_ID = "arsId";
	public static String EXTRA_ST_NM = "stNm";
	/**
	 * When this extra is absent, region defaults to 0, so the stop is handled by the non-1 request
	 * and title path.
	 */
	public static String EXTRA_REGION = "region";
	public static String EXTRA_MOBILE_NOSI = "mobileNoSi";
	public static String EXTRA_STATION_ID = "stationId";
	public static String EXTRA_FLAG = "flag";

	private TextView mTitleView;
	private ListView mListView;
	private ImageButton bookmarkBtn;
	private StationListAdapter mStationAdapter;
	/**
	 * Rows shown by the adapter; it starts empty and is replaced as a whole by each successful
	 * response, never edited in place.
	 */
	private ArrayList<BusStationInfoByUid> stationList;
	/**
	 * Sent as the request key for both regions and used as the bookmark key for insert, lookup and
	 * delete.
	 */
	private String arsId;
	private String stNm;
	private String mobileNo;
	private String mobileNoSi;
	private String stationId;
	private String flag;
	/**
	 * Compared only against 1, which selects the second request type, the stationId title suffix
	 * and the sectNm label.
	 */
	private int region;

	/**
	 * Deletes the bookmark when the star is on, or opens the naming dialog when it is off, then
	 * syncs the star with the database.
	 */
	private View.OnClickListener bookmarkBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Nothing happens before rows arrive, because showEditBookmarkDialog reads
			// stationList.get(0) for stops whose region is not 1.
			if (stationList.size() > 0) {

				BookmarkListDbAdapter dbAdapter = new BookmarkListDbAdapter(StationListByUidActivity.this);
				dbAdapter.open();
				if (bookmarkBtn.isSelected()) {
					// A delete needs arsId to parse as a positive number, the same test
					// isAddedBookmark uses before looking a record up.
					if (arsId != null && Integer.valueOf(arsId) > 0 ) {
						dbAdapter.deleteRecordByArsId(arsId);
					}
				} else {
					// The dialog returns at once and saves only later in its OK handler, so the
					// check below still finds no record and leaves the star off.
					showEditBookmarkDialog();
				}
				dbAdapter.close();

				// The star is set from a fresh database lookup, not flipped, so it always matches
				// what is stored.
				if (isAddedBookmark()) {
					bookmarkBtn.setSelected(true);
					bookmarkBtn.setImageResource(R.drawable.btn_star_big_on_selected);
				} else {
					bookmarkBtn.setSelected(false);
					bookmarkBtn.setImageResource(R.drawable.btn_star_big_off);
				}
				// Other screens listening for this action can reload their bookmark lists. It is
				// sent after either a delete or the dialog opening, and again once the dialog
				// saves a record.
				sendBookmarkAction(StationListByUidActivity.this);
			}
		}
	};

	/**
	 * StationListAdapter - 정류소 리스트를 보여주는 화면에 정류소 리스트를 셋팅해주는 Adapter
	 * 
	 */
	private class StationListAdapter extends BaseAdapter {

		/**
		 * Used only to inflate row layouts.
		 */
		private Context mContext;

		public StationListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Reads the activity's current list, so assigning a new list and calling
			// notifyDataSetChanged is enough to redraw.
			return stationList.size();
		}

		@Override
		public Object getItem(int position) {
			return stationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable key, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			// Recycled rows are reused, so every branch below sets text or visibility explicitly
			// and no old value survives.
			if (convertView == null) {
				itemView = LayoutInflater.from(mContext).inflate(
						R.layout.station_list_item_by_uid,
						parent, false);
			}

			BusStationInfoByUid stationItem = stationList.get(position);

			TextView lineNoView = (TextView) itemView.findViewById(R.id.rt_nm);
			lineNoView.setTextColor(BusStationUtils.getBusTextColor(StationListByUidActivity.this,
					stationItem.routeType));
			lineNoView.setText(stationItem.rtNm);

			TextView busType = (TextView) itemView.findViewById(R.id.bus_type);
			busType.setTextColor(BusStationUtils.getBusTextColor(StationListByUidActivity.this,
					stationItem.routeType));
			// Rows of region 1 show their own sectNm text; other rows map routeType to a string
			// resource.
			if (stationItem.region == 1) {
				busType.setText(stationItem.sectNm);
			} else {
				busType.setText(getString(BusStationUtils.getBusTextResId(stationItem.routeType)));
			}

			TextView adirectionView = (TextView) itemView.findViewById(R.id.adirection);
			adirectionView.setText(stationItem.adirection
					+ getString(R.string.direction));

			TextView workTimeView = (TextView) itemView.findViewById(R.id.work_time);
			// The hours line is shown only when firstTm is present; lastTm is printed as is.
			if (stationItem.firstTm != null) {
				workTimeView.setText(getString(R.string.work_time) + ": " + stationItem.firstTm + "~"
						+ stationItem.lastTm);
				workTimeView.setVisibility(View.VISIBLE);
			} else {
				workTimeView.setVisibility(View.GONE);
			}

			TextView firstArrView = (TextView) itemView.findViewById(R.id.arrmsg1);
			// Two message shapes are turned into minutes and a stop count. For "3분후[2번째 전]", "분후"
			// is at 1, so tm is "3", and th is the text from 1 up to "번째" at 5, "분후[2", which
			// onlyNumber turns into "2". The shown text is "3" plus arrive_after_min, then "[2"
			// plus before_th and "]".
			if (stationItem.arrmsg1 != null) {
				if (stationItem.arrmsg1.contains("분후")) {
					int index = stationItem.arrmsg1.indexOf("분후");
					String tm = stationItem.arrmsg1.substring(0, index);
					tm = onlyNumber(tm);
					int index2 = stationItem.arrmsg1.indexOf("번째");
					String th = stationItem.arrmsg1.substring(index, index2);
					th = onlyNumber(th);
					firstArrView.setText(tm + getString(R.string.arrive_after_min) + "["
							+ th + getString(R.string.before_th) + "]");
				} else if (stationItem.arrmsg1.contains("분 후")) {
					int index = stationItem.arrmsg1.indexOf("번째");
					String th = stationItem.arrmsg1.substring(0, index);
					th = onlyNumber(th);
					int index2 = stationItem.arrmsg1.indexOf("분 후");
					String tm = stationItem.arrmsg1.substring(index, index2);
					tm = onlyNumber(tm);
					firstArrView.setText(tm + getString(R.string.arrive_after_min) + "["
							+ th + getString(R.string.before_th) + "]");
				} else if (stationItem.arrmsg1.contains("운행종료")) {
					firstArrView.setText(getString(R.string.work_finish));
				} else if (stationItem.arrmsg1.contains("출발 대기중")) {
					firstArrView.setText(getString(R.string.wait_start));
				} else if (stationItem.arrmsg1
						.contains("도착 예정 버스가 없습니다")) {
					firstArrView.setText(getString(R.string.no_schedule_bus));
				} else {
					firstArrView.setText(stationItem.arrmsg1);
				}
				firstArrView.setVisibility(View.VISIBLE);
			} else {
				firstArrView.setVisibility(View.GONE);
			}

			TextView secondArrView = (TextView) itemView.findViewById(R.id.arrmsg2);
			// The second arrival message follows exactly the same parsing rules as the first.
			if (stationItem.arrmsg2 != null) {
				if (stationItem.arrmsg2.contains("분후")) {
					int index = stationItem.arrmsg2.indexOf("분후");
					String tm = stationItem.arrmsg2.substring(0, index);
					tm = onlyNumber(tm);
					int index2 = stationItem.arrmsg2.indexOf("번째");
					String th = stationItem.arrmsg2.substring(index, index2);
					th = onlyNumber(th);
					secondArrView.setText(tm + getString(R.string.arrive_after_min) + "["
							+ th + getString(R.string.before_th) + "]");
				} else if (stationItem.arrmsg2.contains("분 후")) {
					int index = stationItem.arrmsg2.indexOf("번째");
					String th = stationItem.arrmsg2.substring(0, index);
					th = onlyNumber(th);
					int index2 = stationItem.arrmsg2.indexOf("분 후");
					String tm = stationItem.arrmsg2.substring(index, index2);
					tm = onlyNumber(tm);
					secondArrView.setText(tm + getString(R.string.arrive_after_min) + "["
							+ th + getString(R.string.before_th) + "]");
				} else if (stationItem.arrmsg2.contains("운행종료")) {
					secondArrView.setText(getString(R.string.work_finish));
				} else if (stationItem.arrmsg2.contains("출발 대기중")) {
					secondArrView.setText(getString(R.string.wait_start));
				} else if (stationItem.arrmsg2
						.contains("도착 예정 버스가 없습니다")) {
					secondArrView.setText(getString(R.string.no_schedule_bus));
				} else {
					secondArrView.setText(stationItem.arrmsg2);
				}
				secondArrView.setVisibility(View.VISIBLE);
			} else {
				secondArrView.setVisibility(View.GONE);
			}

			return itemView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_list_by_uid);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		// The list is created before the adapter is attached, so getCount never sees a null field.
		stationList = new ArrayList<BusStationInfoByUid>();

		mStationAdapter = new StationListAdapter(this);
		mListView = (ListView) findViewById(android.R.id.list);
		// The empty view also shows the error texts that responseListener writes into it, which
		// requires it to be a TextView.
		mListView.setEmptyView(findViewById(android.R.id.empty));
		mListView.setAdapter(mStationAdapter);
		mListView.setOnItemClickListener(this);

		arsId = getIntent().getStringExtra(EXTRA_ARS_ID);
		stNm = getIntent().getStringExtra(EXTRA_ST_NM);
		region = getIntent().getIntExtra(EXTRA_REGION, 0);
		mobileNoSi = getIntent().getStringExtra(EXTRA_MOBILE_NOSI);
		stationId = getIntent().getStringExtra(EXTRA_STATION_ID);
		flag = getIntent().getStringExtra(EXTRA_FLAG);

		mTitleView = (TextView) findViewById(R.id.title);

		// Region 1 stops append stationId to the name; other stops append arsId; a null id adds
		// nothing.
		String title = stNm;
		if (region == 1) {
			title += (stationId == null) ? "" : "(" + stationId + ")";
		} else {
			title += (arsId == null) ? "" : "(" + arsId + ")";
		}
		mTitleView.setText(title);

		// Made visible here, but getStationByUid hides it again at once until the response
		// arrives.
		findViewById(R.id.refresh).setVisibility(View.VISIBLE);

		getStationByUid(arsId, region);

		bookmarkBtn = (ImageButton) findViewById(R.id.bookmark);
		bookmarkBtn.setOnClickListener(bookmarkBtnListener);
		// The star stays hidden until the first successful response reveals it, even though its on
		// or off image is set now.
		bookmarkBtn.setVisibility(View.INVISIBLE);
		if (isAddedBookmark()) {
			bookmarkBtn.setSelected(true);
			bookmarkBtn.setImageResource(R.drawable.btn_star_big_on_selected);
		} else {
			bookmarkBtn.setSelected(false);
			bookmarkBtn.setImageResource(R.drawable.btn_star_big_off);
		}

		findViewById(R.id.refresh).setOnClickListener(this);

		// The ad view is added to adview_layout only once, here.
		initAdam();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_station_list_by_uid, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than settings closes this screen.
		int id = item.getItemId();
		// The settings item is consumed without action; the home button lands in the else branch
		// and closes the screen.
		if (id == R.id.action_settings) {
			return true;
		} else {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the slide used when onItemClick opens a route screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		// Only the refresh view is registered with this listener.
		int id = v.getId();
		if (id == R.id.refresh) {
			onRefreshClick(v);
		}
	}

	public void onRefreshClick(View v) {
		// Fetches again with the same stop and region given in onCreate.
		getStationByUid(arsId, region);
	}

	/**
	 * The broadcast has no extras, so receivers learn only that bookmarks changed.
	 */
	private void sendBookmarkAction(Context context) {
		Intent intent = new Intent();
		intent.setAction("co.kr.belsaza.seoulbus.CHANGE_BOOKMARK_ACTION");
		context.sendBroadcast(intent);
	}

	private void showEditBookmarkDialog() {

		// Region 1 uses the name and stationId from the intent; other regions use the name and
		// arsId of the first returned row.
		String busStop = stNm;
		String busStopId = stationId;

		if (region != 1) {
			BusStationInfoByUid item = stationList.get(0);
			busStop = item.stNm;
			busStopId = item.arsId;
		}

		final String title = busStop;
		final String desc = busStopId;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_text_entry, null);
		EditText ev = (EditText) textEntryView.findViewById(R.id.edit_view);
		// The stop name is parsed as HTML and the cursor is placed after it so editing starts at
		// the end.
		ev.setText(Html.fromHtml(busStop));
		ev.setSelection(ev.length());

		builder.setTitle(R.string.bookmark)
				.setView(textEntryView)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								EditText ev = (EditText) textEntryView
										.findViewById(R.id.edit_view);
								// The edited text is stored back as an HTML string, and the
								// emptiness check runs on that converted string.
								String titleStr = Html.toHtml(ev.getText());
								if (titleStr.length() == 0) {
									Toast.makeText(StationListByUidActivity.this, R.string.not_input_text,
											Toast.LENGTH_LONG).show();
								} else {
									BookmarkListDbAdapter dbAdapter = new BookmarkListDbAdapter(
											StationListByUidActivity.this);
									dbAdapter.open();
									// Stored under arsId, the key that isAddedBookmark and the
									// delete path use, with the edited title, the stop id, a
									// timestamp, the region and the unedited stop name.
									dbAdapter.createRecord(
											arsId,
											"0",
											titleStr,
											desc,
											System.currentTimeMillis(),
											region,
											title
											);
									dbAdapter.close();
									sendBookmarkAction(StationListByUidActivity.this);
								}

								// Re-read after the insert so the star turns on; if the input was
								// empty, it stays as it was.
								if (isAddedBookmark()) {
									bookmarkBtn.setSelected(true);
									bookmarkBtn
											.setImageResource(R.drawable.btn_star_big_on_selected);
								} else {
									bookmarkBtn.setSelected(false);
									bookmarkBtn
											.setImageResource(R.drawable.btn_star_big_off);
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							// Cancel and back do nothing, so the star keeps the off state set when
							// the dialog opened.
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				}).create().show();
	}

	/**
	 * Opens and closes its own database connection on each call. It returns false without a query
	 * when arsId is null or not positive; otherwise it returns true if any record matches arsId.
	 */
	private boolean isAddedBookmark() {
		boolean isExist = false;

		BookmarkListDbAdapter dbAdapter = new BookmarkListDbAdapter(StationListByUidActivity.this);
		dbAdapter.open();

		if (arsId != null && Integer.valueOf(arsId) > 0) {
			Cursor c = dbAdapter.fetchRecordByArsId(arsId);
			isExist = c.getCount() > 0;
			c.close();
		}

		dbAdapter.close();

		return isExist;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BusStationInfoByUid item = stationList.get(position);

		Intent intent = new Intent(getApplicationContext(), BusRouteAndPosListActivity.class);
		// Region 1 rows pass the stop id from the intent; other rows pass their own arsId.
		if (item.region == 1) {
			intent.putExtra(BusRouteAndPosListActivity.EXTRA_ARS_ID, arsId);
		} else {
			intent.putExtra(BusRouteAndPosListActivity.EXTRA_ARS_ID, item.arsId);
		}
		intent.putExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_ID, item.busRouteId);
		intent.putExtra(BusRouteAndPosListActivity.EXTRA_REGION, item.region);
		intent.putExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_NAME, item.rtNm);
		intent.putExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_TYPE, item.routeType);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 하나의 정류소에서 도착에정 정보가 있는 버스 리스트를 가져온다.
	 * 
	 * @param arsId
	 */
	private void getStationByUid(String arsId, int region) {
		// The refresh button is swapped for a progress bar; responseListener swaps them back for
		// any result code.
		findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
		findViewById(R.id.refresh_progressbar).setVisibility(View.VISIBLE);
		// Region 1 sends the stop id as the stationId query parameter; other regions send it as
		// arsId. Both requests report to the same listener.
		if (region == 1) {
			String url = "http://m.gbis.go.kr/search/getBusStationArrival.do" + "?stationId=" + arsId + "&osInfoType=M";
			GetStationByUidKyungkiRequest getStationRequest = new GetStationByUidKyungkiRequest();
			getStationRequest.setUrl(url);
			getStationRequest.requestAsync(responseListener);
		} else {
			String url = "http://m.seoul.go.kr/mobile/traffic/GetStationByUid.do" + "?arsId=" + arsId;
			GetStationByUidRequest getStationRequest = new GetStationByUidRequest();
			getStationRequest.setUrl(url);
			getStationRequest.requestAsync(responseListener);
		}
	}

	/**
	 * Every view change in here is posted with runOnUiThread, whatever thread delivers the
	 * response.
	 */
	private ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onResponse(Object result) {
			final ResponseMsg msg = (ResponseMsg) result;
			// A response that arrives after the screen starts finishing is dropped entirely.
			if (!StationListByUidActivity.this.isFinishing()) {

				if (msg.resultCode.equals(ResponseCode.SUCCESS)) {
					// On SUCCESS the result value is cast to the row list without a check.
					final ArrayList<BusStationInfoByUid> data = (ArrayList<BusStationInfoByUid>) msg.resultValue;
					// The whole list reference is swapped on the UI thread, together with
					// notifyDataSetChanged, so the list never sees a count it was not told of.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							stationList = data;
							// The star becomes usable only once there are rows for the bookmark
							// dialog to read.
							bookmarkBtn.setVisibility(View.VISIBLE);
							mStationAdapter.notifyDataSetChanged();
						}
					});

				} else if (msg.resultCode.equals(ResponseCode.NETWORK_ERROR)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mListView != null) {
								if (mListView.getEmptyView() != null) {
									((TextView) mListView.getEmptyView()).setText(getString(R.string.network_error));
								}
							}
						}
					});
				} else if (msg.resultCode.equals(ResponseCode.DATA_ERROR)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mListView != null) {
								if (mListView.getEmptyView() != null) {
									((TextView) mListView.getEmptyView()).setText(getString(R.string.data_error));
								}
							}
						}
					});
				} else {
					// Any other result code shows the response's own message.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mListView != null) {
								if (mListView.getEmptyView() != null) {
									((TextView) mListView.getEmptyView()).setText(msg.resultMessage);
								}
							}
						}
					});
				}
				// Posted after the branch above, so the button and progress bar are restored after
				// every result code.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.refresh).setVisibility(View.VISIBLE);
						findViewById(R.id.refresh_progressbar).setVisibility(View.INVISIBLE);
					}
				});
			}
		}
	};

	/**
	 * Keeps only the characters that Character.isDigit accepts, in order; null or a digit-free
	 * string gives "". For example "분후[2" becomes "2".
	 */
	public String onlyNumber(String str) {
        if (str == null) {
        	return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0 ; i < str.length() ; i++) {
        	if (Character.isDigit(str.charAt(i))) {
        		sb.append(str.charAt(i));
        	}
        }
        return sb.toString();
    }

	/**
	 * Created once on the first failure; later calls reuse it and only load a new request.
	 */
	private AdView adMobView = null;
	private void showAdMobAD() {
		if (adMobView == null) {
			adMobView = new AdView(this);
			adMobView.setAdSize(AdSize.BANNER);
			adMobView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
			RelativeLayout adviewLayout = (RelativeLayout) findViewById(R.id.adview_layout);
			RelativeLayout.LayoutParams adviewlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adviewlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			adMobView.setLayoutParams(adviewlp);
			adviewLayout.addView(adMobView);
			adMobView.setAdListener(new AdListener() {
				public void onAdClosed() {
					super.onAdClosed();
				}
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
				}

				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				public void onAdLoaded() {
					super.onAdLoaded();
				}

				public void onAdOpened() {
					super.onAdOpened();
				}
			});
		}
		// A fresh request is built and loaded on every call, and the banner is shown.
		AdRequest request = new AdRequest.Builder().build();
		adMobView.loadAd(request);
		adMobView.setVisibility(View.VISIBLE);
	}

	private net.daum.adam.publisher.AdView daumAdView = null;
	/**
	 * Called once from onCreate. Of the listeners attached here, only the failure listener does
	 * anything.
	 */
	private void initAdam() {

		daumAdView = new net.daum.adam.publisher.AdView(this);
		daumAdView.setOnAdClickedListener(new net.daum.adam.publisher.AdView.OnAdClickedListener() {
			public void OnAdClicked() {

			}
		});

		// Fall back to an AdMob banner when the Daum ad fails to load.
		daumAdView.setOnAdFailedListener(new net.daum.adam.publisher.AdView.OnAdFailedListener() {

			public void OnAdFailed(AdError error, String errorMsg) {
				// The failed view is removed from layout so the banner takes its place in the same
				// container.
				daumAdView.setVisibility(View.GONE);
				showAdMobAD();
			}
		});
		daumAdView.setOnAdLoadedListener(new net.daum.adam.publisher.AdView.OnAdLoadedListener() {
			public void OnAdLoaded() {

			}
		});
		daumAdView.setOnAdWillLoadListener(new net.daum.adam.publisher.AdView.OnAdWillLoadListener() {
			public void OnAdWillLoad(String url) {
			}
		});
		daumAdView.setOnAdClosedListener(new net.daum.adam.publisher.AdView.OnAdClosedListener() {
			public void OnAdClosed() {

			}
		});
		daumAdView.setClientId("YOUR_ADAM_CLIENT_ID");
		daumAdView.setAnimationType(net.daum.adam.publisher.AdView.AnimationType.FLIP_HORIZONTAL);
		RelativeLayout adviewLayout = (RelativeLayout) findViewById(R.id.adview_layout);
		RelativeLayout.LayoutParams adviewlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centered horizontally in adview_layout with the same parameters later used for the
		// fallback banner.
		adviewlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		daumAdView.setLayoutParams(adviewlp);
		adviewLayout.addView(daumAdView);
		daumAdView.setVisibility(View.VISIBLE);
	}
}
