/*
 * Shows live arrival messages for one bus route at one station. onCreate reads four string extras
 * from the launching intent, titles the screen with the station name and sends an async request.
 * arriveResponseListener gets back a ResponseMsg and fills one or two text views according to its
 * resultCode. It then hides the progress bar. No view is touched once the activity is finishing.
 */
package co.kr.belsaza.seoulbus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.kr.belsaza.seoulbus.info.ArriveInfoByRoute;
import co.kr.belsaza.seoulbus.protocol.GetArriveInfoByRouteRequest;
import co.kr.belsaza.seoulbus.protocol.ResponseCode;
import co.kr.belsaza.seoulbus.protocol.ResponseListener;
import co.kr.belsaza.seoulbus.protocol.ResponseMsg;

import java.util.ArrayList;

public class ArriveDialogActivity extends ActionBarActivity {
	/**
	 * Intent extra keys. Callers must put each value as a String, because onCreate reads all four
	 * with getString and a missing key yields null.
	 */
	public static String STATION_NAME_EXTRA = "stationName";
	public static String STATION_EXTRA = "station";
	public static String BUS_ROUTE_ID_EXTRA = "busRouteId";
	public static String ORD_EXTRA = "ord";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrive_dialog);
		
		// getExtras() must be non-null, so the activity cannot be started without extras.
		String stationName = getIntent().getExtras().getString(STATION_NAME_EXTRA);
		String stationId = getIntent().getExtras().getString(STATION_EXTRA);
		String busRouteId = getIntent().getExtras().getString(BUS_ROUTE_ID_EXTRA);
		String ord = getIntent().getExtras().getString(ORD_EXTRA);
		
		setTitle(stationName);
		
		// Runs on every onCreate, so a recreated activity sends the request again.
		getArriveInfoByRoute(stationId, busRouteId, ord);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_arrive_dialog, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 
	 * 정류소(정류소번호) 경유노선 실시간 도착정보 요청
		[PARAMETERS]
		[arsId] 정류소 번호
		[busRouteId] 버스라인ID
		[ord] 정류소순번
	 */
	
	private void getArriveInfoByRoute(String stId, String busRouteId, String ord) {
		GetArriveInfoByRouteRequest req = new GetArriveInfoByRouteRequest(getApplicationContext());
		// The parameters and URL are set before requestAsync starts the call, and its result goes
		// to arriveResponseListener.
		req.setParam(stId, busRouteId, ord);
		req.setUrl("http://m.seoul.go.kr/mobile/traffic/GetArrInfoByRoute.do");
		req.requestAsync(arriveResponseListener);
	}
	
	private ResponseListener arriveResponseListener = new ResponseListener() {

		@Override
		public void onResponse(Object object) {
			// Each UI change below is posted through runOnUiThread, so it runs on the main thread
			// whichever thread delivers the response.
			final ResponseMsg responseMsg = (ResponseMsg)object;
			
			if(isFinishing() == false) {
				// Any code other than SUCCESS, NETWORK_ERROR or DATA_ERROR falls to the last
				// branch, which shows the server's own resultMessage.
				if(responseMsg.resultCode.equals(ResponseCode.SUCCESS)) {	// Success
					// Only the first entry is used: arrive_msg1 shows the R.string.first label, a
					// comma and a space, then arrmsg1, and arrive_msg2 does the same with
					// R.string.second and arrmsg2.
					final ArrayList<ArriveInfoByRoute> list = (ArrayList<ArriveInfoByRoute>)responseMsg.resultValue;
					runOnUiThread(new Runnable() {
						
						@SuppressLint("NewApi")
						@Override
						public void run() {
							// A null or empty list changes no text, yet the progress bar is still
							// hidden below.
							if(list != null && list.size() > 0) {
								((TextView)findViewById(R.id.arrive_msg1)).setText(getString(R.string.first)+", "+list.get(0).arrmsg1);
								((TextView)findViewById(R.id.arrive_msg2)).setText(getString(R.string.second)+", "+list.get(0).arrmsg2);
								findViewById(R.id.arrive_msg1).setVisibility(View.VISIBLE);
								findViewById(R.id.arrive_msg2).setVisibility(View.VISIBLE);
							}
						}
					});
				} else if(responseMsg.resultCode.equals(ResponseCode.NETWORK_ERROR)) {	// Network Error
					// Error results only use arrive_msg1, so arrive_msg2 is left as it was.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							((TextView)findViewById(R.id.arrive_msg1)).setText(getString(R.string.network_error));
							findViewById(R.id.arrive_msg1).setVisibility(View.VISIBLE);
						}
					});
				} else if(responseMsg.resultCode.equals(ResponseCode.DATA_ERROR)) {	// Data Error
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							((TextView)findViewById(R.id.arrive_msg1)).setText(getString(R.string.data_error));
							findViewById(R.id.arrive_msg1).setVisibility(View.VISIBLE);
						}
					});
				} else {	// API Request Error
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							((TextView)findViewById(R.id.arrive_msg1)).setText(responseMsg.resultMessage);
							findViewById(R.id.arrive_msg1).setVisibility(View.VISIBLE);
						}
					});
				}

				// Posted after whichever branch ran, so the progress bar is hidden for every
				// result type, queued behind the message update.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						findViewById(R.id.progress_bar).setVisibility(View.GONE);
					}
				});
			}
		}
	};
}
