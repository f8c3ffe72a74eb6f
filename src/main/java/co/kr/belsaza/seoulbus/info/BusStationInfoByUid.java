/*
 * Public-field holder that mixes station, route and arrival values; coordinates are doubles, term,
 * routeType and region are ints, and the rest are Strings starting as null.
 */
package co.kr.belsaza.seoulbus.info;

public class BusStationInfoByUid {
	public String busRouteId;
	public String rtNm;
	public String stId;
	public String stNm;
	public double posX;
	public double posY;
	public String stationTp;
	public double gpsX;
	public double gpsY;
	public String stationNm1;
	public String busType1;
	public String firstTm;
	public String lastTm;
	public String staOrd;
	public String vehId1;
	public String traTime1;
	public String traSpd1;
	public String isLast1;
	public String sectOrd1;
	public String sectNm;
	public String busType2;
	public int term;
	public int routeType;
	public String traTime2;
	public String traSpd2;
	public String isLast2;
	public String sectOrd2;
	public String isArrive1;
	public String isArrive2;
	/**
	 * plainNo1 and stationNm1 have no counterpart ending in 2, unlike busType, traTime, vehId and
	 * the other pairs.
	 */
	public String plainNo1;
	public String arsId;
	public String vehId2;
	public String adirection;
	public String arrmsg1;
	public String arrmsg2;
	public int region;
}
