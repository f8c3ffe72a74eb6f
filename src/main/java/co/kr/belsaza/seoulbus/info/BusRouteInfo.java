/*
 * Route description whose routeType, term, peekTerm and region are ints defaulting to 0; the other
 * fields are Strings defaulting to null.
 */
package co.kr.belsaza.seoulbus.info;

public class BusRouteInfo {
	public String busRouteId;
	public String rtNm;
	public int routeType;
	public String stStationNm;
	public String edStationNm;
	public String city;
	public int term;
	public int peekTerm;
	public String firstTm;
	public String lastTm;
	public String trunStationId;
	public int region;
}
