/*
 * Route-level text fields plus routeAndPosInfoList of BusRouteAndPosInfo entries, which stays null
 * until a caller assigns a list.
 */
package co.kr.belsaza.seoulbus.info;

import java.util.ArrayList;

public class BusBasicRouteAndPosInfo {
	public String busRouteId;
	public String busRouteNm;
	public String corpNm;
	public String edStationNm;
	public String firstBusTm;
	public String firstLowTm;
	public String lastBusTm;
	public String lastBusYn;
	public String lastLowTm;
	public String length;
	public String routeType;
	public String stStationNm;
	public String term;
	public ArrayList<BusRouteAndPosInfo> routeAndPosInfoList;
}
