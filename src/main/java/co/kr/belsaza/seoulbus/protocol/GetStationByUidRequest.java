/*
 * Fetches a station's arrival data from the URL stored by setUrl and maps each entry of the JSON
 * reply onto a BusStationInfoByUid tagged with region 0. request() fetches and parses on the
 * calling thread. requestAsync() keeps a listener and runs requestRunnable on a new thread, which
 * passes it the same result. parse() reads the service code and message from an error object,
 * fills the list only when the code is SUCCESS, and returns that code and message together with
 * the list. Network failures map to NETWORK_ERROR and any parsing failure to DATA_ERROR, both with
 * a null value.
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

public class GetStationByUidRequest extends Request{
    private final String LOG_TAG = "DiaryListRequest";
    
    /**
     * Runs the same steps as request(), but the result goes to the listener stored by
     * requestAsync. That listener is read only when the fetch ends, so a later requestAsync call
     * replaces it even for threads already running.
     */
    private Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {

            ResponseMsg responseMsg = null;
            // fetch contents
            HttpRequest hReq = new HttpRequest();
            try {
                // getUrl() must already hold the full query URL, because nothing is appended here.
                HttpResponse httpRes = hReq.getHttpRequest(getUrl(), null);
                HttpEntity entity = httpRes.getEntity();
                responseMsg = parse(entity.getContent());

                if (getListener() != null) {
                    getListener().onResponse(responseMsg);
                }
            }catch (Exception e){
                // Reached for connection or entity failures, and for anything HttpUtils.toString
                // throws, because parse calls it before its own try block; JSON problems are
                // handled inside parse.
                e.printStackTrace();
                responseMsg = new ResponseMsg(ResponseCode.NETWORK_ERROR,"",null);

                if (getListener() != null) {
                    getListener().onResponse(responseMsg);
                }
            }
        }
    };



    /**
     * Blocks the calling thread for the whole round trip and never touches the listener.
     */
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
     * Each call starts a new untracked thread that shares this object's single listener field.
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
            // error
            JSONObject errorObject = jObject.getJSONObject(ResponseMsg.RESULT_ERROR_KEY);

            // The casts need text values. A numeric errorCode throws ClassCastException, which is
            // caught below as DATA_ERROR. SUCCESS is matched as the four-character string "0000".
            String errorCode = (String)errorObject.get(ResponseMsg.RESULT_ERROR_CODE_KEY);
            String resultMessage = (String)errorObject.get(ResponseMsg.RESULT_ERROR_MESSAGE_KEY);

            ArrayList<BusStationInfoByUid> list = new ArrayList<>();

            // success
            if (errorCode.equals(ResponseCode.SUCCESS)) {
                // The list sits beside the error object at the top level, not nested inside it as
                // in the GetStationByUidKyungkiRequest reply; an empty array yields an empty list.
                JSONArray itemList = (JSONArray)jObject.get(ResponseMsg.RESULT_LIST_KEY);

                for (int i = 0; i < itemList.length(); i++) {
                    BusStationInfoByUid info = new BusStationInfoByUid();
                    JSONObject item = itemList.getJSONObject(i);

                    // Every field below follows one pattern. An absent key leaves the field as the
                    // new BusStationInfoByUid set it. A present key is cast to String, and a value
                    // of any other JSON type throws and turns the whole response into DATA_ERROR.
                    if (item.has(ResponseMsg.RESULT_ADIRECTION_KEY)) {
                        info.adirection = (String)item.get(ResponseMsg.RESULT_ADIRECTION_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_ARRMSG1_KEY)) {
                        info.arrmsg1 = (String)item.get(ResponseMsg.RESULT_ARRMSG1_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_ARRMSG2_KEY)) {
                        info.arrmsg2 = (String)item.get(ResponseMsg.RESULT_ARRMSG2_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_ARS_ID_KEY)) {
                        info.arsId = (String)item.get(ResponseMsg.RESULT_ARS_ID_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_BUS_ROUTE_ID_KEY)) {
                        info.busRouteId = (String)item.get(ResponseMsg.RESULT_BUS_ROUTE_ID_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_BUS_TYPE1_KEY)) {
                        info.busType1 = (String)item.get(ResponseMsg.RESULT_BUS_TYPE1_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_BUS_TYPE2_KEY)) {
                        info.busType2 = (String)item.get(ResponseMsg.RESULT_BUS_TYPE2_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_FIRST_TM_KEY)) {
                        info.firstTm = (String)item.get(ResponseMsg.RESULT_FIRST_TM_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_GPSX_KEY)) {
                        // Coordinates arrive as text and are parsed, so "126.97" gives 126.97. An
                        // empty or non-numeric string throws NumberFormatException, and every
                        // entry is then lost to DATA_ERROR.
                        info.gpsX = Double.valueOf((String)item.get(ResponseMsg.RESULT_GPSX_KEY));
                    }

                    if (item.has(ResponseMsg.RESULT_GPSY_KEY)) {
                        info.gpsY = Double.valueOf((String)item.get(ResponseMsg.RESULT_GPSY_KEY));
                    }

                    if (item.has(ResponseMsg.RESULT_IS_ARRIVE1_KEY)) {
                        info.isArrive1 = (String)item.get(ResponseMsg.RESULT_IS_ARRIVE1_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_IS_ARRIVE2_KEY)) {
                        info.isArrive2 = (String)item.get(ResponseMsg.RESULT_IS_ARRIVE2_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_IS_LAST1_KEY)) {
                        info.isLast1 = (String)item.get(ResponseMsg.RESULT_IS_LAST1_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_IS_LAST2_KEY)) {
                        info.isLast2 = (String)item.get(ResponseMsg.RESULT_IS_LAST2_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_LAST_TM_KEY)) {
                        info.lastTm = (String)item.get(ResponseMsg.RESULT_LAST_TM_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_PLAIN_NO1_KEY)) {
                        // Only the first vehicle's plate is read, into plainNo1.
                        info.plainNo1 = (String)item.get(ResponseMsg.RESULT_PLAIN_NO1_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_POSX_KEY)) {
                        info.posX = Double.valueOf((String)item.get(ResponseMsg.RESULT_POSX_KEY));
                    }

                    if (item.has(ResponseMsg.RESULT_POSY_KEY)) {
                        info.posY = Double.valueOf((String)item.get(ResponseMsg.RESULT_POSY_KEY));
                    }

                    if (item.has(ResponseMsg.RESULT_ROUTE_TYPE_KEY)) {
                        // routeType and term below are parsed with Integer.valueOf, so "10" gives
                        // 10, while "" or "1.5" throws and drops the response to DATA_ERROR.
                        info.routeType = Integer.valueOf((String)item.get(ResponseMsg.RESULT_ROUTE_TYPE_KEY));
                    }

                    if (item.has(ResponseMsg.RESULT_RT_NM_KEY)) {
                        info.rtNm = (String)item.get(ResponseMsg.RESULT_RT_NM_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_SECT_NM_KEY)) {
                        info.sectNm = (String)item.get(ResponseMsg.RESULT_SECT_NM_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_SECT_ORD1_KEY)) {
                        info.sectOrd1 = (String)item.get(ResponseMsg.RESULT_SECT_ORD1_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_SECT_ORD2_KEY)) {
                        info.sectOrd2 = (String)item.get(ResponseMsg.RESULT_SECT_ORD2_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_ST_ID_KEY)) {
                        info.stId = (String)item.get(ResponseMsg.RESULT_ST_ID_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_ST_NM_KEY)) {
                        info.stNm = (String)item.get(ResponseMsg.RESULT_ST_NM_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_STA_ORD_KEY)) {
                        info.staOrd = (String)item.get(ResponseMsg.RESULT_STA_ORD_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_STATION_NM1_KEY)) {
                        info.stationNm1 = (String)item.get(ResponseMsg.RESULT_STATION_NM1_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_STATION_TP_KEY)) {
                        info.stationTp = (String)item.get(ResponseMsg.RESULT_STATION_TP_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_TERM_KEY)) {
                        info.term = Integer.valueOf((String)item.get(ResponseMsg.RESULT_TERM_KEY));
                    }

                    if (item.has(ResponseMsg.RESULT_TRA_SPD1_KEY)) {
                        info.traSpd1 = (String)item.get(ResponseMsg.RESULT_TRA_SPD1_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_TRA_SPD2_KEY)) {
                        info.traSpd2 = (String)item.get(ResponseMsg.RESULT_TRA_SPD2_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_TRA_TIME1_KEY)) {
                        info.traTime1 = (String)item.get(ResponseMsg.RESULT_TRA_TIME1_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_TRA_TIME2_KEY)) {
                        info.traTime2 = (String)item.get(ResponseMsg.RESULT_TRA_TIME2_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_VEH_ID1_KEY)) {
                        info.vehId1 = (String)item.get(ResponseMsg.RESULT_VEH_ID1_KEY);
                    }

                    if (item.has(ResponseMsg.RESULT_VEH_ID2_KEY)) {
                        info.vehId2 = (String)item.get(ResponseMsg.RESULT_VEH_ID2_KEY);
                    }

                    // GetStationByUidKyungkiRequest uses 1, so region records which parser built
                    // the entry.
                    info.region = 0; // 서울버스

                    list.add(info);
                }
            }

            // The service's own code and message are passed through. A non-SUCCESS reply therefore
            // returns that code with an empty list rather than DATA_ERROR.
            responseMsg = new ResponseMsg(errorCode, resultMessage, list);
        }catch (Exception e){
            e.printStackTrace();
            responseMsg = new ResponseMsg(ResponseCode.DATA_ERROR,"",null);
        }

        return responseMsg;
    }

}
