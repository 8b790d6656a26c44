/*
 * Keeps drivers, login codes, tokens, sockets and orders in memory and answers a dispatch
 * backend's calls with JSON replies. Driver calls go through driver(): LoginCaptcha and
 * LoginByCaptcha give a token, and any other call without a known token gets a 401 reply. With a
 * token, the driver goes online, lists orders, grabs one and steps it through its statuses.
 * createOrder, cancelOrder, passengerLocation and createTelOrder act for the passenger and push
 * JSON frames to drivers on the socket that an onopen frame bound to them. The synchronized
 * methods share all this state, and a refusal is thrown as IllegalStateException for the caller to
 * turn into an error reply.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import okhttp3.WebSocket;

/**
 * State and rules of the stub dispatch backend: drivers, sessions, orders, tel orders and the sockets they
 * are pushed on. Every public entry point is synchronized on this object (the one lock).
 * A refusal is thrown as IllegalStateException(message) and sent as {"error":"1","msg":message}.
 */
final class Dispatch {
    /** Order status: 0 open, 1..5 the driver's stages (taken, at start, picked, at destination, billed),
     *  6 ended (paid, or a tel order finished), 7 cancelled. A tel order uses 0, 1 and 6. */
    static final int OPEN = 0, ENDED = 6, CANCELLED = 7;
    /** Radius of "nearby" for ArroundCar and ArroundOrders. */
    static final double NEAR_KM = 30;
    static final String KEFU = "0592-1234567";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Driver {
        final String mobile, vehicleNo;
        String token;
        boolean online;
        Double lat, lng;
        double bearing;
        WebSocket ws;

        Driver(String mobile, String vehicleNo) {
            this.mobile = mobile;
            this.vehicleNo = vehicleNo;
        }

        String name() {
            return "司机" + mobile.substring(mobile.length() - 4);
        }
    }

    static final class Order {
        final String cid, mobile, time = LocalDateTime.now().format(TIME);
        final boolean tel;
        String startTitle = "", endTitle = "", endLat = "", endLng = "", startTime = "", item = "", record = "";
        String money = "", driverAddr = "";
        double startLat, startLng;
        int type, people, status;
        Driver driver;
        final Set<Driver> ignoredBy = new HashSet<>();

        Order(String cid, String mobile, boolean tel) {
            this.cid = cid;
            this.mobile = mobile;
            this.tel = tel;
        }

        boolean active() {
            return status > OPEN && status < ENDED;
        }

        /** Order types 3 and 4 are intercity (城际); 9 and 10 carry items. */
        boolean intercity() {
            return type == 3 || type == 4;
        }

        boolean items() {
            return type == 9 || type == 10;
        }

        String typeName() {
            switch (type) {
                case 1: return "出租车";
                case 2: return "包车";
                case 3: return "城际拼车";
                case 4: return "城际包车";
                case 5: return "代驾";
                case 9: return "同城小件";
                case 10: return "跑腿代办";
                default: return "约车";
            }
        }
    }

    private final Random rnd = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Driver> tokens = new HashMap<>();
    /** Open sockets; the value is the bound driver or null. */
    private final Map<WebSocket, Driver> sockets = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextId = 10001;

    static String reply(String error, String msg, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("error", error);
        r.put("msg", msg);
        r.put("data", data);
        return JSONObject.toJSONString(r, SerializerFeature.WriteMapNullValue);
    }

    static IllegalStateException no(String msg) {
        return new IllegalStateException(msg);
    }

