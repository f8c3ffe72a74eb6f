/*
 * One row of a route list, all text except isHeader.
 */
package co.kr.belsaza.seoulbus.info;

public class BusRouteListInfo {
	public String busRouteId;
	public String busRouteNm;
	public String corpNm;
	public String edStationNm;
	public String firstBusTm;
	public String firstLowTm;
	/**
	 * isHeader is the only boolean here and starts false.
	 */
	public boolean isHeader;
	public String lastBusTm;
	public String lastBusYn;
	public String lastLowTm;
	public String length;
	public String routeType;
	public String stStationNm;
	public String term;
}
