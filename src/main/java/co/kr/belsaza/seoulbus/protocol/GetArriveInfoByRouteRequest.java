/*
 * Fetches arrival information for one route at one stop. setParam stores the stop id, route id and
 * order. request() posts them and blocks for the answer, while requestAsync() runs the same post
 * on a new thread and hands the result to the listener. Both paths send the three values as form
 * parameters to getUrl() and pass the response body to parse. Any exception that escapes is turned
 * into a NETWORK_ERROR message. parse reads the error block first and reads resultList only when
 * the code equals ResponseCode.SUCCESS, building one ArriveInfoByRoute per array element.
 */
package co.kr.belsaza.seoulbus.protocol;

import android.content.Context;

import co.kr.belsaza.seoulbus.http.HttpRequest;
import co.kr.belsaza.seoulbus.http.HttpUtils;
import co.kr.belsaza.seoulbus.info.ArriveInfoByRoute;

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

public class GetArriveInfoByRouteRequest extends Request {
	private final String LOG_TAG = "DiaryListRequest";

	
	/**
	 * Request parameters. They stay null until setParam runs, and both request paths read them
	 * when the request is built, so setParam must come first.
	 */
	private String stId;
	private String busRouteId;
	private String ord;
	private Context mContext;
	
	public GetArriveInfoByRouteRequest(Context context) {

		mContext = context;
	}

	/**
	 * Replaces all three values together. A later call changes what the next request sends,
	 * including an async thread that has not yet reached its run body.
	 */
	public void setParam(String _stId, String _busRouteId, String _ord) {
		stId = _stId;
		busRouteId = _busRouteId;
		ord = _ord;
	}

