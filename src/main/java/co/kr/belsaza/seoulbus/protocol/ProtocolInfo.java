/*
 * Holds the string constants for reaching the two bus information services: host names, endpoint
 * paths and query parameter names.
 */
package co.kr.belsaza.seoulbus.protocol;

public class ProtocolInfo {

	/**
	 * Hosts and paths are kept as separate constants; neither host ends with a slash, and every
	 * path starts with one.
	 */
	public class UrlInfo {
		public static final String HOST = "http://m.seoul.go.kr";
		public static final String KYUNGKI_HOST = "http://m.gbis.go.kr";
		public static final String GET_STATION_BY_POS = "/mobile/traffic/getStationByPos.do";
		public static final String GET_ARRIVE_INFO_BY_ROUTE = "/mobile/traffic/GetArrInfoByRoute.do";
		public static final String GET_BUS_ROUTE_LIST_BY_SEARCH = "/mobile/traffic/GetBusRouteList.do";
		public static final String GET_ROUTE_AND_POS = "/mobile/traffic/GetRouteInfoAndPos.do";
		public static final String GET_STATION_BY_UID = "/mobile/traffic/GetStationByUid.do";

	}
	
	public class ParamKey {
		/**
		 * Note the axes: latitude is sent under tmY and longitude under tmX.
		 */
		public static final String LAT="tmY";
		public static final String LON="tmX";
		public static final String RADIUS="radius";
		public static final String BUS_ROUTE_ID="busRouteId";
		public static final String BUS_ORD="ord";
		public static final String BUS_ST_ID="stId";
		public static final String ARS_ID="arsId";
		public static final String STR_SRCH="strSrch";
	}

}
