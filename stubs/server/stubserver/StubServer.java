package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stub of the app's dispatch backend (the taxi company's server), on the loopback interface: the 22 /driver/
 * HTTP calls, the update check and the /ws WebSocket on one port, plus a small passenger interface
 * (/passenger/... over HTTP, and the Java methods below for tests). The SMS gateway is not rebuilt: the login
 * code is printed ("SMS code for <mobile>: <code>").
 * Run: java -cp <classes>:<libs> stubserver.StubServer [port]  (default 8686).
 */
public final class StubServer {
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private final MockWebServer web = new MockWebServer();
    private final Dispatch state = new Dispatch();
    private final Timer timer = new Timer("stub-heartbeat", true);

    private final WebSocketListener socket = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            state.opened(ws);
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            try {
                state.message(ws, text);
            } catch (RuntimeException e) {
                System.out.println("bad frame " + text + ": " + e);
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            state.closed(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            state.closed(ws);
        }
    };

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("stub server at " + s.url());
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        LOG.setLevel(Level.WARNING);
        StubServer s = new StubServer();
        s.web.setDispatcher(s.new Router());
        s.web.start(InetAddress.getByName("127.0.0.1"), port);
        s.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                s.state.heartbeat();
            }
        }, 10000, 10000);
        return s;
    }

    /** "http://127.0.0.1:<port>" */
    public String url() {
        return "http://127.0.0.1:" + web.getPort();
    }

    public void stop() throws IOException {
        timer.cancel();
        web.shutdown();
    }

    // ---- passenger side; a refusal throws IllegalStateException(message) ----

    /** Returns the order id. endLat/endLng "" = no destination; startTime "" = real-time; people 0 = not given.
     *  orderType: 1 taxi, 2 charter, 3/4 intercity (CityOrder), 5 chauffeur, 9/10 item orders. */
    public String createOrder(String mobile, String startTitle, double startLat, double startLng, String endTitle,
                              String endLat, String endLng, int orderType, String startTime, int people) {
        return createOrder(mobile, startTitle, startLat, startLng, endTitle, endLat, endLng, orderType, startTime,
                people, "");
    }

    /** As above, with the item description of an item order (types 9/10). */
    public String createOrder(String mobile, String startTitle, double startLat, double startLng, String endTitle,
                              String endLat, String endLng, int orderType, String startTime, int people,
                              String item) {
        return state.createOrder(mobile, startTitle, startLat, startLng, endTitle, endLat, endLng, orderType,
                startTime, people, item);
    }

    public void cancelOrder(String orderId) {
        state.cancelOrder(orderId);
    }

    public void passengerLocation(String orderId, double lat, double lng) {
        state.passengerLocation(orderId, lat, lng);
    }

    /** Returns the tel order id. */
    public String createTelOrder(String mobile, String recordUrl) {
        return state.createTelOrder(mobile, recordUrl);
    }

    // ---- read accessors ----

    /** The last SMS code printed for the mobile, or null. */
    public String lastCode(String mobile) {
        return state.lastCode(mobile);
    }

    /** 0 open, 1..5 driver stages, 6 ended (paid / tel finished), 7 cancelled; -1 unknown id. */
    public int orderStatus(String orderId) {
        return state.status(orderId);
    }

    /** The order as CheckOrderByCid gives it (a tel order as its list row), as JSON; null if unknown. */
    public String order(String orderId) {
        JSONObject o = state.orderJson(orderId);
        return o == null ? null : o.toJSONString();
    }

    public boolean isOnline(String mobile) {
        return state.isOnline(mobile);
    }

    /** True when the driver's socket is bound to it by onopen. */
    public boolean isConnected(String mobile) {
        return state.isConnected(mobile);
    }

    private final class Router extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest r) {
            HttpUrl u = r.getRequestUrl();
            String path = u == null ? "" : u.encodedPath();
            if ("/ws".equals(path)) {
                return new MockResponse().withWebSocketUpgrade(socket);
            }
            String body;
            try {
                Map<String, String> p = params(r, u);
                if ("/tom/update".equals(path) || "/app/CheckUpdate".equals(path)) {
                    body = "{\"versionCode\":47,\"versionName\":\"47\",\"notes\":\"优化接单流程，修复已知问题\","
                            + "\"downloadUrl\":\"" + url() + "/download/xiamentaxi-47.apk\"}";
                } else if (path.startsWith("/driver/")) {
                    body = state.driver(path.substring(8), r.getHeader("token"), p);
                } else if (path.startsWith("/passenger/")) {
                    body = passenger(path.substring(11), p);
                } else {
                    body = null;
                }
            } catch (IllegalStateException e) {
                body = Dispatch.reply("1", e.getMessage(), null);
            } catch (RuntimeException e) {
                body = Dispatch.reply("1", "参数错误: " + e.getMessage(), null);
            }
            return body == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
        }
    }

    /** Query and form-encoded body parameters; "null" values count as missing. */
    private static Map<String, String> params(RecordedRequest r, HttpUrl u) {
        Map<String, String> p = new HashMap<>();
        for (String name : u.queryParameterNames()) {
            p.put(name, u.queryParameter(name));
        }
        for (String pair : r.getBody().readUtf8().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        p.values().removeIf(v -> v == null || "null".equals(v));
        return p;
    }

    private String passenger(String name, Map<String, String> p) {
        JSONObject data = new JSONObject();
        String id = p.getOrDefault("orderId", "");
        switch (name) {
            case "createOrder":
                data.put("orderId", createOrder(p.getOrDefault("mobile", ""), p.getOrDefault("startTitle", ""),
                        Double.parseDouble(p.get("startLat")), Double.parseDouble(p.get("startLng")),
                        p.getOrDefault("endTitle", ""), p.getOrDefault("endLat", ""), p.getOrDefault("endLng", ""),
                        Integer.parseInt(p.getOrDefault("orderType", "1")), p.getOrDefault("startTime", ""),
                        Integer.parseInt(p.getOrDefault("people", "0")), p.getOrDefault("item", "")));
                break;
            case "cancelOrder":
                cancelOrder(id);
                break;
            case "location":
                passengerLocation(id, Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")));
                break;
            case "createTelOrder":
                data.put("orderId", createTelOrder(p.getOrDefault("mobile", ""), p.getOrDefault("recordUrl", "")));
                break;
            case "order":
                data.put("order", state.orderJson(id));
                break;
            default:
                return null;
        }
        return Dispatch.reply("0", "", data);
    }
}
