// Data model of the stand-in server (see BusServer), which stands in for services that can't be
// reached here: the stops of the app's own station table (src/main/res/raw/station_list.sql), bus
// routes with their ordered stops and the stops their buses are at now, and a few places. Every
// answer is computed from it; an unknown id gets an error code and message.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Positions and times come from fixed data, unlike the live services. Buses sit at the stops
 * listed for each route and never move between calls, and a wait is always two minutes for each
 * stop in between. Answers therefore repeat from call to call, except for the date put in front of
 * route times.
 */
final class BusModel {
    private static final String STATIONS = "src/main/res/raw/station_list.sql";
    /** Minutes a bus takes from one stop to the next. */
    private static final int MINUTES_PER_STOP = 2;
    private static final int PLACES_PER_PAGE = 3;

    private static final class Stop {
        final String id, no, name, section, x, y;

        Stop(String id, String no, String name, String section, String x, String y) {
            this.id = id;
            this.no = no;
            this.name = name;
            this.section = section;
            this.x = x;
            this.y = y;
        }
    }

    private static final class Route {
        final String id, name, first, last;
        final int type, term, turn;
        final boolean kyungki;
        final int[] buses;
        final List<Stop> stops;

        Route(String id, String name, int type, String first, String last, int term, int turn, int[] buses,
                List<Stop> stops) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.first = first;
            this.last = last;
            this.term = term;
            this.turn = turn;
            this.buses = buses;
            this.stops = stops;
            // only Gyeonggi stops carry the city they are in
            this.kyungki = stops.get(0).section.length() > 0;
        }
    }

    private static final class Place {
        final String name, vicinity;
        final double lat, lng;

        Place(String name, String vicinity, double lat, double lng) {
            this.name = name;
            this.vicinity = vicinity;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** Seoul stops by ARS id, Gyeonggi stops by station id. */
    private final Map<String, Stop> seoulStops = new HashMap<String, Stop>();
    private final Map<String, Stop> kyungkiStops = new HashMap<String, Stop>();
    private final List<Route> routes = new ArrayList<Route>();
    private final List<Place> places = new ArrayList<Place>();

    BusModel() {
        readStations();
        // id, name, type, first and last bus, interval, turnaround stop, stops the buses are at, stops
        routes.add(new Route("100100073", "470", 3, "04:30", "23:00", 6, 3, new int[] { 0, 3 },
                stops(seoulStops, "01110", "01125", "01127", "01120", "01142", "02135")));
        routes.add(new Route("100100332", "7022", 4, "05:00", "23:30", 10, 3, new int[] { 1 },
                stops(seoulStops, "01120", "01127", "01125", "02135", "02131", "01142")));
        routes.add(new Route("100900002", "02", 5, "06:00", "22:00", 12, 2, new int[] {},
                stops(seoulStops, "02135", "02142", "01157", "01142", "02131")));
        routes.add(new Route("234000026", "9700", 11, "05:30", "23:00", 15, 3, new int[] { 0, 2 },
                stops(kyungkiStops, "113000425", "113000421", "113000424", "113000423", "113000422")));

        places.add(new Place("서울특별시청", "중구 세종대로 110", 37.5663, 126.9779));
        places.add(new Place("서울광장", "중구 태평로1가 31", 37.5657, 126.9780));
        places.add(new Place("서울도서관", "중구 세종대로 110", 37.5662, 126.9769));
        places.add(new Place("서울역사박물관", "종로구 새문안로 55", 37.5704, 126.9703));
        places.add(new Place("서울역", "중구 한강대로 405", 37.5547, 126.9707));
        places.add(new Place("덕수궁", "중구 세종대로 99", 37.5658, 126.9751));
        places.add(new Place("경복궁", "종로구 사직로 161", 37.5796, 126.9770));
        places.add(new Place("광화문광장", "종로구 세종대로 172", 37.5725, 126.9769));
        places.add(new Place("부산역", "부산 동구 중앙대로 206", 35.1151, 129.0422));
    }

    private void readStations() {
        Pattern insert = Pattern.compile("INSERT INTO (\\w+) \\(([^)]*)\\) VALUES \\((.*)\\);");
        Pattern value = Pattern.compile("'([^']*)'|([^,\\s]+)");
        try {
            for (String line : Files.readAllLines(Paths.get(STATIONS), StandardCharsets.UTF_8)) {
                Matcher m = insert.matcher(line);
                if (!m.matches()) {
                    continue;
                }
                String[] names = m.group(2).split(",\\s*");
                Map<String, String> row = new HashMap<String, String>();
                Matcher v = value.matcher(m.group(3));
                for (int i = 0; v.find(); i++) {
                    row.put(names[i], v.group(1) != null ? v.group(1) : v.group(2));
                }
                if (m.group(1).equals("seoul_station")) {
                    seoulStops.put(row.get("arsId"), new Stop(row.get("stId"), row.get("arsId"), row.get("stNm"), "",
                            row.get("gpsX"), row.get("gpsY")));
                } else {
                    kyungkiStops.put(row.get("STATION_ID"), new Stop(row.get("STATION_ID"), row.get("MOBILE_NO"),
                            row.get("STATION_NM"), row.get("MOBILE_NO_SI"), row.get("WGS_X"), row.get("WGS_Y")));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Stop> stops(Map<String, Stop> all, String... ids) {
        List<Stop> list = new ArrayList<Stop>();
        for (String id : ids) {
            list.add(all.get(id));
        }
        return list;
    }

    // ---- Seoul (http://m.seoul.go.kr/mobile/traffic/...)

    String stationByUid(String arsId) {
        Stop stop = arsId == null ? null : seoulStops.get(arsId);
        if (stop == null) {
            return seoulError();
        }
        List<Object> list = new ArrayList<Object>();
        for (Route r : routes) {
            if (r.stops.contains(stop)) {
                list.add(seoulArrival(r, r.stops.indexOf(stop)));
            }
        }
        return seoulResult(list);
    }

    String arriveInfoByRoute(String stId, String busRouteId, String ord) {
        Route r = route(busRouteId, false);
        int s = ord == null || !ord.matches("\\d+") ? -1 : Integer.parseInt(ord) - 1;
        if (r == null || s < 0 || s >= r.stops.size() || !r.stops.get(s).id.equals(stId)) {
            return seoulError();
        }
        return seoulResult(Arrays.<Object>asList(seoulArrival(r, s)));
    }

    String routeInfoAndPos(String busRouteId) {
        Route r = route(busRouteId, false);
        if (r == null) {
            return seoulError();
        }
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < r.stops.size(); i++) {
            Stop stop = r.stops.get(i);
            long meters = i == 0 ? 0 : Math.round(distance(r.stops.get(i - 1), stop));
            // The section speed is derived from distance, not measured: it is the distance from
            // the previous stop covered in the fixed two minutes. For example, 800 m gives
            // round(800*60/1000/2) = 24 km/h, coloured SpeedGreen. The first stop gets 0 and no
            // colour.
            long speed = Math.round(meters * 60.0 / 1000 / MINUTES_PER_STOP);
            list.add(obj("busRouteId", r.id, "busRouteNm", r.name, "routeType", String.valueOf(r.type),
                    "seq", String.valueOf(i + 1), "station", stop.id, "stationNo", stop.no, "arsId", stop.no,
                    "stationNm", stop.name, "gpsX", stop.x, "gpsY", stop.y, "beginTm", r.first, "lastTm", r.last,
                    "direction", direction(r, i), "existYn", busAt(r, i) ? "Y" : "N",
                    "fullSectDist", String.valueOf(meters), "sectSpd", String.valueOf(speed),
                    "sectSpdCol", i == 0 ? "" : speed >= 20 ? "SpeedGreen" : speed >= 12 ? "SpeedYellow" : "SpeedRed",
                    "transYn", i == r.turn ? "Y" : "N", "trnstnid", r.stops.get(r.turn).id));
        }
        Map<String, Object> answer = seoulAnswer("0000", "정상적으로 처리되었습니다.", list);
        answer.put("basicInfoList", Arrays.<Object>asList(basicInfo(r)));
        return json(answer);
    }

    String busRouteList(String strSrch) {
        List<Object> list = new ArrayList<Object>();
        for (Route r : routes) {
            if (!r.kyungki && r.name.contains(strSrch == null ? "" : strSrch)) {
                Map<String, Object> info = basicInfo(r);
                info.put("firstTm", info.get("firstBusTm"));
                list.add(info);
            }
        }
        return seoulResult(list);
    }

    private Map<String, Object> basicInfo(Route r) {
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        return obj("busRouteId", r.id, "busRouteNm", r.name, "routeType", String.valueOf(r.type),
                "stStationNm", r.stops.get(0).name, "edStationNm", r.stops.get(r.turn).name,
                "firstBusTm", today + r.first.replace(":", "") + "00", "lastBusTm", today + r.last.replace(":", "") + "00",
                "term", String.valueOf(r.term), "corpNm", "서울버스");
    }

    /** Arrival of the two nearest buses before stop s of route r, in the Seoul service's fields. */
    private Map<String, Object> seoulArrival(Route r, int s) {
        Stop stop = r.stops.get(s);
        Map<String, Object> item = obj("busRouteId", r.id, "rtNm", r.name, "routeType", String.valueOf(r.type),
                "term", String.valueOf(r.term), "firstTm", r.first, "lastTm", r.last, "stId", stop.id,
                "stNm", stop.name, "arsId", stop.no, "staOrd", String.valueOf(s + 1), "gpsX", stop.x, "gpsY", stop.y,
                "adirection", direction(r, s), "sectNm", (s == 0 ? "" : r.stops.get(s - 1).name + "~") + stop.name);
        List<Integer> buses = busesBefore(r, s);
        for (int k = 1; k <= 2; k++) {
            if (buses.size() < k) {
                item.put("arrmsg" + k, k == 1 ? "출발 대기중" : "도착 예정 버스가 없습니다");
                continue;
            }
            int b = buses.get(k - 1);
            // Waits are counted, not predicted. A bus at index 0, seen from stop index 3, gives
            // 6분후[3번째 전] and a traTime of 360 seconds. With fewer than two buses ahead, the fixed
            // messages set above fill the missing slots.
            item.put("arrmsg" + k, MINUTES_PER_STOP * (s - b) + "분후[" + (s - b) + "번째 전]");
            item.put("traTime" + k, String.valueOf(MINUTES_PER_STOP * (s - b) * 60));
            item.put("sectOrd" + k, String.valueOf(b + 1));
            item.put("stationNm" + k, r.stops.get(b).name);
            item.put("vehId" + k, r.id + b);
            item.put("plainNo" + k, plate(r, b));
            item.put("isArrive" + k, "0");
        }
        return item;
    }

    private static Map<String, Object> seoulAnswer(String code, String message, List<Object> list) {
        return obj("error", obj("errorCode", code, "errorMessage", message), "resultList", list);
    }

    private static String seoulResult(List<Object> list) {
        return json(seoulAnswer("0000", "정상적으로 처리되었습니다.", list));
    }

    private static String seoulError() {
        return json(seoulAnswer("0004", "결과가 없습니다.", new ArrayList<Object>()));
    }

    // ---- Gyeonggi (http://m.gbis.go.kr/...)

    String kyungkiStationArrival(String stationId) {
        Stop stop = stationId == null ? null : kyungkiStops.get(stationId);
        List<Object> list = new ArrayList<Object>();
        for (Route r : routes) {
            int s = r.stops.indexOf(stop);
            List<Integer> buses = busesBefore(r, s);
            if (buses.isEmpty()) {
                continue;
            }
            Map<String, Object> item = obj("routeId", r.id, "routeName", r.name, "routeTypeCd", r.type,
                    "routeDestName", direction(r, s), "stationId", stop.id, "staOrder", s + 1, "lowPlate1", 0);
            for (int k = 1; k <= buses.size() && k <= 2; k++) {
                int b = buses.get(k - 1);
                item.put("predictTime" + k, MINUTES_PER_STOP * (s - b));
                item.put("locationNo" + k, s - b);
                item.put("plateNo" + k, plate(r, b));
                item.put("vehId" + k, r.id + b);
            }
            list.add(item);
        }
        return kyungkiAnswer("busStationArrivalInfo", "arrivalList", list);
    }

    String kyungkiBusLocations(String routeId) {
        Route r = route(routeId, true);
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; r != null && i < r.buses.length; i++) {
            int b = r.buses[i];
            list.add(obj("routeId", r.id, "stationId", r.stops.get(b).id, "stationSeq", b + 1, "plateNo", plate(r, b)));
        }
        return kyungkiAnswer("busLocationList", "locationList", list);
    }

    private static String kyungkiAnswer(String key, String listKey, List<Object> list) {
        return json(obj(key, obj("resultCode", list.isEmpty() ? 4 : 0,
                "resultMessage", list.isEmpty() ? "결과가 존재하지 않습니다." : "정상적으로 처리되었습니다.", listKey, list)));
    }

    /** The route page: each stop a link whose script call describes it, with a mark where a bus is. */
    String kyungkiRoutePage(String routeId) {
        Route r = route(routeId, true);
        if (r == null) {
            return "<html><body><p>노선 정보가 없습니다.</p></body></html>";
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>" + r.name
                + "</title></head><body><ul class=\"bus-list02\">\n");
        for (int i = 0; i < r.stops.size(); i++) {
            Stop stop = r.stops.get(i);
            html.append("<li><a href=\"javascript:f('").append(String.join("','", stop.id, String.valueOf(i + 1),
                    stop.no, stop.section, r.id, stop.name, stop.x, stop.y)).append("')\">").append(stop.name)
                    .append(busAt(r, i) ? "<span class=\"buspos_green\"></span>" : "").append("</a></li>\n");
        }
        return html.append("</ul></body></html>").toString();
    }

    // ---- Places (https://maps.googleapis.com/maps/api/place/nearbysearch/json)

    String nearbySearch(String location, String radius, String name, String pageToken) {
        String[] latLng = location.split(",");
        final double lat = Double.parseDouble(latLng[0]);
        final double lng = Double.parseDouble(latLng[1]);
        List<Place> found = new ArrayList<Place>();
        for (Place p : places) {
            if (p.name.contains(name) && distance(lat, lng, p.lat, p.lng) <= Double.parseDouble(radius)) {
                found.add(p);
            }
        }
        // Results are ordered by distance from the given point, whereas the Places service ranks
        // by prominence by default.
        found.sort(Comparator.comparingDouble((Place p) -> distance(lat, lng, p.lat, p.lng)));
        // The page token is only the offset in URL-safe Base64, and a page holds three results
        // rather than the service's twenty. With five matches, the first page gives the nearest
        // three and a token for 3; that second page gives the other two and no token.
        int offset = pageToken == null ? 0 : Integer.parseInt(new String(Base64.getUrlDecoder().decode(pageToken)));
        List<Object> results = new ArrayList<Object>();
        for (Place p : found.subList(Math.min(offset, found.size()), Math.min(offset + PLACES_PER_PAGE, found.size()))) {
            results.add(obj("geometry", obj("location", obj("lat", p.lat, "lng", p.lng)), "name", p.name,
                    "vicinity", p.vicinity));
        }
        Map<String, Object> answer = obj("html_attributions", new ArrayList<Object>(), "results", results,
                "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        if (offset + PLACES_PER_PAGE < found.size()) {
            answer.put("next_page_token", Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(String.valueOf(offset + PLACES_PER_PAGE).getBytes(StandardCharsets.UTF_8)));
        }
        return json(answer);
    }

    // ---- helpers

    private Route route(String id, boolean kyungki) {
        for (Route r : routes) {
            if (r.id.equals(id) && r.kyungki == kyungki) {
                return r;
            }
        }
        return null;
    }

    /** Stop indexes of the buses before stop s, nearest first. */
    private static List<Integer> busesBefore(Route r, int s) {
        List<Integer> list = new ArrayList<Integer>();
        for (int b : r.buses) {
            if (b < s) {
                list.add(b);
            }
        }
        list.sort(Collections.reverseOrder());
        return list;
    }

    private static boolean busAt(Route r, int s) {
        for (int b : r.buses) {
            if (b == s) {
                return true;
            }
        }
        return false;
    }

    /** Where a bus at stop s heads: the turnaround stop, and from there back to the first stop. */
    private static String direction(Route r, int s) {
        return r.stops.get(s < r.turn ? r.turn : 0).name;
    }

    private String plate(Route r, int b) {
        // Plates are made up from the route's position in the list and the bus's stop index, so
        // the first route with a bus at index 3 gets 서울74사1004.
        return (r.kyungki ? "경기70바" : "서울74사") + (1001 + 10 * routes.indexOf(r) + b);
    }

    private static double distance(Stop a, Stop b) {
        return distance(Double.parseDouble(a.y), Double.parseDouble(a.x), Double.parseDouble(b.y), Double.parseDouble(b.x));
    }

    /** Metres between two points on the earth. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        StringBuilder b = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                b.append(b.length() == 0 ? "[" : ",").append(json(item));
            }
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return String.valueOf(value);
    }
}
