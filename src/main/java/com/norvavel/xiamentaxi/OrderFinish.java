/*
 * Shows a finished taxi order to the driver, who can either confirm a cash payment or send the
 * passenger a bill for an entered amount. The order id arrives in the order_cid intent extra. Each
 * onResume and each press of the refresh button reloads the order through TomHttp, fills the
 * screen and keeps the order JSON in orderData. confirmPay and confirmSendBill both do nothing
 * until a load has succeeded, and they post the cid taken from the loaded order. Every request
 * shows a loading overlay that its complete callback hides, and any request may send the driver to
 * login. A sent bill triggers a reload, while a confirmed payment clears the pushed order and
 * closes the screen.
 */
package com.norvavel.xiamentaxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.alibaba.fastjson.JSONObject;
import com.norvavel.xiamentaxi.fragments.MainBottomFragment;
import com.norvavel.xiamentaxi.layout.TomConfirm;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomHttp;
import com.norvavel.xiamentaxi.tom.TomUtils;

import java.util.HashMap;
import java.util.Objects;

public class OrderFinish extends AppCompatActivity {

    /**
     * Order JSON from the last successful load. It stays null until then, which keeps both the pay
     * and the bill actions from sending anything.
     */
    private JSONObject orderData;
    private Context activityContext;
    private final int myOrderStatus0 = 4;
    private final int myOrderStatus1 = 5;
    private String order_cid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_finish);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityContext = this;
        initClick();
        initInput();
        // This is read after the click handlers are installed, but its first use is checkOrder in
        // onResume, which runs after onCreate has returned.
        order_cid = getIntent().getStringExtra("order_cid");

    }

    /**
     * Limits the amount field through LengthFilter to at most one digit after the decimal point.
     */
    private void initInput() {
        EditText editText = findViewById(R.id.money_editText);
        editText.setFilters(new InputFilter[]{new LengthFilter(1)});
    }

    /**
     * Loads the order by cid and renders it. The overlay shown here is hidden again in complete().
     */
    private void checkOrder() {
        findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
        TomHttp.post(getApplicationContext(), "/driver/CheckOrderByCid", new HashMap<String, Object>() {{
            put("cid", order_cid);
        }}, new TomHttp.postInterface() {
            @Override
            public void success(String data) {
                JSONObject jsonObj = JSONObject.parseObject(data);
                // The order object is read from data.order in the response and kept for the pay
                // and bill actions.
                OrderFinish.this.orderData = jsonObj.getJSONObject("data").getJSONObject("order");
                AppCompatTextView order_type_box = findViewById(R.id.order_type_box);
                AppCompatTextView start_textview = findViewById(R.id.start_textview);
                LinearLayoutCompat end_box = findViewById(R.id.end_box);
                AppCompatTextView end_textview = findViewById(R.id.end_textview);
                LinearLayoutCompat item_sender_box = findViewById(R.id.item_sender);
                AppCompatTextView item_sender_contactor = findViewById(R.id.item_sender_contactor);
                AppCompatTextView item_sender_addr = findViewById(R.id.item_sender_addr);
                LinearLayoutCompat item_recipien_box = findViewById(R.id.item_recipien);
                AppCompatTextView item_recipien_contactor = findViewById(R.id.item_recipien_contactor);
                AppCompatTextView item_recipien_addr = findViewById(R.id.item_recipien_addr);
                LinearLayoutCompat item_box = findViewById(R.id.item_box);
                AppCompatTextView item_text = findViewById(R.id.item_text);
                AppCompatTextView order_mobile = findViewById(R.id.order_mobile);
                AppCompatTextView caller_textview = findViewById(R.id.caller_textview);
                LinearLayoutCompat caller_box = findViewById(R.id.caller_box);

                String userMobile = OrderFinish.this.orderData.getString("userMobile");
                order_mobile.setText(userMobile);
                order_mobile.setOnClickListener(v -> {
                    TomUtils.callPhone((Activity) OrderFinish.this.activityContext, userMobile);
                });

                order_type_box.setText(OrderFinish.this.orderData.getString("typeName"));
                start_textview.setText(OrderFinish.this.orderData.getString("startTitle"));
                String endLat = OrderFinish.this.orderData.getString("endLat");
                String endTitle = OrderFinish.this.orderData.getString("endTitle");
                // An empty endLat means no destination was set, so endLat "" shows 未指定 instead of
                // endTitle; a null endLat still shows endTitle.
                end_textview.setText("".equals(endLat) ? "未指定" : endTitle);
                // The raw value is cast to int, so order_type must come back as a JSON integer or
                // the cast throws.
                int order_type = (int) OrderFinish.this.orderData.get("order_type");
                // Order types 2 and 5 hide the destination row completely.
                if (2 == order_type || 5 == order_type) {
                    end_box.setVisibility(View.GONE);
                }

                String order_caller_mobile = OrderFinish.this.orderData.getString("order_caller_mobile");

                // The caller row stays hidden unless a non-empty caller number is present.
                if (order_caller_mobile != null && !"".equals(order_caller_mobile)) {
                    caller_textview.setText(order_caller_mobile);
                    caller_textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TomUtils.callPhone((Activity) OrderFinish.this.activityContext, order_caller_mobile);
                        }
                    });
                    caller_box.setVisibility(View.VISIBLE);

                }

                String order_item_desc = OrderFinish.this.orderData.getString("order_item_desc");
                String order_item_sender_str = OrderFinish.this.orderData.getString("order_item_sender");
                String order_item_recipient_str = OrderFinish.this.orderData.getString("order_item_recipient");

                // Types 9 and 10 are item orders. Their sender and recipient fields hold JSON
                // strings that are parsed here, and each contact line dials its own number when
                // tapped.
                if (9 == order_type || 10 == order_type) { //物品
                    JSONObject order_item_sender = JSONObject.parseObject(order_item_sender_str);
                    String senderContactor = order_item_sender.getString("contactor");
                    String senderPhone = order_item_sender.getString("mobilephone");
                    String senderAddr = order_item_sender.getString("addr");

                    item_sender_contactor.setText(senderContactor + " " + senderPhone);
                    item_sender_contactor.setOnClickListener(v -> {
                        TomUtils.callPhone((Activity) OrderFinish.this.activityContext, senderPhone);
                    });
                    item_sender_addr.setText(senderAddr);


                    JSONObject order_item_recipient = JSONObject.parseObject(order_item_recipient_str);
                    String recipientContactor = order_item_recipient.getString("contactor");
                    String recipientPhone = order_item_recipient.getString("mobilephone");
                    String recipientAddr = order_item_recipient.getString("addr");

                    item_recipien_contactor.setText(recipientContactor + " " + recipientPhone);
                    item_recipien_contactor.setOnClickListener(v -> {
                        TomUtils.callPhone((Activity) OrderFinish.this.activityContext, recipientPhone);
                    });
                    item_recipien_addr.setText(recipientAddr);

                    // The item rows become visible only for these two types; for other types they
                    // keep whatever visibility the layout gives them.
                    item_text.setText(order_item_desc);

                    item_sender_box.setVisibility(View.VISIBLE);
                    item_recipien_box.setVisibility(View.VISIBLE);
                    item_box.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void fail(String data) {
                // A failed load closes the screen, since there is no order to show or act on.
                Toast.makeText(OrderFinish.this.activityContext, data, Toast.LENGTH_SHORT).show();
                ((Activity) OrderFinish.this.activityContext).finish();
            }

            @Override
            public void login() {
                OrderFinish.this.goLogin();
            }

            @Override
            public void complete() {
                // Hides the overlay that was shown at the start of checkOrder.
                findViewById(R.id.loading_box).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the login screen and closes this one, so going back does not return to an order the
     * session can no longer reach.
     */
    private void goLogin() {
        startActivity(new Intent(this.activityContext, LoginActivity.class));
        finish();
    }


    /**
     * Wires the back, pay, refresh and bill buttons, plus the two confirmation dialogs that stand
     * between a press and its request.
     */
    private void initClick() {
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.confirm_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment skips the dialog only when a config exists and isShowPayConfirmButton is
                // anything other than 1, for example 0.
                if (null == MainActivity.companyConfig) {
                    //没有配置时也弹窗确认
                    OrderFinish.this.findViewById(R.id.tom_confirm_pay).setVisibility(View.VISIBLE);
                } else if (MainActivity.companyConfig.getIntValue("isShowPayConfirmButton") == 1) {
                    //显示 => 多确认一下
                    OrderFinish.this.findViewById(R.id.tom_confirm_pay).setVisibility(View.VISIBLE);
                } else {
                    //不显示 => 直接支付
                    OrderFinish.this.confirmPay();
                }
            }
        });

        TomConfirm tom_confirm_pay = findViewById(R.id.tom_confirm_pay);
        // Cancel, a background tap and confirm all hide the dialog; only confirm goes on to pay.
        tom_confirm_pay.setOnClickListner(new TomConfirm.OnClickListner() {
            @Override
            public void onCancel() {
                tom_confirm_pay.setVisibility(View.GONE);
            }

            @Override
            public void onConfirm() {
                tom_confirm_pay.setVisibility(View.GONE);
                OrderFinish.this.confirmPay();
            }

            @Override
            public void onBgClick() {
                tom_confirm_pay.setVisibility(View.GONE);
            }
        });


        // Reloads the order by hand, the same way onResume does.
        findViewById(R.id.fresh_button).setOnClickListener(v -> {
            checkOrder();
        });

        findViewById(R.id.sendbill_button).setOnClickListener(v -> {
            EditText editText = findViewById(R.id.money_editText);
            // An empty amount shows an inline error on the field and keeps the send dialog hidden.
            if(TextUtils.isEmpty(Objects.requireNonNull(editText.getText()).toString())){
                editText.setError("请输入收款金额");
            }else{
                //确保收款金额填写后
                findViewById(R.id.tom_confirm_send).setVisibility(View.VISIBLE);
            }
        });

        TomConfirm tom_confirm_send = findViewById(R.id.tom_confirm_send);
        // Follows the same pattern as the pay dialog: only confirm sends the bill.
        tom_confirm_send.setOnClickListner(new TomConfirm.OnClickListner() {
            @Override
            public void onCancel() {
                tom_confirm_send.setVisibility(View.GONE);
            }

            @Override
            public void onConfirm() {
                tom_confirm_send.setVisibility(View.GONE);
                OrderFinish.this.confirmSendBill();
            }

            @Override
            public void onBgClick() {
                tom_confirm_send.setVisibility(View.GONE);
            }
        });



    }

    /**
     * 确认已经收到现金
     */
    private void confirmPay() {
        // No request is sent until an order has loaded.
        if (null == orderData) {
            return;
        }
        findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
        TomHttp.post(getApplicationContext(), "/driver/ConfirmPay", new HashMap<String, Object>() {{
            // Uses the cid from the loaded order, not the intent extra.
            put("orderId", orderData.getString("order_cid"));
        }}, new TomHttp.postInterface() {
            @Override
            public void success(String data) {
                TomService.speak("代客支付成功");
                // Clears the order held by MainBottomFragment before this screen closes.
                MainBottomFragment.pushOrderEntity = null;
                OrderFinish.this.finish();
            }

            @Override
            public void fail(String data) {
                Toast.makeText(OrderFinish.this.activityContext, data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void login() {
                OrderFinish.this.goLogin();
            }

            @Override
            public void complete() {
                findViewById(R.id.loading_box).setVisibility(View.GONE);
            }
        });
    }

    /**
     * 发送帐单给乘客
     */
    private void confirmSendBill() {
        // Like confirmPay, this needs a loaded order first.
        if (null == orderData) {
            return;
        }
        findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
        TomHttp.post(getApplicationContext(), "/driver/ConfirmSendBill", new HashMap<String, Object>() {{
            put("orderId", orderData.getString("order_cid"));
            // The amount is sent as the field's Editable, read when this map is built, which
            // happens after the confirm press.
            put("money", ((EditText)findViewById(R.id.money_editText)).getText());
        }}, new TomHttp.postInterface() {
            @Override
            public void success(String data) {
                TomService.speak("帐单发送成功");
                // Reloads the order so that the screen reflects the bill just sent.
                OrderFinish.this.checkOrder();
            }

            @Override
            public void fail(String data) {
                Toast.makeText(OrderFinish.this.activityContext, data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void login() {
                OrderFinish.this.goLogin();
            }

            @Override
            public void complete() {
                findViewById(R.id.loading_box).setVisibility(View.GONE);
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also brings the order up to date when the driver returns from another
        // screen, such as a phone call.
        checkOrder();
    }

    /**
     * Input filter that caps the digits after the first dot in the already entered text at
     * decimal_length, judged from the text before the edit.
     */
    public static class LengthFilter implements InputFilter {

        private final int decimal_length;

        public LengthFilter(int decimal_length) {
            this.decimal_length = decimal_length;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Deletions arrive as an empty source; returning null keeps the edit unchanged.
            if ("".equals(source.toString())) {
                return null;
            }
            String dValue = dest.toString();
            String[] splitArray = dValue.split("\\.");
            // When the current text has no digits after a dot, input passes unchanged. For
            // example, "12" or "12." both pass, because split drops the trailing empty part of
            // "12.".
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                // With decimal_length 1 and dest "12.5": diff = 1 + 1 - 1 = 1. One character is
                // cut from the end of the typed text, so a single key press yields nothing. A
                // pasted "12.34" gives a diff larger than the typed text, which is then cut whole.
                int diff = dotValue.length() + 1 - decimal_length;
                if (diff > 0) {
                    // Math.max stops the cut from ending before start.
                    return source.subSequence(start, Math.max(start, end - diff));
                }
            }
            return null;
        }
    }


}
