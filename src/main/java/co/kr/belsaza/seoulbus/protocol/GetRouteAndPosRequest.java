/*
 * Fetches a bus route's basic details and its ordered station list by POSTing busRouteId to
 * getUrl(), then parses the JSON reply into a BusBasicRouteAndPosInfo. setParam stores the route
 * id. request() runs the call on the caller's thread, while requestAsync() runs the same steps on
 * a new thread and hands the ResponseMsg to the listener there. The reply's own errorCode and
 * errorMessage become the ResponseMsg code and text, so callers must check the code before using
 * the list.
 */
package co.kr.belsaza.seoulbus.protocol;

import android.content.Context;

import co.kr.belsaza.seoulbus.http.HttpRequest;
import co.kr.belsaza.seoulbus.http.HttpUtils;
import co.kr.belsaza.seoulbus.info.BusBasicRouteAndPosInfo;
import co.kr.belsaza.seoulbus.info.BusRouteAndPosInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRouteAndPosRequest extends Request {

	private final String LOG_TAG = "DiaryListRequest";

	private Context mContext = null;
	
	private String busRouteId;
	
	public GetRouteAndPosRequest(Context context) {
		mContext = context;
	}
	
	/**
	 * This is sent as the only POST parameter. The target URL comes from getUrl(), which this
	 * class never sets.
	 */
	public void setParam(String busRouteId){
		this.busRouteId = busRouteId;
	}

	@Override
	public ResponseMsg request() {
		ResponseMsg responseMsg = null;
		HttpRequest hReq = new HttpRequest();
		try
		{

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("busRouteId", busRouteId));
			
			HttpResponse httpRes = hReq.postHttpRequest(getUrl(), params, null);
			HttpEntity entity = httpRes.getEntity();
			
			responseMsg = parse(entity.getContent());
									
		}catch(Exception e){
			e.printStackTrace();
			// I/O failures, and any non-JSON exception that escapes parse(), end here as
			// NETWORK_ERROR with no payload.
			responseMsg = new ResponseMsg(ResponseCode.NETWORK_ERROR, "", null);
		}
			
		return responseMsg;
	}

	/**
	 * busRouteId is read when the thread runs, so setParam has to precede requestAsync. The
	 * listener is called on this worker thread.
	 */
	private Runnable requestRunnable = new Runnable() {
        public void run() {
        	HttpRequest hReq = new HttpRequest();
        	try{   
        		
        		List<NameValuePair> params = new ArrayList<NameValuePair>();
        		params.add(new BasicNameValuePair("busRouteId", busRouteId));
        		HttpResponse httpRes = hReq.postHttpRequest(getUrl(), params, null);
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
	 * Only JSONException maps to DATA_ERROR. A ClassCastException from a (String) cast on a
	 * non-string value propagates to the caller, which reports NETWORK_ERROR.
	 */
	protected ResponseMsg parse(InputStream is){

		String contents = HttpUtils.toString(is);
		
		ResponseMsg responseMsg = null;

		try{
						
			JSONObject jObject = new JSONObject(contents);
			JSONObject errorObject = jObject.getJSONObject("error");
			// A missing error object or a missing errorCode throws JSONException, which gives
			// DATA_ERROR.
			String errorCode = (String)errorObject.get("errorCode");
			String resultMessage = (String)errorObject.get("errorMessage");
			
			// basicInfo and its empty list are built before the code check, so an error reply
			// still carries a non-null basicInfo with no stations.
			BusBasicRouteAndPosInfo basicInfo = new BusBasicRouteAndPosInfo();
			ArrayList<BusRouteAndPosInfo> list = new ArrayList<BusRouteAndPosInfo>();
			basicInfo.routeAndPosInfoList = list;
			
			// Only a code equal to ResponseCode.SUCCESS reads basicInfoList and resultList. If
			// either array is missing, JSONException is thrown.
			if(errorCode.equals(ResponseCode.SUCCESS)){
				JSONArray itemList = (JSONArray)jObject.get("basicInfoList");				
				// Each item overwrites basicInfo's fields, so when there are several items the
				// last one holding a key wins. Keys absent from every item leave that field at its
				// default.
				for(int i = 0 ; i < itemList.length() ; i++){
					JSONObject item = itemList.getJSONObject(i);
					
					if(item.has("busRouteId")){
						basicInfo.busRouteId = (String)item.get("busRouteId");
					}
					if(item.has("busRouteNm")){
						basicInfo.busRouteNm = (String)item.get("busRouteNm");
					}
					if(item.has(ResponseMsg.RESULT_CORP_NM_KEY)){
						basicInfo.corpNm = (String)item.get(ResponseMsg.RESULT_CORP_NM_KEY);
					}
					if(item.has(ResponseMsg.RESULT_ED_STATION_NM_KEY)){
						basicInfo.edStationNm = (String)item.get(ResponseMsg.RESULT_ED_STATION_NM_KEY);
					}
					if(item.has(ResponseMsg.RESULT_FIRST_BUS_TM_KEY)){
						basicInfo.firstBusTm = (String)item.get(ResponseMsg.RESULT_FIRST_BUS_TM_KEY);
					}
					if(item.has(ResponseMsg.RESULT_FIRST_LOW_TM_KEY)){
						basicInfo.firstLowTm = (String)item.get(ResponseMsg.RESULT_FIRST_LOW_TM_KEY);
					}
					if(item.has(ResponseMsg.RESULT_LAST_BUS_TM_KEY)){
						basicInfo.lastBusTm = (String)item.get(ResponseMsg.RESULT_LAST_BUS_TM_KEY);
					}
					if(item.has(ResponseMsg.RESULT_LAST_BUS_YN_KEY)){
						basicInfo.lastBusYn = (String)item.get(ResponseMsg.RESULT_LAST_BUS_YN_KEY);
					}
					if(item.has(ResponseMsg.RESULT_LAST_LOW_TM_KEY)){
						basicInfo.lastLowTm = (String)item.get(ResponseMsg.RESULT_LAST_LOW_TM_KEY);
					}
					if(item.has(ResponseMsg.RESULT_LENGTH_KEY)){
						basicInfo.length = (String)item.get(ResponseMsg.RESULT_LENGTH_KEY);
					}
					if(item.has("routeType")){
						basicInfo.routeType = (String)item.get("routeType");
					}
					if(item.has(ResponseMsg.RESULT_ST_STATION_NM_KEY)){
						basicInfo.stStationNm = (String)item.get(ResponseMsg.RESULT_ST_STATION_NM_KEY);
					}
					if(item.has("term")){
						basicInfo.term = (String)item.get("term");
					}
					
				}
				
				// Each resultList entry becomes one BusRouteAndPosInfo, added in array order. An
				// absent key leaves the matching field unset.
				itemList = (JSONArray)jObject.get("resultList");
				
				for(int i = 0 ; i < itemList.length() ; i++){
					BusRouteAndPosInfo info = new BusRouteAndPosInfo();
					
					JSONObject item = itemList.getJSONObject(i);
					if(item.has("arsId")){
						info.arsId = (String)item.get("arsId");
					}
					if(item.has("beginTm")){
						info.beginTm = (String)item.get("beginTm");
					}
					if(item.has("busRouteId")){
						info.busRouteId = (String)item.get("busRouteId");
					}
					if(item.has("busRouteNm")){
						info.busRouteNm = (String)item.get("busRouteNm");
					}
					if(item.has("busType")){
						info.busType = (String)item.get("busType");
					}
					if(item.has("direction")){
						info.direction = (String)item.get("direction");
					}
					if(item.has("existYn")){
						info.existYn = (String)item.get("existYn");
					}
					if(item.has("stationNm")){
						info.stationNm = (String)item.get("stationNm");
					}
					if(item.has("fullSectDist")){
						info.fullSectDist = (String)item.get("fullSectDist");
					}
					if(item.has("gpsX")){
						info.gpsX = (String)item.get("gpsX");
					}	
					if(item.has("gpsY")){
						info.gpsY = (String)item.get("gpsY");
					}	
					if(item.has("lastTm")){
						info.lastTm = (String)item.get("lastTm");
					}	
					if(item.has("routeType")){
						info.routeType = (String)item.get("routeType");
					}	
					if(item.has("sectSpd")){
						info.sectSpd = (String)item.get("sectSpd");
					}	
					if(item.has("sectSpdCol")){
						info.sectSpdCol = (String)item.get("sectSpdCol");
					}	
					if(item.has("section")){
						info.section = (String)item.get("section");
					}	
					if(item.has("seq")){
						info.seq = (String)item.get("seq");
					}	
					if(item.has("station")){
						info.station = (String)item.get("station");
					}
					if(item.has("stationNm")){
						info.stationNm = (String)item.get("stationNm");
					}
					if(item.has("stationNo")){
						info.stationNo = (String)item.get("stationNo");
					}	
					if(item.has("transYn")){
						info.transYn = (String)item.get("transYn");
					}
					if(item.has("trnstnid")){
						info.trnstnid = (String)item.get("trnstnid");
					}	
					
					list.add(info);
				}
				
			}
									
			// errorCode and resultMessage pass straight through, so a non-success reply keeps its
			// own code rather than becoming DATA_ERROR.
			responseMsg = new ResponseMsg(errorCode, resultMessage, basicInfo);						
		}catch (JSONException e) {
			e.printStackTrace();
			responseMsg = new ResponseMsg(ResponseCode.DATA_ERROR, "", null);
		}
			
		return responseMsg;
	}
}
