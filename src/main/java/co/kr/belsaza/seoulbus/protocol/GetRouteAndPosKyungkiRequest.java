/*
 * Combines two fetches into one route view. Jsoup scrapes an HTML page from getUrl() into
 * BusRouteAndPosInfo station entries, and a JSON bus-location list for mRouteId then marks the
 * stations where a bus is present. Both request() and requestAsync() parse the page first, because
 * the second parse only updates entries already in the list it is given. On success the result
 * wraps a BusBasicRouteAndPosInfo whose routeAndPosInfoList is that shared list.
 */
package co.kr.belsaza.seoulbus.protocol;

import co.kr.belsaza.seoulbus.http.HttpRequest;
import co.kr.belsaza.seoulbus.http.HttpUtils;
import co.kr.belsaza.seoulbus.info.BusBasicRouteAndPosInfo;
import co.kr.belsaza.seoulbus.info.BusRouteAndPosInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetRouteAndPosKyungkiRequest extends Request {

	private final String LOG_TAG = "GetRouteAndPosKyungkiRequest";

	private String mRouteId;
	
	public GetRouteAndPosKyungkiRequest() {
	}
	
	/**
	 * Used only for the JSON location query. The page URL comes from getUrl(), which this class
	 * never sets.
	 */
	public void setRouteId(String routeId){
		mRouteId = routeId;
	}

	@Override
	public ResponseMsg request() {
		ResponseMsg responseMsg = null;
		try
		{

			// Unlike the asynchronous path, this fetch sets no timeout, so Jsoup's default
			// applies.
			Document doc = Jsoup.connect(getUrl()).get();
 		 	
			responseMsg = parse(doc);
			 	
			HttpRequest hReq = new HttpRequest();
			
			String urlStr = "http://m.gbis.go.kr/search/getBusLocationList.do?routeId="
					+ mRouteId
					+"&osInfoType=M";

			HttpResponse httpRes = hReq.getHttpRequest(urlStr, null);
			HttpEntity entity = httpRes.getEntity();
			
			// If the page parse returned DATA_ERROR, resultValue is null and this dereference
			// throws, so the outcome is reported as NETWORK_ERROR. The list is edited in place, so
			// responseMsg already holds the updated entries.
			parse(entity.getContent(), ((BusBasicRouteAndPosInfo)responseMsg.resultValue).routeAndPosInfoList);
						
		}catch(Exception e){
			e.printStackTrace();
			responseMsg = new ResponseMsg(ResponseCode.NETWORK_ERROR, "", null);
		}
			
		return responseMsg;
	}

	private Runnable requestRunnable = new Runnable() {
        public void run() {
        	try{
        		// The page fetch times out after 20000 ms, and the listener is invoked on this
        		// worker thread.
        		Document doc = Jsoup.connect(getUrl()).timeout(20000).get();
 		 		
    			ResponseMsg msg = parse(doc);
    			
    			HttpRequest hReq = new HttpRequest();
				
				String urlStr = "http://m.gbis.go.kr/search/getBusLocationList.do?routeId="
						+ mRouteId
						+"&osInfoType=M";

				HttpResponse httpRes = hReq.getHttpRequest(urlStr, null);
				HttpEntity entity = httpRes.getEntity();
				
				parse(entity.getContent(), ((BusBasicRouteAndPosInfo)msg.resultValue).routeAndPosInfoList);
				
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
	 * Only the first element with class bus-list02 is read, and if there is none the result is
	 * SUCCESS with an empty list. Any exception, such as an href lacking "('", turns the whole
	 * page into DATA_ERROR.
	 */
	protected ResponseMsg parse(Document doc) {

		ResponseMsg responseMsg = null;

		try{

			BusBasicRouteAndPosInfo basicInfo = new BusBasicRouteAndPosInfo();
			ArrayList<BusRouteAndPosInfo> list = new ArrayList<BusRouteAndPosInfo>();
			basicInfo.routeAndPosInfoList = list;
			
			Elements elems = doc.getElementsByClass("bus-list02");
			if(elems.size() > 0){
				Element elem = elems.get(0);
				// getElementsByAttribute also matches the element itself, so each link yields at
				// least its own href, and the inner loop keeps the last one.
				elems = elem.getElementsByAttribute("href");

				for(int i = 0 ; i < elems.size() ; i++){
					
					elem = elems.get(i);
					
					Elements cmdElems = elem.getElementsByAttribute("href");
					
					String command = "";
					
					for(int k = 0 ; k < cmdElems.size() ; k++){
						command = cmdElems.get(k).attr("href");
					}
					
					// href holds a script call whose comma-separated arguments describe the station
					if(command != null && command.length() > 0){
						
						// For href fn('101','x','7','2','y','Main St','127.1','37.2'), cmdContents
						// is ('101','x','7','2','y','Main St','127.1','37.2, because the end index
						// is excluded. After splitting and stripping, arsId is 101, stationNo 7,
						// section 2, stationNm Main St, gpsX 127.1 and gpsY 37.2.
						int startCmdIndex = command.indexOf("('");
						int endCmdIndex = command.indexOf("')");
						
						String cmdContents = command.subSequence(startCmdIndex, endCmdIndex).toString();
						
						String[] cmdSplit = cmdContents.split(",");
						
						// Links whose argument list has fewer than eight parts are skipped without
						// notice.
						if(cmdSplit.length >= 8){
							String stationId = cmdSplit[0];
							String mobileNo = cmdSplit[2];
							String mobileNoSi = cmdSplit[3];
							String stationName = cmdSplit[5];
							String gpsX = cmdSplit[6];
							String gpsY = cmdSplit[7];
							
							
							BusRouteAndPosInfo info = new BusRouteAndPosInfo();
							
							info.arsId = stationId.replace("'", "").replace("(", "").replace(")", "").trim();
							info.stationNo = mobileNo.replace("'", "").replace("(", "").replace(")", "").trim();
							info.stationNm = stationName.replace("'", "").trim();
							info.section = mobileNoSi.replace("'", "").replace("(", "").replace(")", "").trim();
							info.gpsX = gpsX.replace("'", "").replace("(", "").replace(")", "").trim();
							info.gpsY = gpsY.replace("'", "").replace("(", "").replace(")", "").trim();
							// The page does not supply these fields, so they get fixed values.
							// existYn starts at N and can only be raised to Y.
							info.region = 1;
							info.routeType = "8";
							info.sectSpdCol = "";
							info.transYn = "N";
							info.existYn = "N";
							
							// a bus marker of any colour means a bus is at this station
							if(elem.getElementsByClass("buspos_green").size() > 0){
								info.existYn = "Y";
							}
							
							if(elem.getElementsByClass("buspos_red").size() > 0){
								info.existYn = "Y";
							}
							
							if(elem.getElementsByClass("buspos_blue").size() > 0){
								info.existYn = "Y";
							}
							
							if(elem.getElementsByClass("buspos_yellow").size() > 0){
								info.existYn = "Y";
							}

							list.add(info);
						}
					}
				}
				
			}
						
			responseMsg = new ResponseMsg(ResponseCode.SUCCESS, "", basicInfo);						
		}catch (Exception e) {
			e.printStackTrace();
			responseMsg = new ResponseMsg(ResponseCode.DATA_ERROR, "", null);
		}
			
		return responseMsg;
	}
	
	/**
	 * Errors are printed and swallowed, which leaves the page-derived existYn flags unchanged.
	 * Each stationId is matched against arsId, the first href argument, and only the first match
	 * is set to Y. An item without stationId matches only an entry whose arsId is empty.
	 */
	protected void parse(InputStream is, List<BusRouteAndPosInfo> list){
		
		String contents = HttpUtils.toString(is);
		
		try{
						
			JSONObject jObject = new JSONObject(contents);
			JSONObject errorObject = jObject.getJSONObject("busLocationList");
			// resultCode is read as an int and compared as text with ResponseCode.SUCCESS_2. Any
			// other code leaves the list untouched.
			String errorCode = String.valueOf(errorObject.getInt("resultCode"));
			if(errorCode.equals(ResponseCode.SUCCESS_2)){
				JSONArray itemList = errorObject.getJSONArray("locationList");	
				for(int i = 0 ; i < itemList.length() ; i++){
					String stationId = "";
					JSONObject item = itemList.getJSONObject(i);
					if(item.has("stationId")){
						stationId = item.getString("stationId");
					}
					
					for(int k = 0 ; list != null && k < list.size() ; k++){
						if(list.get(k).arsId.equals(stationId)){
							list.get(k).existYn = "Y";
							break;
						}
					}
					
				}
				
			}
								
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
