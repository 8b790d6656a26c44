package com.norvavel.xiamentaxi.tom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.norvavel.xiamentaxi.OrderFinish;
import com.norvavel.xiamentaxi.OrderInArrivalStart;
import com.norvavel.xiamentaxi.OrderInPicked;
import com.norvavel.xiamentaxi.OrderInTaking;

/**
 * Opens the order page that matches an order's status.
 */
public class TomOrderPage {
    /**
     * Status 1 OrderInTaking, 2 OrderInArrivalStart, 3 OrderInPicked, 4 and 5 OrderFinish, each
     * with the order's order_cid; any other status (ended, cancelled) opens nothing.
     */
    public static void goOrderInService(JSONObject order, Context context) {
        Class<?> page;
        switch (order.getIntValue("status")) {
            case 1: page = OrderInTaking.class; break;
            case 2: page = OrderInArrivalStart.class; break;
            case 3: page = OrderInPicked.class; break;
            case 4:
            case 5: page = OrderFinish.class; break;
            default: return;
        }
        Intent intent = new Intent(context, page);
        intent.putExtra("order_cid", order.getString("order_cid"));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Called by the page from (context) whose status no longer matches: it is finished as well, so
     * an order no page handles leaves the driver on the main screen.
     */
    public static void goOrderInService(JSONObject order, Context context, Class<?> from) {
        goOrderInService(order, context);
        ((Activity) context).finish();
    }
}
