/*
 * Calls each request class of the protocol package as the screens do: set the URL and any
 * parameters, call request(), and read the ResponseMsg, whose resultValue is cast to the type each
 * request builds. One BusServer is started for the whole class. Besides good answers, the tests
 * hand parse() in-memory bodies to check the codes for a server error, a malformed or cut-off body
 * and a reply with no results. One test stops the server to see the network error codes, starting
 * it again afterwards.
 */
package co.kr.belsaza.seoulbus.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.kr.belsaza.seoulbus.info.ArriveInfoByRoute;
import co.kr.belsaza.seoulbus.info.BusBasicRouteAndPosInfo;
import co.kr.belsaza.seoulbus.info.BusRouteAndPosInfo;
import co.kr.belsaza.seoulbus.info.BusRouteListInfo;
import co.kr.belsaza.seoulbus.info.BusStationInfoByUid;
import co.kr.belsaza.seoulbus.info.PlaceInfo;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.BusServer;

/**
 * The request classes called as the screens call them, against the stand-in server (plain JVM:
 * they use only httpclient, Jsoup and org.json).
 */
public class RequestTest {
    /**
     * Base of the Seoul request URLs; each test appends the endpoint, and the station helper also
     * appends the query.
     */
    private static final String SEOUL = "http://m.seoul.go.kr/mobile/traffic/";

    @BeforeClass
    public static void server() throws Exception {
        BusServer.start();
    }

    /**
     * The Seoul station request takes its arsId in the query string of the URL; request() runs on
     * the calling thread and returns the parsed reply.
     */
    private static ResponseMsg seoulStation(String arsId) {
        GetStationByUidRequest request = new GetStationByUidRequest();
        request.setUrl(SEOUL + "GetStationByUid.do?arsId=" + arsId);
        return request.request();
    }

    @Test
    public void seoulStationArrivals() {
        ResponseMsg msg = seoulStation("02135");
        // "0000" is the code of a good answer in these tests.
        assertEquals("0000", msg.resultCode);
        ArrayList<BusStationInfoByUid> list = (ArrayList<BusStationInfoByUid>) msg.resultValue;
        assertEquals(3, list.size());
        BusStationInfoByUid route470 = list.get(0);
        assertEquals("470", route470.rtNm);
        assertEquals(3, route470.routeType);
        assertEquals("시청앞.덕수궁", route470.stNm);
        assertEquals("4분후[2번째 전]", route470.arrmsg1);
        assertEquals("10분후[5번째 전]", route470.arrmsg2);
        // route 02 has no bus on the way
        assertEquals("출발 대기중", list.get(2).arrmsg1);
        // Seoul results carry region 0; the Gyeonggi request below marks its results with 1.
        assertEquals(0, list.get(2).region);
    }

    @Test
    public void kyungkiStationArrivals() {
        GetStationByUidKyungkiRequest request = new GetStationByUidKyungkiRequest();
        // Unlike the Seoul request, the Gyeonggi one gets its whole query, stationId and
        // osInfoType, in the URL.
        request.setUrl("http://m.gbis.go.kr/search/getBusStationArrival.do?stationId=113000423&osInfoType=M");
        ResponseMsg msg = request.request();
        ArrayList<BusStationInfoByUid> list = (ArrayList<BusStationInfoByUid>) msg.resultValue;
        assertEquals(1, list.size());
        assertEquals("9700", list.get(0).rtNm);
        assertEquals("234000026", list.get(0).busRouteId);
        assertEquals("2분후(1번째 전)", list.get(0).arrmsg1);
        assertEquals("6분후(3번째 전)", list.get(0).arrmsg2);
        assertEquals(1, list.get(0).region);
    }

    @Test
    public void seoulRouteStopsWithBuses() {
        GetRouteAndPosRequest request = new GetRouteAndPosRequest(null);
        // The route request takes the route id through setParam and a URL without a query, unlike
        // the station helper.
        request.setParam("100100073");
        request.setUrl(SEOUL + "GetRouteInfoAndPos.do");
        ResponseMsg msg = request.request();
        BusBasicRouteAndPosInfo info = (BusBasicRouteAndPosInfo) msg.resultValue;
        assertEquals("470", info.busRouteNm);
        // Only characters 8 to 11 of firstBusTm are checked, the part that reads 0430 here.
        assertEquals("0430", info.firstBusTm.substring(8, 12));
        assertEquals(6, info.routeAndPosInfoList.size());
        // Stop 3 is read for existYn and transYn both set to Y, and stop 1 for an existYn of N.
        BusRouteAndPosInfo turn = info.routeAndPosInfoList.get(3);
        assertEquals("경복궁", turn.stationNm);
        assertEquals("01120", turn.stationNo);
        assertEquals("Y", turn.existYn);
        assertEquals("Y", turn.transYn);
        assertEquals("N", info.routeAndPosInfoList.get(1).existYn);
    }

    @Test
    public void kyungkiRoutePageWithBuses() {
        GetRouteAndPosKyungkiRequest request = new GetRouteAndPosKyungkiRequest();
        // The Gyeonggi route request needs the route id both through setRouteId and in the page
        // URL.
        request.setRouteId("234000026");
        request.setUrl("http://m.gbis.go.kr/jsp/routeInfo.jsp?routeId=234000026");
        ResponseMsg msg = request.request();
        assertEquals("0000", msg.resultCode);
        ArrayList<BusRouteAndPosInfo> stops = ((BusBasicRouteAndPosInfo) msg.resultValue).routeAndPosInfoList;
        assertEquals(5, stops.size());
        assertEquals("113000421", stops.get(1).arsId);
        assertEquals("01421", stops.get(1).stationNo);
        assertEquals("서울역사박물관.경희궁", stops.get(1).stationNm);
        assertEquals("서울 종로구", stops.get(1).section);
        // Coordinates stay strings as parsed, so gpsY compares as text.
        assertEquals("37.5697", stops.get(1).gpsY);
        assertEquals("Y", stops.get(0).existYn);
        assertEquals("N", stops.get(1).existYn);
        assertEquals("Y", stops.get(2).existYn);
    }

