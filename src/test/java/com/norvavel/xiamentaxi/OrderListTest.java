/*
 * Exercises OrderListActivity's four pager lists (nearby, phone, intercity, current) against
 * orders created directly on the stub server. It checks which rows each list shows, what a grab
 * does when it succeeds and when another driver was first, how a rebound intercity row resets, and
 * how the current list replays a phone order's recording. Tests switch drivers by logging in
 * again, since the stored token decides who each request acts for. The helpers find a page in the
 * ViewPager by its class and read either the adapter's data or the first bound row's views,
 * waiting until the asynchronous replies have landed.
 */
package com.norvavel.xiamentaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvavel.xiamentaxi.layout.TomArroudOrderListView;
import com.norvavel.xiamentaxi.layout.TomCityOrderListView;
import com.norvavel.xiamentaxi.layout.TomCurrentOrderListView;
import com.norvavel.xiamentaxi.layout.TomTelOrderListView;
import com.norvavel.xiamentaxi.service.TomService;
import com.tencent.map.fusionlocation.model.TencentGeoLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringJoiner;

public class OrderListTest extends AppTest {
    /**
     * Recording address of the phone order in the last test; the media player shadow plays it only
     * once media info is registered for that address.
     */
    private static final String REC = "http://127.0.0.1/record/1.mp3";

    /**
     * Each test starts with a fixed location in TomService's static field, and it is cleared
     * afterwards so other test classes do not inherit it.
     */
    @Before
    public void locate() {
        TomService.mTencentGeoLocation = new TencentGeoLocation(24.48, 118.09, 0, "厦门站");
    }

    @After
    public void unlocate() {
        TomService.mTencentGeoLocation = null;
    }

    // Each of the four lists shows the server's rows; a grab from the nearby list opens OrderInTaking for it;
    // each filter of the current tab shows the orders its label names
    @Test
    public void listsShowTheServerRowsAndAGrabOpensTheOrder() {
        login("13800000091");
        // One paid and one cancelled order of this driver feed the current tab's finished and
        // cancelled filters.
        String paid = ended("13900000004", true);
        String cancelled = ended("13900000005", false);
        String near = server.createOrder("13900000001", "中山路", 24.45, 118.08, "", "", "", 1, "", 0);
        String city = server.createOrder("13900000002", "厦门站", 24.47, 118.11, "泉州", "24.87", "118.67", 3, "", 2);
        String tel = server.createTelOrder("13900000003", "");
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // The nearby list must hold exactly the new nearby order, not the intercity, phone or
        // ended ones.
        waitFor("nearby rows", () -> near.equals(ids(list, TomArroudOrderListView.class, "order_cid")));
        grab(list);
        // A successful grab finishes the list and starts OrderInTaking with the grabbed order_cid.
        waitFor("grab", list::isFinishing);
        Intent taking = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderInTaking.class.getName(), taking.getComponent().getClassName());
        assertEquals(near, taking.getStringExtra("order_cid"));