    private static String arg(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static double num(Map<String, String> p, String key) {
        return Double.parseDouble(arg(p, key));
    }

    private static JSONObject frame(String action) {
        JSONObject f = new JSONObject(true);
        f.put("action", action);
        return f;
    }

    private static void send(Driver d, JSONObject frame) {
        if (d != null && d.ws != null) {
            d.ws.send(frame.toJSONString());
        }
    }

    private List<Driver> online() {
        List<Driver> list = new ArrayList<>();
        for (Driver d : drivers.values()) {
            if (d.online && d.token != null) {
                list.add(d);
            }
        }
        return list;
    }

    private List<Order> newest() {
        List<Order> list = new ArrayList<>(orders.values());
        Collections.reverse(list);
        return list;
    }

    private Order order(String cid, boolean tel) {
        Order o = orders.get(cid);
        if (o == null || o.tel != tel) {
            throw no("订单不存在");
        }
        return o;
    }

    /** The driver's order in stages 1..5, or null. */
    private Order active(Driver d, boolean tel) {
        for (Order o : orders.values()) {
            if (o.driver == d && o.tel == tel && o.active()) {
                return o;
            }
        }
        return null;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180;
        double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** True when the driver's position is unknown or within NEAR_KM of the point. */
    private static boolean near(Driver d, double lat, double lng) {
        return d.lat == null || km(d.lat, d.lng, lat, lng) <= NEAR_KM;
    }

    // ---- HTTP /driver/<name> ----

    synchronized String driver(String name, String token, Map<String, String> p) {
        if ("LoginCaptcha".equals(name)) {
            String mobile = arg(p, "mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw no("手机号码格式不正确");
            }
            String code = String.valueOf(100000 + rnd.nextInt(900000));
            codes.put(mobile, code);
            System.out.println("SMS code for " + mobile + ": " + code);
            return reply("0", "验证码已发送", null);
        }
        if ("LoginByCaptcha".equals(name)) {
            String mobile = arg(p, "mobile");
            if (!arg(p, "captcha").equals(codes.get(mobile))) {
                throw no("验证码错误");
            }
            Driver d = drivers.computeIfAbsent(mobile, m -> new Driver(m, "闽D" + (10000 + rnd.nextInt(90000))));
            tokens.remove(d.token);
            d.token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(d.token, d);
            JSONObject data = new JSONObject();
            data.put("token", d.token);
            return reply("0", "登录成功", data);
        }
        Driver d = token == null ? null : tokens.get(token);
        if (d == null) {
            return reply("401", "请重新登录", null);
        }
        switch (name) {
            case "SetOnline":
                d.online = "1".equals(arg(p, "isOnline"));
                return reply("0", d.online ? "开始接单" : "停止接单", null);
            case "CheckOrder2":
                return reply("0", "", checkOrder(d));
            case "ArroundCar":
                return reply("0", "", arroundCar(d, num(p, "lat"), num(p, "lng")));
            case "ArroundOrders":
            case "CityOrder":
            case "CompanyTelOrders":
            case "CurrentOrder":
                return reply("0", "", list(d, name, (int) num(p, "checkType")));
            case "QiangDan2":
                grab(d, arg(p, "orderId"), arg(p, "addr"));
                return reply("0", "抢单成功", null);
            case "IgnorePushOrder":
                order(arg(p, "orderId"), false).ignoredBy.add(d);
                return reply("0", "", null);
            case "QiangDanTel2":
                grabTel(d, arg(p, "orderId"), arg(p, "addr"));
                return reply("0", "抢单成功", null);
            case "CheckTelOrder":
                if (order(arg(p, "orderId"), true).status != OPEN) {
                    throw no("订单已被抢");
                }
                return reply("0", "", null);
            case "QiangDanTelFinish":
                finishTel(d, arg(p, "orderId"));
                return reply("0", "完成订单", null);
            case "CheckOrderByCid":
                return reply("0", "", checkOrderByCid(d, arg(p, "cid")));
            case "ConfirmArrivalStart":
            case "ConfirmReceiving":
                step(d, p, 1, 1, 2);
                return reply("0", "", null);
            case "ConfirmPick":
                step(d, p, 2, 2, 3);
                return reply("0", "", null);
            case "ConfirmArrivalDest":
                step(d, p, 3, 3, 4);
                return reply("0", "", null);
            case "ConfirmSendBill":
                if (!arg(p, "money").matches("\\d+(\\.\\d{1,2})?")) {
                    throw no("请输入正确的金额");
                }
                step(d, p, 4, 5, 5).money = arg(p, "money");
                return reply("0", "帐单发送成功", null);
            case "ConfirmPay":
                step(d, p, 4, 5, ENDED);
                return reply("0", "", null);
            case "CancelOrder":
                step(d, p, 1, 2, CANCELLED);
                notifyNum();
                return reply("0", "", null);
            default:
                return null;
        }
    }

    private JSONObject checkOrder(Driver d) {
        Order a = active(d, false), t = active(d, true);
        JSONObject data = new JSONObject(true);
        data.put("isOnline", d.online ? 1 : 0);
        data.put("hasOrder", a == null ? 0 : 1);
        data.put("order", a == null ? null : orderObj(a));
        data.put("telOrder", t == null ? null : telRow(t, d));
        JSONObject config = new JSONObject(true);
        for (String k : new String[]{"isShowArrivalConfirmButton", "isShowPickedConfirmButton",
                "isShowArrivalDestConfirmButton", "isShowPayConfirmButton"}) {
            config.put(k, 1);
        }
        data.put("companyConfig", config);
        data.put("telVolume", "1");
        return data;
    }

    private JSONArray arroundCar(Driver me, double lat, double lng) {
        JSONArray cars = new JSONArray();
        for (Driver d : online()) {
            if (d != me && d.lat != null && km(d.lat, d.lng, lat, lng) <= NEAR_KM) {
                JSONObject c = new JSONObject(true);
                c.put("lat", d.lat);
                c.put("lng", d.lng);
                c.put("bearing", d.bearing);
                c.put("vehicleNo", d.vehicleNo);
                cars.add(c);
            }
        }
        return cars;
    }

    /**
     * checkType: ArroundOrders, CityOrder, CompanyTelOrders 0 = open orders only, 1 = all;
     * CurrentOrder (the driver's own orders) 0 = in progress, 1 = ended, 2 = cancelled, 3 = all.
     */
    private JSONArray list(Driver d, String name, int checkType) {
        JSONArray rows = new JSONArray();
        for (Order o : newest()) {
            boolean open = checkType == 1 || o.status == OPEN;
            switch (name) {
                case "ArroundOrders":
                    if (!o.tel && !o.intercity() && open && near(d, o.startLat, o.startLng)) {
                        rows.add(row(o));
                    }
                    break;
                case "CityOrder":
                    if (!o.tel && o.intercity() && open) {
                        rows.add(row(o));
                    }
                    break;
                case "CompanyTelOrders":
                    if (o.tel && open) {
                        rows.add(telRow(o, d));
                    }
                    break;
                default:
                    if (o.driver == d && (checkType == 3 || (checkType == 0 ? o.active()
                            : o.status == (checkType == 1 ? ENDED : CANCELLED)))) {
                        if (o.tel) {
                            rows.add(telRow(o, d));
                        } else {
                            JSONObject r = row(o);
                            r.put("status", o.status);
                            r.put("isTelOrder", false);
                            rows.add(r);
                        }
                    }
            }
        }
        return rows;
    }

    /** A row of the order lists (protocol.md §2.8); status is the display text. */
    private static JSONObject row(Order o) {
        JSONObject r = new JSONObject(true);
        r.put("order_cid", o.cid);
        r.put("typeName", o.typeName());
        r.put("order_type", o.type);
        r.put("order_start_title", o.startTitle);
        r.put("order_end_title", o.endTitle);
        r.put("order_end_lat", o.endLat);
        r.put("order_end_lng", o.endLng);
        r.put("startTime", o.startTime);
        r.put("order_people_num", o.people);
        r.put("order_item_desc", o.item);
        r.put("order_time", o.time);
        r.put("mobile", o.mobile);
        r.put("enable", o.status == OPEN);
        r.put("status", o.status == OPEN ? "待接单" : o.active() ? "行程中" : o.status == ENDED ? "已结束" : "已取消");
        r.put("order_is_connect", o.driver == null ? 0 : 1);
        r.put("order_is_cancel", o.status == CANCELLED ? 1 : 0);
        r.put("order_driver_name", o.driver == null ? "" : o.driver.name());
        r.put("order_vehicle_no", o.driver == null ? "" : o.driver.vehicleNo);
        r.put("order_conntedted_driver_addr", o.driverAddr);
        return r;
    }

    /** A tel order as a CompanyTelOrders / CurrentOrder row and as CheckOrder2's telOrder. */
    private static JSONObject telRow(Order o, Driver me) {
        boolean mine = me != null && o.driver == me;
        JSONObject r = new JSONObject(true);
        r.put("cid", o.cid);
        r.put("isTelOrder", true);
        r.put("insertTime", o.time);
        r.put("status", o.status == OPEN ? "未接单" : o.active() ? "已接单" : "已完成");
        r.put("record", o.record);
        r.put("mobile", o.mobile);
        r.put("mobileStr", mine || o.mobile.length() < 11 ? o.mobile
                : o.mobile.substring(0, 3) + "****" + o.mobile.substring(7));
        r.put("isMine", mine ? 1 : 0);
        r.put("vehicleNo", o.driver == null ? null : o.driver.vehicleNo);
        r.put("driverAddr", o.driverAddr);
        return r;
    }

    /** The order object of CheckOrderByCid and CheckOrder2 (protocol.md §4.1). */
    private static JSONObject orderObj(Order o) {
        JSONObject r = new JSONObject(true);
        r.put("order_cid", o.cid);
        r.put("status", o.status);
        r.put("order_type", o.type);
        r.put("type", "".equals(o.endLat) ? "0" : "1");
        r.put("typeName", o.typeName());
        r.put("startTitle", o.startTitle);
        r.put("startLat", o.startLat);
        r.put("startLng", o.startLng);
        r.put("endTitle", o.endTitle);
        r.put("endLat", o.endLat);
        r.put("endLng", o.endLng);
        r.put("startTime", o.startTime);
        r.put("order_people_num", o.people);
        r.put("order_caller_mobile", "");
        r.put("order_item_desc", o.item);
        if (o.items()) {
            r.put("order_item_sender", contact("寄件人", o.mobile, o.startTitle));
            r.put("order_item_recipient", contact("收件人", o.mobile, o.endTitle));
        }
        r.put("kefu", KEFU);
        r.put("userMobile", o.mobile);
        r.put("money", o.money);
        return r;
    }

    private static String contact(String who, String mobile, String addr) {
        JSONObject c = new JSONObject(true);
        c.put("contactor", who);
        c.put("mobilephone", mobile);
        c.put("addr", addr);
        return c.toJSONString();
    }

    private void grab(Driver d, String cid, String addr) {
        Order o = order(cid, false);
        if (o.status == CANCELLED) {
            throw no("订单已取消");
        }
        if (o.status != OPEN) {
            throw no("订单已被抢");
        }
        if (active(d, false) != null) {
            throw no("您还有未完成的订单");
        }
        o.driver = d;
        o.driverAddr = addr;
        o.status = 1;
        notifyNum();
    }

    private void grabTel(Driver d, String cid, String addr) {
        Order o = order(cid, true);
        if (o.status != OPEN) {
            throw no("订单已被抢");
        }
        o.driver = d;
        o.driverAddr = addr;
        o.status = 1;
    }

    /** Ends the driver's tel order cid, or the driver's current one when cid is empty. */
    private void finishTel(Driver d, String cid) {
        Order o = "".equals(cid) ? active(d, true) : order(cid, true);
        if (o == null || o.driver != d || !o.active()) {
            throw no("没有可完成的电话订单");
        }
        o.status = ENDED;
    }

    private JSONObject checkOrderByCid(Driver d, String cid) {
        Order o = "".equals(cid) ? active(d, false) : order(cid, false);
        if (o == null) {
            throw no("没有进行中的订单");
        }
        if (o.driver != d) {
            throw no("不是您的订单");
        }
        JSONObject data = new JSONObject();
        data.put("order", orderObj(o));
        return data;
    }

    /** Moves the driver's order orderId from a status in [from, upTo] to the status to. */
    private Order step(Driver d, Map<String, String> p, int from, int upTo, int to) {
        Order o = order(arg(p, "orderId"), false);
        if (o.driver != d) {
            throw no("不是您的订单");
        }
        if (o.status < from || o.status > upTo) {
            throw no(o.status == CANCELLED ? "订单已取消" : "订单状态已变化，请刷新");
        }
        o.status = to;
        return o;
    }

    private void notifyNum() {
        for (Driver d : online()) {
            int n = 0;
            for (Order o : orders.values()) {
                if (!o.tel && !o.intercity() && o.status == OPEN && near(d, o.startLat, o.startLng)) {
                    n++;
                }
            }
            JSONObject f = frame("arroundOrderNum");
            f.put("num", n);
            send(d, f);
        }
    }

    // ---- WebSocket ----

    synchronized void opened(WebSocket ws) {
        sockets.put(ws, null);
    }

    synchronized void closed(WebSocket ws) {
        Driver d = sockets.remove(ws);
        if (d != null && d.ws == ws) {
            d.ws = null;
        }
    }

    synchronized void message(WebSocket ws, String text) {
        JSONObject m = JSONObject.parseObject(text);
        Driver d = tokens.get(m.getString("token"));
        switch (m.getString("action")) {
            case "onopen":
                closed(ws);
                sockets.put(ws, d);
                if (d != null) {
                    d.ws = ws;
                }
                break;
            case "location":
                d = d != null ? d : sockets.get(ws);
                if (d != null) {
                    d.lat = m.getDouble("lat");
                    d.lng = m.getDouble("lng");
                    d.bearing = m.getDoubleValue("bearing");
                }
                break;
            case "logout":
                d = sockets.get(ws);
                closed(ws);
                sockets.put(ws, null);
                if (d != null) {
                    tokens.remove(d.token);
                    d.token = null;
                    d.online = false;
                }
                break;
            default:
        }
    }

    synchronized void heartbeat() {
        for (WebSocket ws : sockets.keySet()) {
            ws.send("{\"action\":\"heartbeat\"}");
        }
    }

    // ---- passenger side ----

    /** endLat/endLng "" = no destination; startTime "" = real-time; people 0 = not given. */
    synchronized String createOrder(String mobile, String startTitle, double startLat, double startLng,
                                    String endTitle, String endLat, String endLng, int type, String startTime,
                                    int people, String item) {
        Order o = new Order(String.valueOf(nextId++), mobile, false);
        o.startTitle = startTitle;
        o.startLat = startLat;
        o.startLng = startLng;
        o.endTitle = endTitle;
        o.endLat = endLat;
        o.endLng = endLng;
        o.type = type;
        o.startTime = startTime;
        o.people = people;
        o.item = item;
        orders.put(o.cid, o);
        JSONObject f = frame("pushorder");
        f.put("cid", o.cid);
        f.put("typeName", o.typeName());
        f.put("start", startTitle);
        f.put("end", endTitle);
        f.put("endLat", endLat);
        f.put("startTime", startTime);
        f.put("people", people > 0 ? String.valueOf(people) : "");
        f.put("restTime", 30);
        f.put("sentence", "新" + o.typeName() + "订单，从" + startTitle
                + ("".equals(endLat) ? "出发" : "到" + endTitle));
        for (Driver d : online()) {
            send(d, f);
        }
        notifyNum();
        return o.cid;
    }

    synchronized void cancelOrder(String cid) {
        Order o = order(cid, false);
        if (o.status != OPEN && !o.active()) {
            throw no("订单已结束");
        }
        JSONObject f = frame(o.driver == null ? "orderCancelWithoutDriver" : "orderCancelByUser");
        f.put("orderId", cid);
        f.put("text", "乘客已取消订单");
        o.status = CANCELLED;
        if (o.driver != null) {
            send(o.driver, f);
        } else {
            for (Driver d : online()) {
                send(d, f);
            }
        }
        notifyNum();
    }

    synchronized void passengerLocation(String cid, double lat, double lng) {
        Order o = order(cid, false);
        if (!o.active()) {
            throw no("订单没有进行中的司机");
        }
        JSONObject f = frame("userLocation");
        f.put("orderId", cid);
        f.put("lat", lat);
        f.put("lng", lng);
        send(o.driver, f);
    }

    synchronized String createTelOrder(String mobile, String recordUrl) {
        Order o = new Order(String.valueOf(nextId++), mobile, true);
        o.record = recordUrl;
        orders.put(o.cid, o);
        JSONObject f = frame("telOrderIn");
        f.put("orderId", o.cid);
        f.put("recordUrl", recordUrl);
        f.put("orderPushShowTime", 15);
        // The recording starts with half a second that the prompt skips.
        f.put("audioPreDuration", 0.5);
        for (Driver d : online()) {
            send(d, f);
        }
        return o.cid;
    }

    // ---- read accessors ----

    synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    synchronized int status(String cid) {
        Order o = orders.get(cid);
        return o == null ? -1 : o.status;
    }

    synchronized JSONObject orderJson(String cid) {
        Order o = orders.get(cid);
        return o == null ? null : o.tel ? telRow(o, null) : orderObj(o);
    }

    synchronized boolean isOnline(String mobile) {
        Driver d = drivers.get(mobile);
        return d != null && d.online && d.token != null;
    }

    synchronized boolean isConnected(String mobile) {
        Driver d = drivers.get(mobile);
        return d != null && d.ws != null;
    }
}
