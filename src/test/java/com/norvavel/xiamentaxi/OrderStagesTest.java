package com.norvavel.xiamentaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class OrderStagesTest extends AppTest {
    private String cid;

    /** A driver holding an order at status 1; pages 1 and F ask to confirm, pages 2 and 3 send at once. */
    @Before
    public void grabbed() {
        MainActivity.companyConfig = JSON.parseObject("{\"isShowArrivalConfirmButton\":1,\"isShowPayConfirmButton\":1}");
        login("13800000093");
        cid = server.createOrder("13900000004", "软件园二期", 24.49, 118.18, "厦门北站", "24.64", "118.07", 1, "", 1);
        action("QiangDan2");
    }

    @After
    public void unconfigure() {
        MainActivity.companyConfig = null;
    }

    // An order through OrderInTaking, OrderInArrivalStart, OrderInPicked and OrderFinish to the bill and cash paid
    @Test
    public void orderGoesThroughEveryStageToCashPaid() {
        Activity page = stage(open(OrderInTaking.class), R.id.tom_confirm, 2, OrderInArrivalStart.class);
        page = stage(page, 0, 3, OrderInPicked.class);
        Activity finish = stage(page, 0, 4, OrderFinish.class);
        loaded(finish);
        ((EditText) finish.findViewById(R.id.money_editText)).setText("25.5");
        finish.findViewById(R.id.sendbill_button).performClick();
        confirm(finish, R.id.tom_confirm_send);
        waitFor("bill", () -> server.orderStatus(cid) == 5);
        assertTrue(server.order(cid).contains("\"money\":\"25.5\""));
        loaded(finish);
        finish.findViewById(R.id.confirm_pay).performClick();
        confirm(finish, R.id.tom_confirm_pay);
        waitFor("cash paid", () -> server.orderStatus(cid) == 6 && finish.isFinishing());
    }

    // A cancel from OrderInTaking cancels on the server; the cancelled order has no page, so it only closes
    @Test
    public void cancelFromTheTakingPage() {
        Activity page = open(OrderInTaking.class);
        loaded(page);
        page.findViewById(R.id.cancel_button).performClick();
        confirm(page, R.id.tom_confirm_cancel);
        waitFor("cancel", () -> server.orderStatus(cid) == 7 && page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    // TomOrderPage: a page whose status no longer matches opens the page of the server's status (1, 5 here)
    @Test
    public void pagesRouteByTheServerStatus() {
        next(open(OrderInPicked.class), OrderInTaking.class);
        for (String step : new String[]{"ConfirmArrivalStart", "ConfirmPick", "ConfirmArrivalDest", "ConfirmSendBill"}) {
            action(step);
        }
        next(open(OrderInTaking.class), OrderFinish.class);
    }

    // An action the server refuses in the order's stage shows its message, and the page stays
    @Test
    public void anActionInTheWrongStageShowsTheRefusal() {
        Activity page = open(OrderInTaking.class);
        loaded(page);
        action("ConfirmArrivalStart");
        page.findViewById(R.id.controll_button).performClick();
        confirm(page, R.id.tom_confirm);
        waitFor("refusal", () -> "订单状态已变化，请刷新".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
    }

    // OrderFinish: an empty amount sets an error and sends nothing; a second decimal digit is refused, and a key
    // typed after a pasted longer amount is dropped
    @Test
    public void billAmountIsCheckedAndFiltered() {
        for (String step : new String[]{"ConfirmArrivalStart", "ConfirmPick", "ConfirmArrivalDest"}) {
            action(step);
        }
        Activity page = open(OrderFinish.class);
        loaded(page);
        EditText money = page.findViewById(R.id.money_editText);
        page.findViewById(R.id.sendbill_button).performClick();
        assertEquals("请输入收款金额", String.valueOf(money.getError()));
        assertEquals(View.GONE, page.findViewById(R.id.tom_confirm_send).getVisibility());
        money.setText("12");
        money.append(".");
        money.append("5");
        money.append("3");
        assertEquals("12.5", money.getText().toString());
        money.setText("12.34");
        money.append("5");
        assertEquals("12.34", money.getText().toString());
    }

    // While the order is not loaded (the server down), the stage pages' support, navigation, call and location
    // buttons do nothing
    @Test
    public void stageButtonsWaitForTheOrder() throws IOException {
        server.stop();
        for (Class<? extends Activity> kind : List.of(OrderInTaking.class, OrderInArrivalStart.class, OrderInPicked.class)) {
            Activity page = open(kind);
            loaded(page);
            for (int id : new int[]{R.id.kefu_button, R.id.navi_button, R.id.contact_client, R.id.fresh_location}) {
                page.findViewById(id).performClick();
            }
            assertNull(shadowOf(page).getNextStartedActivity());
        }
    }

    private void action(String path) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", cid);
        params.put("addr", "厦门");
        params.put("money", "30");
        assertEquals("0", JSON.parseObject(post("/driver/" + path, params)).getString("error"));
    }

    private Activity open(Class<? extends Activity> page) {
        return Robolectric.buildActivity(page, new Intent(context, page).putExtra("order_cid", cid)).setup().get();
    }

    private void confirm(Activity page, int dialog) {
        View box = page.findViewById(dialog);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.findViewById(R.id.confirm_box).performClick();
    }

    /** Presses the page's confirm control, then checks the server's status and the next page it opened. */
    private Activity stage(Activity page, int dialog, int status, Class<? extends Activity> next) {
        loaded(page);
        page.findViewById(R.id.controll_button).performClick();
        if (dialog != 0) {
            confirm(page, dialog);
        }
        waitFor("status " + status, () -> server.orderStatus(cid) == status);
        return Robolectric.buildActivity(next, next(page, next)).setup().get();
    }

    private Intent next(Activity page, Class<? extends Activity> next) {
        waitFor("page closed", page::isFinishing);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertEquals(cid, intent.getStringExtra("order_cid"));
        return intent;
    }
}
