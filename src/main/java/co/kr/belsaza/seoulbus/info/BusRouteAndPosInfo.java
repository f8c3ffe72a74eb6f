/*
 * Serializable holder for one entry of a route position list, with almost every field kept as
 * text.
 */
package co.kr.belsaza.seoulbus.info;

import java.io.Serializable;

public class BusRouteAndPosInfo implements Serializable {
	/**
	 * A fixed serialVersionUID lets stored or passed instances still deserialize after fields are
	 * added or removed.
	 */
	private static final long serialVersionUID = 3597131403515524974L;
	public int region;
	public String arsId;
	public String beginTm;
	public String busRouteId;
	public String busRouteNm;
	public String busType;
	public String direction;
	public String existYn;
	public String fullSectDist;
	public String gpsX;
	public String gpsY;
	public String lastTm;
	public String routeType;
	public String sectSpd;
	public String sectSpdCol;
	public String section;
	public String seq;
	public String station;
	public String stationNm;
	public String stationNo;
	public String transYn;
	public String trnstnid;
}
