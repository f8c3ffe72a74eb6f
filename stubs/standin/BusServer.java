// Stand-in server for the Seoul bus (http://m.seoul.go.kr), Gyeonggi bus (http://m.gbis.go.kr) and
// Places (https://maps.googleapis.com) services, which can't be reached here. It answers every path
// the app calls, in the shapes its parsers read, from the small data model in BusModel. It listens
// on 127.0.0.1:80 and :443; runs and tests reach it by JVM settings only (a hosts file given with
// -Djdk.net.hosts.file, and the build's certificate trusted with -Djavax.net.ssl.trustStore).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Parameters are gathered, but none named key is ever read, so Places requests pass without the
 * API key the real service requires. Any path not listed gets a plain-text 404 whose body is not
 * found.
 */
public final class BusServer {
    /** Made by the build (pom.xml), as is the trust store the clients are given. */
    private static final String KEY_STORE = "target/tls/server.p12";

    private static final BusModel model = new BusModel();
    private static HttpServer http;
    private static HttpsServer https;

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=UTF-8";
        String body;
        switch (path) {
            case "/mobile/traffic/GetStationByUid.do":
                body = model.stationByUid(p.get("arsId"));
                break;
            case "/mobile/traffic/GetArrInfoByRoute.do":
                body = model.arriveInfoByRoute(p.get("stId"), p.get("busRouteId"), p.get("ord"));
                break;
            case "/mobile/traffic/GetRouteInfoAndPos.do":
                body = model.routeInfoAndPos(p.get("busRouteId"));
                break;
            case "/mobile/traffic/GetBusRouteList.do":
                body = model.busRouteList(p.get("strSrch"));
                break;
            case "/search/getBusStationArrival.do":
                body = model.kyungkiStationArrival(p.get("stationId"));
                break;
            case "/search/getBusLocationList.do":
                body = model.kyungkiBusLocations(p.get("routeId"));
                break;
            case "/jsp/routeInfo.jsp":
                body = model.kyungkiRoutePage(p.get("routeId"));
                type = "text/html; charset=UTF-8";
                break;
            case "/maps/api/place/nearbysearch/json":
                body = model.nearbySearch(p.get("location"), p.get("radius"), p.get("name"), p.get("pagetoken"));
                break;
            default:
                body = null;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : type);
        // no kept connections, so a stopped server leaves no stale ones in the clients' pools
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query's parameters and, for a POST, the form body's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(form);
        }
        String all = (query == null ? "" : query) + "&" + form.toString(StandardCharsets.UTF_8);
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
