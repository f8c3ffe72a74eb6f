/*
 * Plain holder with only public String fields and no methods, so every field starts as null and
 * any number it holds is kept as text for callers to convert. Most fields come in pairs ending in
 * 1 and 2 that hold the same item for two separate entries, while unsuffixed fields such as arsId,
 * busRouteId, stId and rtNm hold one value per object.
 */
package co.kr.belsaza.seoulbus.info;

public class ArriveInfoByRoute {
	public String arrmsg1;
	public String arrmsg2;

	public String arsId;
	
	public String avgCf1;
	public String avgCf2;
	public String brdrde_Num1;
	public String brdrde_Num2;
	public String brerde_Div1;
	public String brerde_Div2;
	
	public String busRouteId;
	public String busType1;
	public String busType2;
	public String dir;
	public String expCf1;
	public String expCf2;
	public String exps1;
	public String exps2;
	public String firstTm;
	public String full1;
	public String full2;
	
	public String goal1;
	public String goal2;
	public String isArrive1;
	public String isArrive2;
	public String isLast1;
	public String isLast2;
	
	public String kalCf1;
	public String kalCf2;
	public String kals1;
	public String kals2;
	public String lastTm;
	/**
	 * mkTm, term, firstTm and lastTm have no 1 or 2 suffix, so each holds a single value shared by
	 * both entries.
	 */
	public String mkTm;
	public String namin2Sec1;
	public String namin2Sec2;
	public String neuCf1;
	public String neuCf2;
	public String neus1;
	public String neus2;
	public String nmain2Ord1;
	public String nmain2Ord2;
	public String nmain2Stnid1;
	public String nmain2Stnid2;
	public String nmain3Ord1;
	public String nmain3Ord2;
	public String nmain3Sec1;
	public String nmain3Sec2;
	public String nmain3Stnid1;
	public String nmain3Stnid2;
	public String nmainOrd1;
	public String nmainOrd2;
	public String nmainSec1;
	public String nmainSec2;
	public String nmainStnid1;
	public String nmainStnid2;
	
	public String nstnId1;
	public String nstnId2;
	public String nstnOrd1;
	public String nstnOrd2;
	public String nstnSec1;
	public String nstnSec2;
	public String nstnSpd1;
	public String nstnSpd2;
	
	public String plainNo1;
	public String plainNo2;
	/**
	 * repTm1 has no repTm2 counterpart, unlike the paired fields around it.
	 */
	public String repTm1;
	public String rerdie_Div1;
	public String rerdie_Div2;
	public String reride_Num1;
	public String reride_Num2;
	
	public String routeType;
	public String rtNm;
	
	public String sectOrd1;
	public String sectOrd2;
	public String stId;
	public String stNm;
	public String staOrd;
	public String stationNm1;
	public String stationNm2;
	
	public String term;
	public String traSpd1;
	public String traSpd2;
	public String traTime1;
	public String traTime2;
	
	public String vehId1;
	public String vehId2;
	
}
