/*
 * Searches bus routes by a text string. setParam stores it, request() posts it and blocks for the
 * answer, and requestAsync() does the same on a new thread and passes the result to the listener.
 * Both paths send the string under the form key strSrch to getUrl(), parse the body, and map any
 * escaping exception to NETWORK_ERROR. parse checks the error block and, only on SUCCESS, turns
 * each resultList element into a BusRouteListInfo.
 */
package co.kr.belsaza.seoulbus.protocol;

import android.content.Context;

import co.kr.belsaza.seoulbus.http.HttpRequest;
import co.kr.belsaza.seoulbus.http.HttpUtils;
import co.kr.belsaza.seoulbus.info.BusRouteListInfo;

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

public class GetBusRouteListRequest extends Request {
    private final String LOG_TAG = "DiaryListRequest";


    /**
     * Null until setParam runs. It is read when the request is built, not when setParam is called.
     */
    private String strSearch;
    private Context mContext;

    public GetBusRouteListRequest(Context context) {

        mContext = context;
    }

    public void setParam(String _strSearch) {
        strSearch = _strSearch;
    }

    /**
     * Reads strSearch and getListener() when the thread runs, and calls the listener on that
     * background thread.
     */
    private Runnable requestRunnable = new Runnable() {

        @Override
        public void run() {
            HttpRequest hReq = new HttpRequest();

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // The form key sent to the server is strSrch, which differs from the field name.
                params.add(new BasicNameValuePair("strSrch", strSearch));

                HttpResponse httpRes = hReq.postHttpRequest(getUrl(), params,
                        null);
                HttpEntity entity = httpRes.getEntity();

                ResponseMsg msg = parse(entity.getContent());
                if(getListener() != null) {
                    getListener().onResponse(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Covers network failures and exceptions that parse does not catch, such as a
                // non-string field value failing its cast.
                ResponseMsg responseMsg = new ResponseMsg(ResponseCode.NETWORK_ERROR, "", null);
                if(getListener() != null) {
                    getListener().onResponse(responseMsg);
                }
            }
        }
    };

    /**
     * Blocking counterpart of requestRunnable. It never returns null, because each path assigns a
     * message.
     */
    public ResponseMsg request() {
        ResponseMsg responseMsg = null;
        HttpRequest hReq = new HttpRequest();

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("strSrch", strSearch));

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
     * The listener must be set before the thread starts, since run() reads it through
     * getListener(). With null, the result is dropped.
     */
    public void requestAsync(ResponseListener listener) {
        setListener(listener);
        new Thread(requestRunnable).start();
    }

    /**
     * A JSONException gives DATA_ERROR with a null list. A non-success code gives the server's
     * code and message with an empty list. Success gives one BusRouteListInfo per resultList
     * element, in order.
     */
    protected ResponseMsg parse(InputStream is) {
        ResponseMsg responseMsg = null;
        String contents = HttpUtils.toString(is);

        try {

            JSONObject jObject = new JSONObject(contents);

            JSONObject errorObject = jObject
                    .getJSONObject("error");

            String errorCode = (String) errorObject
                    .get("errorCode");


            String resultMessage = (String) errorObject
                    .get("errorMessage");

            ArrayList<BusRouteListInfo> list = new ArrayList<BusRouteListInfo>();

            if (errorCode.equals(ResponseCode.SUCCESS)) {

                JSONArray itemList = (JSONArray)jObject.get("resultList");

                for(int i = 0 ; i < itemList.length() ; i++ ) {
                    BusRouteListInfo info = new BusRouteListInfo();
                    JSONObject item = itemList.getJSONObject(i);

                    // Keys come partly from literals and partly from ResponseMsg constants, and
                    // the response key firstTm fills firstBusTm. Missing keys leave a field as the
                    // new object has it. A non-string value throws ClassCastException out of
                    // parse.
                    if(item.has("busRouteId")) info.busRouteId = (String)item.get("busRouteId");
                    if(item.has("busRouteNm")) info.busRouteNm = (String)item.get("busRouteNm");
                    if(item.has(ResponseMsg.RESULT_CORP_NM_KEY)) info.corpNm = (String)item.get(ResponseMsg.RESULT_CORP_NM_KEY);
                    if(item.has(ResponseMsg.RESULT_ED_STATION_NM_KEY)) info.edStationNm = (String)item.get(ResponseMsg.RESULT_ED_STATION_NM_KEY);
                    if(item.has("firstTm")) info.firstBusTm = (String)item.get("firstTm");
                    if(item.has(ResponseMsg.RESULT_FIRST_LOW_TM_KEY)) info.firstLowTm = (String)item.get(ResponseMsg.RESULT_FIRST_LOW_TM_KEY);
                    if(item.has(ResponseMsg.RESULT_LAST_BUS_TM_KEY)) info.lastBusTm = (String)item.get(ResponseMsg.RESULT_LAST_BUS_TM_KEY);
                    if(item.has(ResponseMsg.RESULT_LAST_BUS_YN_KEY)) info.lastBusYn = (String)item.get(ResponseMsg.RESULT_LAST_BUS_YN_KEY);
                    if(item.has(ResponseMsg.RESULT_LAST_LOW_TM_KEY)) info.lastLowTm = (String)item.get(ResponseMsg.RESULT_LAST_LOW_TM_KEY);
                    if(item.has(ResponseMsg.RESULT_LENGTH_KEY)) info.length = (String)item.get(ResponseMsg.RESULT_LENGTH_KEY);
                    if(item.has("routeType")) info.routeType = (String)item.get("routeType");
                    if(item.has(ResponseMsg.RESULT_ST_STATION_NM_KEY)) info.stStationNm = (String)item.get(ResponseMsg.RESULT_ST_STATION_NM_KEY);
                    if(item.has("term")) info.term = (String)item.get("term");


                    list.add(info);


                }
            }

            // For a non-success code the list is still the empty one built above, never null.
            responseMsg = new ResponseMsg(errorCode, resultMessage, list);

        } catch (JSONException e) {

            e.printStackTrace();
            responseMsg = new ResponseMsg(ResponseCode.DATA_ERROR, "", null);
        }

        return responseMsg;
    }
}
