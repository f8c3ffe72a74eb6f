/*
 * Carries the outcome of a request as a code, a message and a value, and collects the JSON key
 * names the response parsers look up. Each request call builds one: the service or success code
 * with an ArrayList of BusStationInfoByUid, or NETWORK_ERROR or DATA_ERROR with an empty message
 * and a null value. GetStationByUidRequest reads its envelope, its list and each entry's fields
 * through these keys. GetStationByUidKyungkiRequest uses only the stationId and vehicle id keys
 * and writes its other key names inline.
 */
package co.kr.belsaza.seoulbus.protocol;

public class ResponseMsg {
    /**
     * Default used only by the no-argument constructor; the three-argument one overwrites it.
     */
    public String resultCode = ResponseCode.SUCCESS;
    public String resultMessage = "";
    /**
     * Typed as Object, so callers must cast; the station parsers store an
     * ArrayList<BusStationInfoByUid> here, or leave it null on failure.
     */
    public Object resultValue;


    /**
     * These four keys describe the reply envelope: an error object holding errorCode and
     * errorMessage, with resultList beside it at the top level.
     */
    public static final String RESULT_ERROR_KEY = "error";
    public static final String RESULT_LIST_KEY = "resultList";
    public static final String RESULT_ERROR_CODE_KEY = "errorCode";
    public static final String RESULT_ERROR_MESSAGE_KEY = "errorMessage";
    /**
     * The keys from here through vehId2 are per-entry names. GetStationByUidRequest.parse reads
     * all of them except plainNo2, stationId and stationNm2.
     */
    public static final String RESULT_ADIRECTION_KEY = "adirection";
    public static final String RESULT_ARRMSG1_KEY = "arrmsg1";
    public static final String RESULT_ARRMSG2_KEY = "arrmsg2";
    public static final String RESULT_ARS_ID_KEY = "arsId";
    public static final String RESULT_BUS_ROUTE_ID_KEY = "busRouteId";
    public static final String RESULT_BUS_TYPE1_KEY = "busType1";
    public static final String RESULT_BUS_TYPE2_KEY = "busType2";
    public static final String RESULT_FIRST_TM_KEY = "firstTm";
    public static final String RESULT_GPSX_KEY = "gpsX";
    public static final String RESULT_GPSY_KEY = "gpsY";
    public static final String RESULT_IS_ARRIVE1_KEY = "isArrive1";
    public static final String RESULT_IS_ARRIVE2_KEY = "isArrive2";
    public static final String RESULT_IS_LAST1_KEY = "isLast1";
    public static final String RESULT_IS_LAST2_KEY = "isLast2";
    public static final String RESULT_LAST_TM_KEY = "lastTm";
    public static final String RESULT_PLAIN_NO1_KEY = "plainNo1";
    public static final String RESULT_PLAIN_NO2_KEY = "plainNo2";
    public static final String RESULT_POSX_KEY = "posX";
    public static final String RESULT_POSY_KEY = "posY";
    public static final String RESULT_ROUTE_TYPE_KEY = "routeType";
    public static final String RESULT_RT_NM_KEY = "rtNm";
    public static final String RESULT_SECT_NM_KEY = "sectNm";
    public static final String RESULT_SECT_ORD1_KEY = "sectOrd1";
    public static final String RESULT_SECT_ORD2_KEY = "sectOrd2";
    public static final String RESULT_ST_ID_KEY = "stId";
    public static final String RESULT_ST_NM_KEY = "stNm";
    public static final String RESULT_STA_ORD_KEY = "staOrd";
    /**
     * GetStationByUidKyungkiRequest reads station ids under this key, while the other parser uses
     * stId.
     */
    public static final String RESULT_STATION_ID_KEY = "stationId";
    public static final String RESULT_STATION_NM1_KEY = "stationNm1";
    public static final String RESULT_STATION_NM2_KEY = "stationNm2";
    public static final String RESULT_STATION_TP_KEY = "stationTp";
    public static final String RESULT_TERM_KEY = "term";
    public static final String RESULT_TRA_SPD1_KEY = "traSpd1";
    public static final String RESULT_TRA_SPD2_KEY = "traSpd2";
    public static final String RESULT_TRA_TIME1_KEY = "traTime1";
    public static final String RESULT_TRA_TIME2_KEY = "traTime2";
    /**
     * The two vehicle id keys are the only ones both parsers share.
     */
    public static final String RESULT_VEH_ID1_KEY = "vehId1";
    public static final String RESULT_VEH_ID2_KEY = "vehId2";
    /**
     * Neither station parser in this package reads the keys from here to the end; they are names
     * only.
     */
    public static final String RESULT_BRERDE_DIV1_KEY = "brerde_Div1";
    public static final String RESULT_BRERDE_DIV2_KEY = "brerde_Div2";
    public static final String RESULT_BRDRDE_NUM1_KEY = "brdrde_Num1";
    public static final String RESULT_BRDRDE_NUM2_KEY = "brdrde_Num2";
    public static final String RESULT_RERDIE_DIV1_KEY = "rerdie_Div1";
    public static final String RESULT_RERDIE_DIV2_KEY = "rerdie_Div2";
    public static final String RESULT_RERIDE_NUM1_KEY = "reride_Num1";
    public static final String RESULT_RERIDE_NUM2_KEY = "reride_Num2";
    public static final String RESULT_AVGCF1_KEY = "avgCf1";
    public static final String RESULT_AVGCF2_KEY = "avgCf2";
    public static final String RESULT_KALCF1_KEY = "kalCf1";
    public static final String RESULT_KALCF2_KEY = "kalCf2";
    public static final String RESULT_NEUCF1_KEY = "neuCf1";
    public static final String RESULT_NEUCF2_KEY = "neuCf2";
    public static final String RESULT_EXPCF1_KEY = "expCf1";
    public static final String RESULT_EXPCF2_KEY = "expCf2";
    /**
     * Same text as RESULT_TRA_TIME2_KEY, so either constant selects the same JSON field.
     * RESULT_TRASPD1_KEY, RESULT_TRASPD2_KEY and RESULT_TRATIME1_KEY likewise repeat traSpd1,
     * traSpd2 and traTime1.
     */
    public static final String RESULT_TRATIME2_KEY = "traTime2";
    public static final String RESULT_BUS_TYPE_KEY = "busType";
    public static final String RESULT_DIR_KEY = "dir";
    public static final String RESULT_DIRECTION_KEY = "direction";
    public static final String RESULT_EXIST_YN_KEY = "existYn";
    public static final String RESULT_TRANS_ID_KEY = "trnstnid";
    public static final String RESULT_TRANS_YN_KEY = "transYn";
    /**
     * Not final, so unlike its neighbours it is not a compile-time constant and any code can
     * reassign it; the same holds for the other non-final keys further down.
     */
    public static String RESULT_LAST_BUS_YN_KEY = "lastBusYn";
    public static final String RESULT_BASIC_INFO_KEY = "basicInfoList";
    public static final String RESULT_DIST_KEY = "dist";
    public static final String RESULT_SECTION_KEY = "section";
    public static final String RESULT_SEQ_KEY = "seq";
    public static final String RESULT_STATION_KEY = "station";
    public static final String RESULT_STATION_NM_KEY = "stationNm";
    public static final String RESULT_MK_TM_KEY = "mkTm";
    public static final String RESULT_FULL_SECT_DIST_KEY = "fullSectDist";
    public static final String RESULT_SECT_SPD_KEY = "sectSpd";
    public static final String RESULT_SECT_SPD_COL_KEY = "sectSpdCol";
    public static final String RESULT_KALS1_KEY = "kals1";
    public static final String RESULT_NEUS1_KEY = "neus1";
    public static final String RESULT_NSTN_SPD1_KEY = "nstnSpd1";
    public static final String RESULT_EXPS1_KEY = "exps1";
    public static final String RESULT_NSTN_ORD1_KEY = "nstnOrd1";
    public static final String RESULT_NSTN_SEC1_KEY = "nstnSec1";
    public static final String RESULT_NSTN_SEC2_KEY = "nstnSec2";
    public static final String RESULT_NSTNID1_KEY = "nstnId1";
    public static final String RESULT_KALS2_KEY = "kals2";
    public static final String RESULT_NEUS2_KEY = "neus2";
    public static final String RESULT_NSTN_SPD2_KEY = "nstnSpd2";
    public static final String RESULT_EXPS2_KEY = "exps2";
    public static final String RESULT_NMAIN_SEC1_KEY = "nmainSec1";
    public static final String RESULT_GOAL1_KEY = "goal1";
    public static final String RESULT_FULL1_KEY = "full1";
    public static final String RESULT_NMAIN2_STNID2_KEY = "nmain2Stnid2";
    public static final String RESULT_NMAIN_SEC2_KEY = "nmainSec2";
    public static final String RESULT_NMAIN_ORD2_KEY = "nmainOrd2";
    public static final String RESULT_NSTN_ORD2_KEY = "nstnOrd2";
    public static final String RESULT_NMAIN_STNID1_KEY = "nmainStnid1";
    public static final String RESULT_NMAIN_STNID2_KEY = "nmainStnid2";
    public static final String RESULT_NMAIN2_ORD1_KEY = "nmain2Ord1";
    public static final String RESULT_TRASPD1_KEY = "traSpd1";
    public static final String RESULT_NSTNID2_KEY = "nstnId2";
    public static final String RESULT_NMAIN2_ORD2_KEY = "nmain2Ord2";
    public static final String RESULT_NMAIN3_ORD1_KEY = "nmain3Ord1";
    public static final String RESULT_NMAIN3_SEC1_KEY = "nmain3Sec1";
    public static final String RESULT_NMAIN2_SEC1_KEY = "nmain2Sec1";
    public static final String RESULT_FULL2_KEY = "full2";
    public static final String RESULT_GOAL2_KEY = "goal2";
    public static final String RESULT_NMAIN2_SEC2_KEY = "nmain2Sec2";
    public static final String RESULT_NMAIN2_STNID1_KEY = "nmain2Stnid1";
    public static final String RESULT_TRASPD2_KEY = "traSpd2";
    public static final String RESULT_NMAIN3_SEC2_KEY = "nmain3Sec2";
    public static final String RESULT_NMAIN3_ORD2_KEY = "nmain3Ord2";
    public static final String RESULT_NMAIN3_STNID1_KEY = "nmain3Stnid1";
    public static final String RESULT_TRATIME1_KEY = "traTime1";
    public static final String RESULT_REPTM1_KEY = "repTm1";
    /**
     * Spelled namin2, distinct from nmain2Sec1 above, so a lookup with it matches only a field
     * spelled exactly that way.
     */
    public static final String RESULT_NAMIN2_SEC1_KEY = "namin2Sec1";
    public static final String RESULT_NMAIN_ORD1_KEY = "nmainOrd1";
    public static final String RESULT_NMAIN3_STNID2_KEY = "nmain3Stnid2";
    public static final String RESULT_NAMIN2_SEC2_KEY = "namin2Sec2";
    /**
     * From here on, final and non-final keys are mixed; only the final ones can serve as switch
     * case labels.
     */
    public static String RESULT_FIRST_LOW_TM_KEY = "firstLowTm";
    public static String RESULT_CORP_NM_KEY = "corpNm";
    public static final String RESULT_BUS_ROUTE_NM_KEY = "busRouteNm";
    public static String RESULT_LAST_BUS_TM_KEY = "lastBusTm";
    public static String RESULT_FIRST_BUS_TM_KEY = "firstBusTm";
    public static String RESULT_ED_STATION_NM_KEY = "edStationNm";
    public static String RESULT_LENGTH_KEY = "length";
    public static String RESULT_LAST_LOW_TM_KEY = "lastLowTm";
    public static String RESULT_ST_STATION_NM_KEY = "stStationNm";
    public static final String RESULT_STATION_NO_KEY = "stationNo";
    public static final String RESULT_BEGIN_TM_KEY = "beginTm";

    public ResponseMsg(){
    }

    /**
     * Stores the arguments as given, with no null checks; the request classes pass "" as the
     * message when they build a failure code themselves.
     */
    public ResponseMsg(String resultCode, String resultMessage, Object resultValue){
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.resultValue = resultValue;
    }


}
