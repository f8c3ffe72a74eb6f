/*
 * Station found by position, with coordinates as doubles and region as an int.
 */
package co.kr.belsaza.seoulbus.info;

public class BusStationInfoByPos {
	public String arsId;
	public String flag;
	public double gpsX;
	public double gpsY;
	public String mobileNoSi;
	public double posX;
	public double posY;
	public String stId;
	public String stNm;
	public int region;
	
	@Override
	public String toString() {
		// Prints the fields in its own order rather than declaration order; null Strings print as
		// "null".
		return "BusStationInfoByPos [region=" + region + ", stNm=" + stNm
				+ ", posX=" + posX + ", posY=" + posY + ", arsId=" + arsId
				+ ", gpsX=" + gpsX + ", gpsY=" + gpsY + ", stId=" + stId
				+ ", mobileNoSi=" + mobileNoSi + ", flag=" + flag + "]";
	}
	
}
