package com.norvavel.xiamentaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppComponentFactory;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvavel.xiamentaxi.fragments.MainBottomFragment;
import com.norvavel.xiamentaxi.service.ForegroundService;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomTMap;
import com.norvavel.xiamentaxi.tom.TomUtils;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import okhttp3.WebSocket;

public class ServiceTest extends AppTest {
    private static final String REC = "http://127.0.0.1/record/1.mp3";
    private TomService service;
    private int fixes;

    @Before
    public void resetApp() {
        TomService.mTencentGeoLocation = null;
        MainActivity.telOrder = null;
        MainActivity.isPlayFinish = true;
        MainBottomFragment.pushOrderEntity = null;
        // The socket watchdog of this test's service must not fire in later tests.
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/"
                + R.raw.musicbak), new MediaInfo(1000, 0));
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /** Starts TomService with the stored token and waits until the server has bound its socket. */
    private void service(String mobile) {
        service = Robolectric.buildService(TomService.class).create().get();
        waitFor("the socket bound to " + mobile, () -> server.isConnected(mobile));
    }

    /** Feeds GPS fixes a second apart through the LocationManager. */
    private void fix(double lat, double lng, int times) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < times; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setElapsedRealtimeNanos(++fixes * 1000000000L);
            shadowOf(lm).simulateLocation(l);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The driver logged in and online, the service connected with a fix, the main screen up. */
    private MainActivity online(String mobile) {
        login(mobile);
        post("/driver/SetOnline", new HashMap<>(Map.of("isOnline", 1)));
        service(mobile);
        fix(24.4798, 118.0894, 1);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Media for the tel prompt (tips.wav, any file descriptor; the recording); returns the players made. */
    private List<ShadowMediaPlayer> media() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        DataSource.setFileDescriptorTransform((fd, offset) -> "tips.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("tips.wav"), new MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(REC), new MediaInfo(1000, 0));
        return players;
    }

    /**
     * Each frame that a view change schedules moves the clock by the frame delay, so a frame drawn between a
     * countdown's start and its first tick would take a second off the label. The countdowns are read with no delay;
     * the returned one is put back before the next press, whose frames would otherwise never let the looper rest.
     */
    private static Duration noFrameDelay() {
        Duration delay = ShadowChoreographer.getFrameDelay();
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        return delay;
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String queued() {
        StringBuilder ids = new StringBuilder();
        for (Object o : JSONArray.parseArray(TomUtils.getStorage(context, "localTelOrder"))) {
            ids.append(' ').append(((JSONObject) o).getString("orderId"));
        }
        return ids.toString().trim();
    }

    private static HashMap<String, Object> at(double lat, double lng) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("lat", lat);
        p.put("lng", lng);
        return p;
    }

    // The socket is bound by the token, a GPS fix reaches the service and is uploaded, frames become broadcasts
    @Test
    public void serviceUploadsFixesAndBroadcastsFrames() {
        List<String> got = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i.getStringExtra("action") + " " + i.getStringExtra("data"));
            }
        }, new IntentFilter("com.norvavel.yuzhan.action.Tomservice"), Context.RECEIVER_NOT_EXPORTED);
        login("13800000051");
        post("/driver/SetOnline", new HashMap<>(Map.of("isOnline", 1)));
        service("13800000051");
        waitFor("onOpen", () -> got.contains("onOpen null"));
        fix(24.4798, 118.0894, 8);
        assertEquals(118.0894, TomService.mTencentGeoLocation.getLocation().getLongitude(), 1e-9);
        login("13800000052");
        waitFor("the uploaded position", () -> post("/driver/ArroundCar", at(24.48, 118.09)).contains("24.4798"));
        String cid = server.createOrder("13900000051", "厦门站", 24.47, 118.11, "", "", "", 1, "", 0);
        waitFor("the broadcasts", () -> got.stream().anyMatch(s -> s.startsWith("pushorder {") && s.contains(cid))
                && got.contains("arroundOrderNum {\"action\":\"arroundOrderNum\",\"num\":1}"));
    }

    // A destroyed service closes its socket, and its watchdog opens no other; the system can create the
    // inner service that ForegroundService starts below Android 8
    @Test
    public void destroyedServiceLeavesNoSocket() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        login("13800000053");
        service("13800000053");
        service.onDestroy();
        waitFor("the socket closed", () -> !server.isConnected("13800000053"));
        WebSocket closed = TomService.myWebsocket;
        Field lastMessage = TomService.class.getDeclaredField("WsCheckTime");
        lastMessage.setAccessible(true);
        lastMessage.setLong(service, 0);
        clock.advanceTimeBy(70, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(closed, TomService.myWebsocket);
        String inner = ForegroundService.class.getName() + "$InnerService";
        context.getPackageManager().getServiceInfo(new ComponentName(context, inner), 0);
        assertNotNull(new AppComponentFactory().instantiateService(getClass().getClassLoader(), inner, null));
    }

    // A pushed order shows its card with countdown and speech; grab opens OrderInTaking for it
    @Test
    public void pushedOrderShowsItsCardAndGrabOpensIt() {
        MainActivity a = online("13800000061");
        Duration delay = noFrameDelay();
        String cid = server.createOrder("13900000061", "厦门站", 24.47, 118.11, "高崎机场", "24.53", "118.14", 1, "", 2);
        waitFor("the card", () -> shown(a, R.id.pushorder_box));
        assertEquals("出租车 厦门站 高崎机场 实时单(2人) 抢单(30秒)", text(a, R.id.pushorder_type) + " "
                + text(a, R.id.pushorder_start) + " " + text(a, R.id.pushorder_end) + " " + text(a, R.id.pushorder_time)
                + " " + text(a, R.id.pushorder_resttime));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("抢单(29秒)", text(a, R.id.pushorder_resttime));
        ShadowChoreographer.setFrameDelay(delay);
        assertEquals("新出租车订单，从厦门站到高崎机场", shadowOf(TomService.mTextToSpeech).getLastSpokenText());
        a.findViewById(R.id.qiangdan_button).performClick();
        waitFor("the grab", () -> !shown(a, R.id.pushorder_box));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderInTaking.class.getName(), next.getComponent().getClassName());
        assertEquals(cid, next.getStringExtra("order_cid"));
        assertEquals(1, server.orderStatus(cid));
    }

    // Ignore hides the card; only the cancel of the order on offer clears it; the count follows the server
    @Test
    public void pushedOrderIgnoredOrCancelled() {
        MainActivity a = online("13800000062");
        String first = server.createOrder("13900000062", "厦门站", 24.47, 118.11, "", "", "", 1, "", 0);
        waitFor("the card", () -> shown(a, R.id.pushorder_box) && "1".equals(text(a, R.id.order_num_box)));
        a.findViewById(R.id.ignore_buttonn).performClick();
        waitFor("the ignore", () -> !shown(a, R.id.pushorder_box));
        String second = server.createOrder("13900000063", "火车站", 24.47, 118.11, "", "", "", 1, "", 0);
        waitFor("the second card", () -> shown(a, R.id.pushorder_box) && "2".equals(text(a, R.id.order_num_box)));
        assertEquals("未指定", text(a, R.id.pushorder_end));
        server.cancelOrder(first);
        waitFor("the count", () -> "1".equals(text(a, R.id.order_num_box)));
        assertTrue(shown(a, R.id.pushorder_box));
        server.cancelOrder(second);
        waitFor("the cancel", () -> !shown(a, R.id.pushorder_box) && "0".equals(text(a, R.id.order_num_box)));
        assertEquals("乘客已取消订单", shadowOf(TomService.mTextToSpeech).getLastSpokenText());
    }

    // A tel order is checked, the prompt plays tips.wav then the recording, grab shows the panel, finish ends it
    @Test
    public void telOrderPromptGrabAndFinish() {
        MainActivity a = online("13800000071");
        Duration delay = noFrameDelay();
        List<ShadowMediaPlayer> players = media();
        String tid = server.createTelOrder("13900000071", REC);
        waitFor("the prompt", () -> shown(a, R.id.telorder_container));
        assertEquals(View.GONE, a.findViewById(R.id.telqiangdan_button).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DataSource.toDataSource("tips.wav"), players.get(0).getDataSource());
        assertEquals(DataSource.toDataSource(REC), players.get(1).getDataSource());
        assertTrue(shown(a, R.id.telqiangdan_button));
        assertEquals("抢单(15秒)", text(a, R.id.telorder_resttime));
        ShadowChoreographer.setFrameDelay(delay);
        a.findViewById(R.id.replay_button).performClick();
        assertTrue(players.get(1).isReallyPlaying());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, players.get(1).getCurrentPositionRaw());
        a.findViewById(R.id.telqiangdan_button).performClick();
        waitFor("the accepted panel", () -> shown(a, R.id.torder_container));
        assertEquals("13900000071", text(a, R.id.telorder_mobile));
        assertEquals(View.GONE, a.findViewById(R.id.telorder_container).getVisibility());
        assertEquals(1, server.orderStatus(tid));
        a.findViewById(R.id.torder_finish).performClick();
        waitFor("the finish", () -> !shown(a, R.id.torder_container));
        assertEquals(6, server.orderStatus(tid));
    }

    // Tel queue: a repeated orderId is queued once; stop ends its countdown, drops a closed order and checks the
    // next; a checked one doesn't push the following one at once; a grab refused (another driver took it) does
    @Test
    public void telQueueDropsRepeatsAndClosedOrders() {
        String other = login("13800000073");
        MainActivity a = online("13800000072");
        String own = TomUtils.getToken(context, "tom");
        media();
        server.createTelOrder("13900000072", REC);
        waitFor("the first prompt", () -> shown(a, R.id.telorder_container) && !MainActivity.isPlayFinish);
        String t2 = server.createTelOrder("13900000073", REC);
        String t3 = server.createTelOrder("13900000074", REC);
        String t4 = server.createTelOrder("13900000075", REC);
        waitFor("the queue", () -> queued().equals(t2 + " " + t3 + " " + t4));
        service.insertTelOrder("{\"action\":\"telOrderIn\",\"orderId\":\"" + t3 + "\"}");
        assertEquals(t2 + " " + t3 + " " + t4, queued());
        TomUtils.writeStorage(context, "token", other);
        HashMap<String, Object> p = new HashMap<>();
        p.put("orderId", t2);
        assertTrue(post("/driver/QiangDanTel2", p).contains("\"error\":\"0\""));
        TomUtils.writeStorage(context, "token", own);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(REC), new MediaInfo(20000, 0));
        a.findViewById(R.id.stop_button).performClick();
        waitFor("the next prompt", () -> shown(a, R.id.telorder_container) && !MainActivity.isPlayFinish);
        // The stopped prompt's countdown would end while this longer recording plays and hide it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(shown(a, R.id.telorder_container));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(t4, queued());
        TomUtils.writeStorage(context, "token", other);
        p.put("orderId", t3);
        assertTrue(post("/driver/QiangDanTel2", p).contains("\"error\":\"0\""));
        TomUtils.writeStorage(context, "token", own);
        a.findViewById(R.id.telqiangdan_button).performClick();
        waitFor("the prompt after the refusal", () -> queued().isEmpty() && shown(a, R.id.telorder_container));
        assertEquals("抢单失败", shadowOf(TomService.mTextToSpeech).getLastSpokenText());
        assertEquals(0, server.orderStatus(t4));
    }

    // Tel prompt: an order broadcast while the first recording prepares is refused; a replay before the first playback
    // ends still brings the grab button; the grab takes the first order
    @Test
    public void telPromptKeepsItsOrderThroughAnEarlyReplay() {
        login("13800000076");
        String first = server.createTelOrder("13900000076", REC);
        String second = server.createTelOrder("13900000077", REC);
        MainActivity a = online("13800000076");
        List<ShadowMediaPlayer> players = media();
        for (String id : new String[]{first, second}) {
            context.sendBroadcast(new Intent("com.norvavel.yuzhan.action.Tomservice").setPackage(context.getPackageName())
                    .putExtra("action", "telOrderIn").putExtra("data", "{\"orderId\":\"" + id + "\",\"recordUrl\":\""
                            + REC + "\",\"orderPushShowTime\":15,\"audioPreDuration\":0.5}"));
        }
        waitFor("the recording", () -> players.size() > 1 && players.get(1).isReallyPlaying());
        a.findViewById(R.id.replay_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(a, R.id.telqiangdan_button));
        a.findViewById(R.id.telqiangdan_button).performClick();
        waitFor("the grab", () -> server.orderStatus(first) == 1);
        assertEquals(0, server.orderStatus(second));
    }

    // Tel queue: an order that comes while the head is checked with the server stays queued, and the head is
    // broadcast once
    @Test
    public void telQueueKeepsAnOrderThatComesDuringTheCheck() {
        login("13800000077");
        String first = server.createTelOrder("13900000078", REC);
        String second = server.createTelOrder("13900000079", REC);
        service("13800000077");
        List<String> got = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if ("telOrderIn".equals(i.getStringExtra("action"))) {
                    got.add(JSON.parseObject(i.getStringExtra("data")).getString("orderId"));
                }
            }
        }, new IntentFilter("com.norvavel.yuzhan.action.Tomservice"), Context.RECEIVER_NOT_EXPORTED);
        service.insertTelOrder("{\"action\":\"telOrderIn\",\"orderId\":\"" + first + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        service.insertTelOrder("{\"action\":\"telOrderIn\",\"orderId\":\"" + second + "\"}");
        waitFor("the first", () -> got.contains(first));
        TomService.pushTelOrder(context);
        waitFor("the second", () -> got.contains(second) && queued().isEmpty());
        assertEquals(List.of(first, second), got);
    }

    // A camera move asks ArroundCar about the centre and marks the taxis there; locationbox centres on the car
    @Test
    public void mapMarksNearbyTaxisAndCentresOnTheCar() {
        // The other taxi's position is uploaded by this phone's service under that driver's token.
        login("13800000082");
        post("/driver/SetOnline", new HashMap<>(Map.of("isOnline", 1)));
        service("13800000082");
        fix(24.49, 118.1, 8);
        login("13800000081");
        waitFor("the other taxi", () -> post("/driver/ArroundCar", at(24.49, 118.1)).contains("vehicleNo"));
        String vehicle = JSON.parseObject(post("/driver/ArroundCar", at(24.49, 118.1))).getJSONArray("data")
                .getJSONObject(0).getString("vehicleNo");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TencentMap map = ((MapView) ((ViewGroup) a.findViewById(R.id.map_container)).getChildAt(0)).getMap();
        fix(24.4798, 118.0894, 1);
        waitFor("the taxi marker", () -> map.getMarkers().stream().map(Marker::getTitle).anyMatch(vehicle::equals));
        TomTMap.moveMapTo(map, 24.9, 118.6);
        a.findViewById(R.id.locationbox).performClick();
        assertEquals(24.4798, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(118.0894, map.getCameraPosition().target.getLongitude(), 1e-9);
    }
}
