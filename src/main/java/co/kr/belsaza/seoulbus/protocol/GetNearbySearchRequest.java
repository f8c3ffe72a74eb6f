/*
 * Queries the Google Places Nearby Search service for places matching a keyword around a
 * coordinate and turns the JSON reply into a ResponseMsg of PlaceInfo entries. setParam stores the
 * query. request() and requestAsync() then build the same URL, fetch it through HttpRequest and
 * pass the body to parse(); requestAsync does this on a new thread and reports through the
 * listener.
 */
package co.kr.belsaza.seoulbus.protocol;

import android.content.Context;

import co.kr.belsaza.seoulbus.http.HttpRequest;
import co.kr.belsaza.seoulbus.http.HttpUtils;
import co.kr.belsaza.seoulbus.info.PlaceInfo;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearbySearchRequest extends Request {

	private final String LOG_TAG = "GetNearbySearchRequest";

	private Context mContext = null;
	
	private String keyword;
	
	private LatLng location;
	
	private String nextPage;
	
	private int radius;
	
	public GetNearbySearchRequest(Context context) {
		mContext = context;
	}
	
	/**
	 * A null or empty nextPage asks for the first page, and any other value is sent as the page
	 * token.
	 */
	public void setParam(String keyword, LatLng location, int radius, String nextPage){
		this.keyword = keyword;
		this.location = location;
		this.radius = radius;
		this.nextPage = nextPage;
	}

	@Override
	public ResponseMsg request() {
		ResponseMsg responseMsg = null;
		try
		{
			// With location 37.5,127.0 and radius 500 the query begins
			// location=37.5,127.0&radius=500. The keyword is UTF-8 URL-encoded, but nextPage is
			// appended exactly as given. A null keyword or location throws here and ends as
			// NETWORK_ERROR.
			String urlStr = 
					"https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="
					+ location.latitude
					+ ","
					+ location.longitude
					+ "&radius="
					+ radius
					+ "&name="
					+ URLEncoder.encode(keyword, "utf-8")
					+ "&sensor="
					+ "false"
					+ "&key="
					+ "YOUR_API_KEY"
					+ ((nextPage == null || nextPage.length() == 0) ?
							"" : "&pagetoken="+nextPage);
		
			setUrl(urlStr);
			
			HttpRequest hReq = new HttpRequest();
			HttpResponse httpRes = hReq.getHttpRequest(getUrl(), null);
			HttpEntity entity = httpRes.getEntity();
			
			responseMsg = parse(entity.getContent());
									
		}catch(Exception e){
			e.printStackTrace();
			// Any failure from building the URL through reading the body reports NETWORK_ERROR
			// with no payload, while JSON problems are handled inside parse().
			responseMsg = new ResponseMsg(ResponseCode.NETWORK_ERROR, "", null);
		}
			
		return responseMsg;
		
	}

	/**
	 * The fields are read when the thread runs, so setParam has to come before requestAsync. The
	 * listener is called on this worker thread, not on the caller's.
	 */
	private Runnable requestRunnable = new Runnable() {
        public void run() {
        	try{   
        		String urlStr = 
					"https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="
					+ location.latitude
					+ ","
					+ location.longitude
					+ "&radius="
					+ radius
					+ "&name="
					+ URLEncoder.encode(keyword, "utf-8")
					+ "&sensor="
					+ "false"
					+ "&key="
					+ "YOUR_API_KEY"
					+ ((nextPage == null || nextPage.length() == 0) ?
							"" : "&pagetoken="+nextPage);
		
				setUrl(urlStr);
			
        		HttpRequest hReq = new HttpRequest();
        		HttpResponse httpRes = hReq.getHttpRequest(getUrl(), null);
        		HttpEntity entity = httpRes.getEntity();
        		
    			ResponseMsg msg = parse(entity.getContent());
    			if(getListener() != null){
    				getListener().onResponse(msg);
    			}

        	}catch(Exception e){
        		e.printStackTrace();
        		ResponseMsg responseMsg = new ResponseMsg(ResponseCode.NETWORK_ERROR, "", null);
            	if(getListener() != null){
    				getListener().onResponse(responseMsg);
    			}
        	} 
        		
        }
    };
	
	@Override
	public void requestAsync(ResponseListener listener) {
		setListener(listener);

    	new Thread(requestRunnable).start();
	}
	
	/**
	 * A reply without a results key still yields SUCCESS with an empty list. A result missing
	 * geometry.location, lat, lng, name or vicinity throws JSONException, and the whole page
	 * becomes DATA_ERROR.
	 */
	protected ResponseMsg parse(InputStream is){

		String contents = HttpUtils.toString(is);
		
		ResponseMsg responseMsg = null;

		try{
			ArrayList<PlaceInfo> list = new ArrayList<PlaceInfo>();
			
			JSONObject jObject = new JSONObject(contents);
			if(jObject.has("results")){
				// Every PlaceInfo of one page carries the same next_page_token, or an empty string
				// when it is absent, and the caller can pass it back to setParam.
				String nextPageToken = "";
				if(jObject.has("next_page_token")){
					nextPageToken = jObject.getString("next_page_token");
				}
				JSONArray itemList = jObject.getJSONArray("results");
				
				for(int i = 0 ; i < itemList.length() ; i++){
					jObject = itemList.getJSONObject(i);
					JSONObject geoObject = jObject.getJSONObject("geometry");
					JSONObject locObject = geoObject.getJSONObject("location");
					
					double lat = locObject.getDouble("lat");
					double lng = locObject.getDouble("lng");
					String name = jObject.getString("name");
					String vicinity = jObject.getString("vicinity");
					
					PlaceInfo info = new PlaceInfo(lat, lng, name, vicinity, nextPageToken);
					list.add(info);
				}
			}
						
			responseMsg = new ResponseMsg(ResponseCode.SUCCESS, "", list);						
		}catch (JSONException e) {
			e.printStackTrace();
			responseMsg = new ResponseMsg(ResponseCode.DATA_ERROR, "", null);
		}
			
		return responseMsg;
	}
}