        OrderListActivity current = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(context, OrderListActivity.class).putExtra("targetIndex", "current")).setup().get();
        waitFor("current rows", () -> near.equals(ids(current, TomCurrentOrderListView.class, "order_cid")));
        // That opening loads the current tab twice (onPageSelected, then onResume), so the filters are pressed on a
        // list whose current tab was opened by its tab, which loads it once.
        OrderListActivity tabs = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        tabs.findViewById(R.id.bottom_box_3).performClick();
        waitFor("current tab rows", () -> near.equals(ids(tabs, TomCurrentOrderListView.class, "order_cid")));
        String[] labels = {"进行中", "已完成", "已取消", "全部"};
        // For the all filter, rows come in the server's order: the open order, then the cancelled
        // one, then the paid one.
        String[] rows = {near, paid, cancelled, near + "," + cancelled + "," + paid};
        int[] radios = {R.id.radio_0_0, R.id.radio_0_1, R.id.radio_0_2, R.id.radio_0_3};
        // i runs 1 to 4, so row goes 1, 2, 3, 0: finished, cancelled, all, and in progress last,
        // which checks that switching back reloads instead of keeping the previous filter's rows.
        for (int i = 1; i <= 4; i++) {
            int row = i % 4;
            RadioButton radio = page(tabs, TomCurrentOrderListView.class).findViewById(radios[row]);
            assertEquals(labels[row], radio.getText().toString());
            radio.performClick();
            waitFor(labels[row], () -> rows[row].equals(ids(tabs, TomCurrentOrderListView.class, "order_cid")));
        }
        tabs.findViewById(R.id.bottom_box_1).performClick();
        // Phone-order rows carry their id under cid rather than order_cid.
        waitFor("tel rows", () -> tel.equals(ids(tabs, TomTelOrderListView.class, "cid")));
        tabs.findViewById(R.id.bottom_box_2).performClick();
        waitFor("city rows", () -> city.equals(ids(tabs, TomCityOrderListView.class, "order_cid")));
    }

    // The server refuses an order another driver took first; the list shows its message and stays
    @Test
    public void aGrabAfterAnotherDriverIsRefused() {
        login("13800000091");
        String near = server.createOrder("13900000001", "中山路", 24.45, 118.08, "", "", "", 1, "", 0);
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        waitFor("nearby rows", () -> near.equals(ids(list, TomArroudOrderListView.class, "order_cid")));
        // A second driver grabs the order through the API while the first driver's list still
        // shows it; logging the first driver back in makes the list's grab act for that driver.
        login("13800000092");
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", near);
        assertEquals("0", JSON.parseObject(post("/driver/QiangDan2", params)).getString("error"));
        login("13800000091");
        grab(list);
        // The refusal shows the server's message and leaves the list open with no page started.
        waitFor("refusal", () -> "订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isFinishing());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    // In the intercity list, a row that showed another driver's order shows the next order's grab button and no driver
    @Test
    public void cityRowShowsItsOwnGrabButtonAndDriver() {
        login("13800000092");
        // An intercity order that the other driver grabs, so its row shows a driver.
        String taken = server.createOrder("13900000006", "厦门站", 24.47, 118.11, "泉州", "24.87", "118.67", 3, "", 2);
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", taken);
        assertEquals("0", JSON.parseObject(post("/driver/QiangDan2", params)).getString("error"));
        login("13800000091");
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // The lists share one loading view: the nearby page's opening reply, then the intercity tab's, each hides it,
        // so the filter's reply is the last to fill the list.
        loaded(list);
        list.findViewById(R.id.bottom_box_2).performClick();
        loaded(list);
        page(list, TomCityOrderListView.class).findViewById(R.id.radio_3_1).performClick();
        // The first row is looked up twice because it may still be unbound (null) while the list
        // is being refilled.
        waitFor("the taken row", () -> inFirstRow(list, TomCityOrderListView.class, R.id.driver_box) != null
                && inFirstRow(list, TomCityOrderListView.class, R.id.driver_box).getVisibility() == View.VISIBLE);
        // A new open intercity order is created after the list is shown, so the first row's views,
        // which last showed the taken order, are rebound to it when the filter switches back.
        server.createOrder("13900000007", "集美", 24.58, 118.1, "泉州", "24.87", "118.67", 3, "", 1);
        page(list, TomCityOrderListView.class).findViewById(R.id.radio_3_0).performClick();
        waitFor("the open row", () -> inFirstRow(list, TomCityOrderListView.class, R.id.pushorder_start) != null
                && "集美".contentEquals(((TextView) inFirstRow(list, TomCityOrderListView.class, R.id.pushorder_start)).getText()));
        // Rebinding must show the grab button again and hide both driver views, not keep the
        // previous row's state.
        assertEquals(View.VISIBLE, inFirstRow(list, TomCityOrderListView.class, R.id.qiangdan_button).getVisibility());
        assertEquals(View.GONE, inFirstRow(list, TomCityOrderListView.class, R.id.driver_box).getVisibility());
        assertEquals(View.GONE, inFirstRow(list, TomCityOrderListView.class, R.id.driver_addr).getVisibility());
    }

    // In the current list, listening to a phone order again releases the player of the last listen
    @Test
    public void listeningAgainReleasesTheLastPlayer() {
        login("13800000091");
        HashMap<String, Object> params = new HashMap<>();
        // The phone order with a recording is grabbed first, so it appears on the current tab.
        params.put("orderId", server.createTelOrder("13900000003", REC));
        assertEquals("0", JSON.parseObject(post("/driver/QiangDanTel2", params)).getString("error"));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every shadow player created from here on is recorded, in creation order.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        // The recording gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(REC), new MediaInfo(1000, 0));
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        list.findViewById(R.id.bottom_box_3).performClick();
        waitFor("the tel row", () -> inFirstRow(list, TomCurrentOrderListView.class, R.id.listen_button) != null);
        View listen = inFirstRow(list, TomCurrentOrderListView.class, R.id.listen_button);
        listen.performClick();
        listen.performClick();
        // The second listen must have released the first listen's player, which puts it in END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /** An order this driver grabbed and then took to payment, or that its passenger then cancelled. */
    private String ended(String mobile, boolean paid) {
        String cid = server.createOrder(mobile, "中山路", 24.45, 118.08, "", "", "", 1, "", 0);
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", cid);
        for (String path : paid ? new String[]{"QiangDan2", "ConfirmArrivalStart", "ConfirmPick", "ConfirmArrivalDest",
                "ConfirmPay"} : new String[]{"QiangDan2"}) {
            assertEquals("0", JSON.parseObject(post("/driver/" + path, params)).getString("error"));
        }
        if (!paid) {
            server.cancelOrder(cid);
        }
        return cid;
    }

    /**
     * Finds the pager child of the given class, or null while no such page is attached.
     */
    private static View page(Activity list, Class<?> kind) {
        ViewGroup pager = list.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (kind.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The key of each row the page's list holds, joined by ","; "" while the page is not attached. */
    @SuppressWarnings("unchecked")
    private static String ids(Activity list, Class<?> kind, String key) {
        View page = page(list, kind);
        StringJoiner ids = new StringJoiner(",");
        if (page != null) {
            RecyclerView rows = page.findViewById(R.id.recyclerView);
            // Reads the adapter's data, not the views, so rows count even before they are laid
            // out.
            for (HashMap<String, Object> row : ((BaseQuickAdapter<HashMap<String, Object>, ?>) rows.getAdapter()).getData()) {
                ids.add(String.valueOf(row.get(key)));
            }
        }
        return ids.toString();
    }

    /** The view with that id in the first row of the page's list as bound, or null. */
    private static View inFirstRow(Activity list, Class<?> kind, int id) {
        RecyclerView rows = page(list, kind).findViewById(R.id.recyclerView);
        // No holder exists for position 0 until the row is laid out, hence null.
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView.findViewById(id);
    }

    private void grab(Activity list) {
        // Clicking needs a bound row, so grab waits for the first nearby row's button first.
        waitFor("row bound", () -> inFirstRow(list, TomArroudOrderListView.class, R.id.qiangdan_button) != null);
        inFirstRow(list, TomArroudOrderListView.class, R.id.qiangdan_button).performClick();
    }
}