	/**
	 * One instance is shared by every requestAsync call. It reads the parameters and getListener()
	 * when the thread runs, not when it was started. The listener is called on this background
	 * thread, not on the caller's thread.
	 */
	private Runnable requestRunnable = new Runnable() {

		@Override
		public void run() {
			HttpRequest hReq = new HttpRequest();
			
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("stId", stId));
				params.add(new BasicNameValuePair("busRouteId", busRouteId));
				params.add(new BasicNameValuePair("ord", ord));

				HttpResponse httpRes = hReq.postHttpRequest(getUrl(), params,
						null);
				// If postHttpRequest returned null, the NullPointerException here is caught below
				// and reported as NETWORK_ERROR.
				HttpEntity entity = httpRes.getEntity();

				// parse turns JSON errors into DATA_ERROR itself. A ClassCastException thrown
				// inside parse is not a JSONException, so it lands in the catch below instead.
				ResponseMsg msg = parse(entity.getContent());
				if(getListener() != null) {
					getListener().onResponse(msg);
				}
			} catch (Exception e) {
				// Any escaping failure, whether network, entity or a cast inside parse, becomes
				// NETWORK_ERROR with an empty message and no list, so a set listener still gets a
				// reply.
				e.printStackTrace();
				ResponseMsg responseMsg = new ResponseMsg(ResponseCode.NETWORK_ERROR, "", null);
				if(getListener() != null) {
					getListener().onResponse(responseMsg);
				}
			}
		}
	};
	
	/**
	 * Blocking counterpart of requestRunnable with the same parameters and error mapping, but it
	 * returns the message instead of calling the listener. It never returns null, because every
	 * path assigns responseMsg.
	 */
	public ResponseMsg request() {
		ResponseMsg responseMsg = null;
		HttpRequest hReq = new HttpRequest();
		
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("stId", stId));
			params.add(new BasicNameValuePair("busRouteId", busRouteId));
			params.add(new BasicNameValuePair("ord", ord));

			HttpResponse httpRes = hReq.postHttpRequest(getUrl(), params,
					null);
			HttpEntity entity = httpRes.getEntity();

			responseMsg = parse(entity.getContent());
		} catch (Exception e) {
			e.printStackTrace();
			responseMsg = new ResponseMsg(ResponseCode.NETWORK_ERROR, "", null);
		}
				
		return responseMsg;

	}

	/**
	 * The listener is stored before the thread starts because run() fetches it through
	 * getListener(). With a null listener the result is dropped.
	 */
	public void requestAsync(ResponseListener listener) {
		setListener(listener);
		new Thread(requestRunnable).start();
	}
	
	/**
	 * Returns the server's errorCode and errorMessage with a list of parsed items. A JSONException
	 * from malformed JSON, or a missing error, errorCode or errorMessage, or a missing resultList
	 * on success, yields DATA_ERROR with an empty message and a null list.
	 */
	protected ResponseMsg parse(InputStream is) {
		ResponseMsg responseMsg = null;
		String contents = HttpUtils.toString(is);

		try {

			JSONObject jObject = new JSONObject(contents);

			JSONObject errorObject = jObject
					.getJSONObject("error");

			// Both casts require string values. A numeric errorCode throws ClassCastException,
			// which this method does not catch.
			String errorCode = (String) errorObject
					.get("errorCode");

			
			String resultMessage = (String) errorObject
					.get("errorMessage");
			
			// The list is created before the success check, so a non-success response still
			// carries an empty list rather than null.
			ArrayList<ArriveInfoByRoute> list = new ArrayList<ArriveInfoByRoute>();

			// Example: any errorCode other than SUCCESS skips resultList entirely and gives
			// (errorCode, errorMessage, empty list), so error responses need no resultList.
			if (errorCode.equals(ResponseCode.SUCCESS)) {

				JSONArray itemList = (JSONArray)jObject.get("resultList");
				
				// One info is built per array element, in array order. An empty array gives an
				// empty list.
				for(int i = 0 ; i < itemList.length() ; i++ ) {
					ArriveInfoByRoute info = new ArriveInfoByRoute();
					JSONObject item = itemList.getJSONObject(i);
					
					// Each key is copied only if present, so an item like {"stId":"A","rtNm":"B"}
					// sets just those two fields and leaves the rest as a new ArriveInfoByRoute
					// has them. A present key whose value is a number or a JSON null
					// (JSONObject.NULL) fails the String cast and aborts the whole parse.
					if(item.has("arrmsg1")) info.arrmsg1 = (String)item.get("arrmsg1");
					if(item.has("arrmsg2")) info.arrmsg2 = (String)item.get("arrmsg2");
					if(item.has("arsId")) info.arsId = (String)item.get("arsId");
					if(item.has("avgCf1")) info.avgCf1 = (String)item.get("avgCf1");
					if(item.has("avgCf2")) info.avgCf2 = (String)item.get("avgCf2");
					if(item.has("brdrde_Num1")) info.brdrde_Num1 = (String)item.get("brdrde_Num1");
					if(item.has("brdrde_Num2")) info.brdrde_Num2 = (String)item.get("brdrde_Num2");
					if(item.has("brerde_Div1")) info.brerde_Div1 = (String)item.get("brerde_Div1");
					if(item.has("brerde_Div2")) info.brerde_Div2 = (String)item.get("brerde_Div2");
					if(item.has("busRouteId")) info.busRouteId = (String)item.get("busRouteId");
					if(item.has("busType1")) info.busType1 = (String)item.get("busType1");
					if(item.has("busType2")) info.busType2 = (String)item.get("busType2");
					if(item.has("dir")) info.dir = (String)item.get("dir");
					if(item.has("expCf1")) info.expCf1 = (String)item.get("expCf1");
					if(item.has("expCf2")) info.expCf2 = (String)item.get("expCf2");
					if(item.has("exps1")) info.exps1 = (String)item.get("exps1");
					if(item.has("exps2")) info.exps2 = (String)item.get("exps2");
					if(item.has("firstTm")) info.firstTm = (String)item.get("firstTm");
					if(item.has("full1")) info.full1 = (String)item.get("full1");
					if(item.has("full2")) info.full2 = (String)item.get("full2");
					if(item.has("goal1")) info.goal1 = (String)item.get("goal1");
					if(item.has("goal2")) info.goal2 = (String)item.get("goal2");
					if(item.has("isArrive1")) info.isArrive1 = (String)item.get("isArrive1");
					if(item.has("isArrive2")) info.isArrive2 = (String)item.get("isArrive2");
					if(item.has("isLast1")) info.isLast1 = (String)item.get("isLast1");
					if(item.has("isLast2")) info.isLast2 = (String)item.get("isLast2");
					if(item.has("kalCf1")) info.kalCf1 = (String)item.get("kalCf1");
					if(item.has("kalCf2")) info.kalCf2 = (String)item.get("kalCf2");
					if(item.has("kals1")) info.kals1 = (String)item.get("kals1");
					if(item.has("kals2")) info.kals2 = (String)item.get("kals2");
					if(item.has("lastTm")) info.lastTm = (String)item.get("lastTm");
					if(item.has("mkTm")) info.mkTm = (String)item.get("mkTm");
					if(item.has("namin2Sec1")) info.namin2Sec1 = (String)item.get("namin2Sec1");
					if(item.has("namin2Sec2")) info.namin2Sec2 = (String)item.get("namin2Sec2");
					if(item.has("neuCf1")) info.neuCf1 = (String)item.get("neuCf1");
					if(item.has("neuCf2")) info.neuCf2 = (String)item.get("neuCf2");
					if(item.has("neus1")) info.neus1 = (String)item.get("neus1");
					if(item.has("neus2")) info.neus2 = (String)item.get("neus2");
					if(item.has("nmain2Ord1")) info.nmain2Ord1 = (String)item.get("nmain2Ord1");
					if(item.has("nmain2Ord2")) info.nmain2Ord2 = (String)item.get("nmain2Ord2");
					if(item.has("nmain2Stnid1")) info.nmain2Stnid1 = (String)item.get("nmain2Stnid1");
					if(item.has("nmain2Stnid2")) info.nmain2Stnid2 = (String)item.get("nmain2Stnid2");
					if(item.has("nmain3Ord1")) info.nmain3Ord1 = (String)item.get("nmain3Ord1");
					if(item.has("nmain3Ord2")) info.nmain3Ord2 = (String)item.get("nmain3Ord2");
					if(item.has("nmain3Sec1")) info.nmain3Sec1 = (String)item.get("nmain3Sec1");
					if(item.has("nmain3Sec2")) info.nmain3Sec2 = (String)item.get("nmain3Sec2");
					if(item.has("nmain3Stnid1")) info.nmain3Stnid1 = (String)item.get("nmain3Stnid1");
					if(item.has("nmain3Stnid2")) info.nmain3Stnid2 = (String)item.get("nmain3Stnid2");
					if(item.has("nmainOrd1")) info.nmainOrd1 = (String)item.get("nmainOrd1");
					if(item.has("nmainOrd2")) info.nmainOrd2 = (String)item.get("nmainOrd2");
					if(item.has("nmainSec1")) info.nmainSec1 = (String)item.get("nmainSec1");
					if(item.has("nmainSec2")) info.nmainSec2 = (String)item.get("nmainSec2");
					if(item.has("nmainStnid1")) info.nmainStnid1 = (String)item.get("nmainStnid1");
					if(item.has("nmainStnid2")) info.nmainStnid2 = (String)item.get("nmainStnid2");
					if(item.has("nstnId1")) info.nstnId1 = (String)item.get("nstnId1");
					if(item.has("nstnId2")) info.nstnId2 = (String)item.get("nstnId2");
					if(item.has("nstnOrd1")) info.nstnOrd1 = (String)item.get("nstnOrd1");
					if(item.has("nstnOrd2")) info.nstnOrd2 = (String)item.get("nstnOrd2");
					if(item.has("nstnSec1")) info.nstnSec1 = (String)item.get("nstnSec1");
					if(item.has("nstnSec2")) info.nstnSec2 = (String)item.get("nstnSec2");
					if(item.has("nstnSpd1")) info.nstnSpd1 = (String)item.get("nstnSpd1");
					if(item.has("nstnSpd2")) info.nstnSpd2 = (String)item.get("nstnSpd2");
					if(item.has("plainNo1")) info.plainNo1 = (String)item.get("plainNo1");
					if(item.has("plainNo2")) info.plainNo2 = (String)item.get("plainNo2");
					if(item.has("repTm1")) info.repTm1 = (String)item.get("repTm1");
					if(item.has("rerdie_Div1")) info.rerdie_Div1 = (String)item.get("rerdie_Div1");
					if(item.has("rerdie_Div2")) info.rerdie_Div2 = (String)item.get("rerdie_Div2");
					if(item.has("reride_Num1")) info.reride_Num1 = (String)item.get("reride_Num1");
					if(item.has("reride_Num2")) info.reride_Num2 = (String)item.get("reride_Num2");
					if(item.has("routeType")) info.routeType = (String)item.get("routeType");
					if(item.has("rtNm")) info.rtNm = (String)item.get("rtNm");
					if(item.has("sectOrd1")) info.sectOrd1 = (String)item.get("sectOrd1");
					if(item.has("sectOrd2")) info.sectOrd2 = (String)item.get("sectOrd2");
					if(item.has("stId")) info.stId = (String)item.get("stId");
					if(item.has("stNm")) info.stNm = (String)item.get("stNm");
					if(item.has("staOrd")) info.staOrd = (String)item.get("staOrd");
					if(item.has("stationNm1")) info.stationNm1 = (String)item.get("stationNm1");
					if(item.has("stationNm2")) info.stationNm2 = (String)item.get("stationNm2");
					if(item.has("term")) info.term = (String)item.get("term");
					if(item.has("traSpd1")) info.traSpd1 = (String)item.get("traSpd1");
					if(item.has("traSpd2")) info.traSpd2 = (String)item.get("traSpd2");
					if(item.has("traTime1")) info.traTime1 = (String)item.get("traTime1");
					if(item.has("traTime2")) info.traTime2 = (String)item.get("traTime2");

					if(item.has("vehId1")) info.vehId1 = (String)item.get("vehId1");
					if(item.has("vehId2")) info.vehId2 = (String)item.get("vehId2");
					
					list.add(info);
				

				}
			}

			// On success the list holds the parsed items. For any other code it is the empty list
			// created above.
			responseMsg = new ResponseMsg(errorCode, resultMessage, list);

		} catch (JSONException e) {

			e.printStackTrace();
			// Partial results are discarded here: even if some items were parsed before the error,
			// the message carries a null list.
			responseMsg = new ResponseMsg(ResponseCode.DATA_ERROR, "", null);
		}

		return responseMsg;
	}
}
