/*
 * Fetches a station's arrival data from the URL stored by setUrl and turns the JSON reply into a
 * list of BusStationInfoByUid entries tagged with region 1. request() fetches and parses on the
 * caller's thread and returns the ResponseMsg. requestAsync() stores a listener and runs the same
 * steps in requestRunnable on a new thread, which hands the result to that listener. parse()
 * expects a busStationArrivalInfo object holding a numeric resultCode and, when that code is 0, an
 * arrivalList array. A failed fetch becomes NETWORK_ERROR and malformed JSON becomes DATA_ERROR,
 * each with a null value.
 */
package co.kr.belsaza.seoulbus.protocol;

import co.kr.belsaza.seoulbus.http.HttpRequest;
import co.kr.belsaza.seoulbus.http.HttpUtils;
import co.kr.belsaza.seoulbus.info.BusStationInfoByUid;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetStationByUidKyungkiRequest extends Request{
    private final String LOG_TAG = GetStationByUidKyungkiRequest.class.getSimpleName();
    
    /**
     * Runs the same steps as request() but reports through the listener instead of returning. The
     * listener is read only when the fetch ends, so a later requestAsync call on this object
     * replaces it even for threads already running.
     */
    private Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {

            ResponseMsg responseMsg = null;
            // fetch contents
            HttpRequest hReq = new HttpRequest();
            try {
                // The URL is used exactly as setUrl stored it and nothing is appended here, so it
                // must be complete before either request method runs.
                HttpResponse httpRes = hReq.getHttpRequest(getUrl(), null);
                HttpEntity entity = httpRes.getEntity();
                // parse catches its own JSON errors, so the catch below sees connection and entity
                // failures plus anything HttpUtils.toString throws, because parse calls it before
                // its try block.
                responseMsg = parse(entity.getContent());

                if (getListener() != null) {
                    getListener().onResponse(responseMsg);
                }
            }catch (Exception e){
                e.printStackTrace();
                responseMsg = new ResponseMsg(ResponseCode.NETWORK_ERROR,"",null);

                if (getListener() != null) {
                    getListener().onResponse(responseMsg);
                }
            }
        }
    };



    public ResponseMsg request(){
        ResponseMsg responseMsg = null;
        // fetch contents
        HttpRequest hReq = new HttpRequest();
        try {
            HttpResponse httpRes = hReq.getHttpRequest(getUrl(), null);
            HttpEntity entity = httpRes.getEntity();
            responseMsg = parse(entity.getContent());

        }catch (Exception e){
            e.printStackTrace();
            responseMsg = new ResponseMsg(ResponseCode.NETWORK_ERROR,"",null);

        }
        return responseMsg;
    }

    /**
     * Each call starts a new thread and keeps no handle to it, so calls cannot be joined or
     * cancelled, and several can run at once against the one listener field.
     */
    public void requestAsync(ResponseListener listener){
        setListener(listener);
        new Thread(requestRunnable).start();
    }

    protected ResponseMsg parse(InputStream is) {
        String contents = HttpUtils.toString(is);
        ResponseMsg responseMsg;

        try {
            JSONObject jObject = new JSONObject(contents);
            // Despite the variable name, this is the whole payload envelope; if the key is
            // missing, the call throws and the response becomes DATA_ERROR.
            JSONObject errorObject = jObject.getJSONObject("busStationArrivalInfo");

            // The code arrives as a JSON number and is turned into text, so 0 becomes "0" and
            // matches SUCCESS_2. Any other code skips the loop and returns an empty list that is
            // still marked SUCCESS.
            String errorCode = String.valueOf(errorObject.getInt("resultCode"));

            ArrayList<BusStationInfoByUid> list = new ArrayList<>();

            // success
            if (errorCode.equals(ResponseCode.SUCCESS_2)) {
                JSONArray itemList = errorObject.getJSONArray("arrivalList");

                for (int i = 0; i < itemList.length(); i++) {
                    BusStationInfoByUid info = new BusStationInfoByUid();
                    JSONObject item = itemList.getJSONObject(i);

                    if (item.has("routeDestName")) {
                        info.adirection = item.getString("routeDestName");
                    }

                    String predictTime = "";
                    if (item.has("predictTime1")) {
                        predictTime = item.getString("predictTime1");
                    }else predictTime="";

                    String locationNo = "";
                    if (item.has("locationNo1")) {
                        locationNo = item.getString("locationNo1");
                    }else locationNo="";

                    // With predictTime1 "5" and locationNo1 "3", this gives "5분후(3번째 전)"; with
                    // both keys absent, it becomes "분후(번째 전)".
                    info.arrmsg1 = predictTime + "분후("+locationNo+"번째 전)";

                    // predictTime and locationNo are reset on every branch, so values from the first
                    // bus never leak into the second message.
                    if (item.has("predictTime2")) {
                        predictTime = item.getString("predictTime2");
                    }else predictTime="";

                    if (item.has("locationNo2")) {
                        locationNo = item.getString("locationNo2");
                    }else locationNo="";

                    info.arrmsg2 = predictTime + "분후("+locationNo+"번째 전)";

                    // routeId fills both arsId and busRouteId.
                    if (item.has("routeId")) {
                        info.arsId = item.getString("routeId");
                    }

                    if (item.has("routeId")) {
                        info.busRouteId = item.getString("routeId");
                    }

                    if (item.has("lowPlate1")) {
                        info.plainNo1 = item.getString("lowPlate1");
                    }

                    if (item.has("routeTypeCd")) {
                        // A non-numeric routeTypeCd throws NumberFormatException, which discards
                        // the whole list as DATA_ERROR.
                        info.routeType = Integer.valueOf(item.getString("routeTypeCd"));
                    }

                    if (item.has("routeName")) {
                        info.rtNm = item.getString("routeName");
                    }

                    if (item.has(ResponseMsg.RESULT_STATION_ID_KEY)) {
                        info.stId = item.getString(ResponseMsg.RESULT_STATION_ID_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_VEH_ID1_KEY)) {
                        info.vehId1 = item.getString(ResponseMsg.RESULT_VEH_ID1_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_VEH_ID2_KEY)) {
                        info.vehId2 = item.getString(ResponseMsg.RESULT_VEH_ID2_KEY);
                    }


                    // GetStationByUidRequest sets 0 here, so region tells apart the parser that
                    // built an entry.
                    info.region = 1; // 경기버스

                    list.add(info);
                }
            }

            responseMsg = new ResponseMsg(ResponseCode.SUCCESS,"",list);
        }catch (Exception e){
            e.printStackTrace();
            responseMsg = new ResponseMsg(ResponseCode.DATA_ERROR,"",null);
        }

        return responseMsg;
    }

}