    @Test
    public void arrivalByRoute() {
        GetArriveInfoByRouteRequest request = new GetArriveInfoByRouteRequest(null);
        // Three string parameters are set before the URL; the reply is a list, and only its first
        // entry is checked.
        request.setParam("101000135", "100100332", "4");
        request.setUrl(SEOUL + "GetArrInfoByRoute.do");
        ResponseMsg msg = request.request();
        ArriveInfoByRoute info = ((ArrayList<ArriveInfoByRoute>) msg.resultValue).get(0);
        assertEquals("4분후[2번째 전]", info.arrmsg1);
        assertEquals("도착 예정 버스가 없습니다", info.arrmsg2);
    }

    @Test
    public void routeSearchByName() {
        GetBusRouteListRequest request = new GetBusRouteListRequest(null);
        request.setParam("70");
        // The route search URL is built from ProtocolInfo constants, not from the SEOUL base.
        request.setUrl(ProtocolInfo.UrlInfo.HOST + ProtocolInfo.UrlInfo.GET_BUS_ROUTE_LIST_BY_SEARCH);
        ResponseMsg msg = request.request();
        ArrayList<BusRouteListInfo> list = (ArrayList<BusRouteListInfo>) msg.resultValue;
        // 470 and 7022; the Gyeonggi 9700 is not a Seoul route
        assertEquals(2, list.size());
        assertEquals("470", list.get(0).busRouteNm);
        assertEquals("7022", list.get(1).busRouteNm);
        assertEquals("0500", list.get(1).firstBusTm.substring(8, 12));
    }

    @Test
    public void placeSearchPages() {
        GetNearbySearchRequest request = new GetNearbySearchRequest(null);
        // An empty page token asks for the first page; the radius is 50000.
        request.setParam("서울", new LatLng(37.5704, 126.9786), 50000, "");
        ArrayList<PlaceInfo> first = (ArrayList<PlaceInfo>) request.request().resultValue;
        assertEquals(3, first.size());
        // The next-page token is read from the last place of the page, index 2 of 3.
        String token = first.get(2).getNextPageToken();
        assertTrue(token.length() > 0);

        // The same request object is reused with the token; on the last page the token comes back
        // empty.
        request.setParam("서울", new LatLng(37.5704, 126.9786), 50000, token);
        ArrayList<PlaceInfo> second = (ArrayList<PlaceInfo>) request.request().resultValue;
        assertEquals(2, second.size());
        assertEquals("서울역", second.get(1).getName());
        assertEquals("", second.get(1).getNextPageToken());
    }

    @Test
    public void serverCodesAndParseFailures() throws Exception {
        // an unknown id: the server's code and message, with an empty list
        ResponseMsg unknown = seoulStation("99999");
        assertEquals("0004", unknown.resultCode);
        assertEquals("결과가 없습니다.", unknown.resultMessage);
        assertEquals(0, ((ArrayList<?>) unknown.resultValue).size());

        GetRouteAndPosRequest route = new GetRouteAndPosRequest(null);
        route.setParam("1");
        route.setUrl(SEOUL + "GetRouteInfoAndPos.do");
        // An unknown route id gives the same "0004" code as an unknown station.
        assertEquals("0004", route.request().resultCode);

        // a body that is not the expected JSON
        assertEquals(ResponseCode.DATA_ERROR, new GetStationByUidRequest().parse(body("<html>")).resultCode);
        // A Gyeonggi body without the expected fields leaves resultValue null rather than an empty
        // list.
        assertNull(new GetStationByUidKyungkiRequest().parse(body("{}")).resultValue);
        // An error object with no errorCode in it gives "9999".
        assertEquals("9999", route.parse(body("{\"error\":{}}")).resultCode);
        // a body cut off after a whole line is no answer
        InputStream cut = new SequenceInputStream(body("{\"error\":{\"errorCode\":\"0000\",\"errorMessage\":\"\"},\"resultList\":[]}\n"),
                new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                });
        assertEquals(ResponseCode.DATA_ERROR, new GetStationByUidRequest().parse(cut).resultCode);
        // a reply with no results is an empty success
        ResponseMsg noPlaces = new GetNearbySearchRequest(null).parse(body("{\"status\":\"ZERO_RESULTS\"}"));
        assertEquals("0000", noPlaces.resultCode);
        assertEquals(0, ((ArrayList<?>) noPlaces.resultValue).size());
    }

    @Test
    public void networkErrorWhenNothingAnswers() throws Exception {
        // With the server stopped the requests cannot connect: the Seoul request reports
        // NETWORK_ERROR and the Gyeonggi page request "9998".
        BusServer.stop();
        try {
            assertEquals(ResponseCode.NETWORK_ERROR, seoulStation("02135").resultCode);
            GetRouteAndPosKyungkiRequest page = new GetRouteAndPosKyungkiRequest();
            page.setRouteId("234000026");
            page.setUrl("http://m.gbis.go.kr/jsp/routeInfo.jsp?routeId=234000026");
            assertEquals("9998", page.request().resultCode);
        } finally {
            // @BeforeClass starts the server only once, so it is started again here for any test
            // JUnit runs after this one.
            BusServer.start();
        }
    }

    private static InputStream body(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
