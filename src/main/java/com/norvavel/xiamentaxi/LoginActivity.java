/*
 * Runs a sign-in screen that uses a phone number and an SMS code. initView wires up the widgets:
 * the phone field gets a clear icon, and the code button checks the number and calls getCaptcha.
 * The sign-in card checks the number, the code and the agreement checkbox, then calls login.
 * getCaptcha posts the number; if the reply's error field is "0", it starts a 60-second countdown
 * on the code button. login posts the number and code, stores the returned token, calls
 * TomService.sendToken and shows a confirm dialog whose confirm opens MainActivity and closes this
 * screen. Both requests show the loading overlay and hide it in complete.
 */
package com.norvavel.xiamentaxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;
import com.norvavel.xiamentaxi.layout.TomConfirm;
import com.norvavel.xiamentaxi.layout.TomLoading;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomAfterTextChangedListener;
import com.norvavel.xiamentaxi.tom.TomHttp;
import com.norvavel.xiamentaxi.tom.TomUtils;

import java.util.HashMap;
import java.util.Objects;

public class LoginActivity extends AppCompatActivity {
    /**
     * Activity context used for Toasts in the HTTP callbacks; it is set in onCreate before
     * initView attaches any listener.
     */
    private Context that;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Keeps the display on while this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        that=this;
        initView();
    }

    private AppCompatEditText phone_box;
    private MaterialButton captcha_button;
    private AppCompatEditText captcha_box;
    private MaterialCheckBox check_box;
    private MaterialTextView tips_box;
    private AppCompatImageView del_box;
    private TomLoading load_box;
    /**
     * Finds each view once and attaches every listener. login, getCaptcha and counteTime read the
     * fields filled here, so this must run before any of them.
     */
    private void initView(){

        phone_box=findViewById(R.id.phone_box);
        captcha_button=findViewById(R.id.captcha_button);
        MaterialCardView login_button=findViewById(R.id.login_button);
        captcha_box=findViewById(R.id.captcha_box);
        check_box=findViewById(R.id.check_box);
        tips_box=findViewById(R.id.tips_box);
        del_box=findViewById(R.id.del_box);
        load_box=findViewById(R.id.load_box);

        //返回
        findViewById(R.id.back_button).setOnClickListener(view -> {finish();});
        //隐私协议
        findViewById(R.id.privacy_button).setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(),PrivacyActivity.class);
            startActivity(intent);
        });

        //用户协议
        findViewById(R.id.reg_button).setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(),RegPolicyActivity.class);
            startActivity(intent);
        });
        //删除图标
        phone_box.addTextChangedListener(new TomAfterTextChangedListener(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The clear icon follows the field's content: it shows after even one typed digit
                // and hides once the field is empty.
                if(s.toString().length()>0){ del_box.setVisibility(View.VISIBLE);}
                else { del_box.setVisibility(View.GONE);}
            }
        });

        // Losing focus always hides the icon; gaining focus shows it only if the field already
        // holds text, which matches the text listener.
        phone_box.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                del_box.setVisibility(View.GONE);
                return;
            }
            if(Objects.requireNonNull(phone_box.getText()).length()>0){ del_box.setVisibility(View.VISIBLE);}
            else{ del_box.setVisibility(View.GONE);}
        });

        del_box.setOnClickListener(view -> {
            // Emptying the text also fires the text listener above, which hides the icon.
            phone_box.setText("");
        });



        //获取验证码
        captcha_button.setOnClickListener(view -> {
           // The number is checked locally with TomUtils.isMobile; a failing number shows an
           // inline error and no request is sent.
           if(!TomUtils.isMobile(Objects.requireNonNull(phone_box.getText()).toString())){
               phone_box.setError("请输入正确的手机号码");
               return;
           }
           getCaptcha();
        });
        //用户服务协议阅读复选框
        check_box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The reminder under the checkbox is the inverse of its state: checked hides it,
            // unchecked shows it.
            int vis =isChecked?View.GONE:View.VISIBLE;
            tips_box.setVisibility(vis);
        });
        //登录
        login_button.setOnClickListener(view -> {
            //检查是否是有效的手机号码
            if(!TomUtils.isMobile(Objects.requireNonNull(phone_box.getText()).toString())){
                phone_box.setError("请输入正确的手机号码");
                return;
            }
            // Checks run in order: number, then code, then agreement. The first failure returns,
            // so one tap shows at most one message.
            if(TextUtils.isEmpty(Objects.requireNonNull(captcha_box.getText()).toString())){
                captcha_box.setError("请输入验证码");
                return;
            }
            //检查是否已选择用户协议复选框
            if(!check_box.isChecked()){ tips_box.setVisibility(View.VISIBLE); return;}
            //登录
            login();
        });

        // This dialog is shown only after a successful login. Only onConfirm acts: it opens
        // MainActivity and finishes this activity.
        tomconfirm_box = findViewById(R.id.tomconfirm_box);
        tomconfirm_box.setOnClickListner(new TomConfirm.OnClickListner() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onBgClick() {

            }
        });
    }

    TomConfirm tomconfirm_box;
    /**
     * Posts the typed number and code to /driver/LoginByCaptcha with the loading overlay visible;
     * complete hides the overlay.
     */
    private void login(){
        load_box.setVisibility(View.VISIBLE);
        HashMap<String,Object> params = new HashMap<>();
        params.put("mobile",phone_box.getText());
        params.put("captcha",captcha_box.getText());
        TomHttp.post(getApplicationContext(), "/driver/LoginByCaptcha", params, new TomHttp.postInterface() {

            @Override
            public void success(String res) {
                // The token is read from data.token and written to storage under "token" before
                // the dialog appears and before TomService.sendToken is called.
                JSONObject jo =JSONObject.parseObject(res);
                JSONObject data = jo.getJSONObject("data");
                String token = data.getString("token");
                TomUtils.writeStorage(getApplicationContext(),"token",token);
                tomconfirm_box.setVisibility(View.VISIBLE);
               TomService.sendToken(getApplicationContext());
            }

            @Override
            public void fail(String error) {
               // A non-empty error from TomHttp is shown as it is; an empty one falls back to a
               // generic check-your-network message.
               if(!"".equals(error)) Toast.makeText(that, error, Toast.LENGTH_SHORT).show();
               else Toast.makeText(that, "请检查网络", Toast.LENGTH_SHORT).show();


            }

            @Override
            public void complete() {
                load_box.setVisibility(View.GONE);
            }

            @Override
            public void login() {

            }
        });
    }
    private void getCaptcha(){
        load_box.setVisibility(View.VISIBLE);
        HashMap<String,Object> params = new HashMap<>();
        params.put("mobile",phone_box.getText());
        TomHttp.post(getApplicationContext(),"/driver/LoginCaptcha",params,new TomHttp.postInterface() {
            @Override
            public void success(String res) {
                // This reply's error field is compared with "0". Any other value shows the reply's
                // msg and skips the countdown, so the button stays enabled.
                JSONObject jo =JSONObject.parseObject(res);
                String error = jo.getString("error");
                if(!error.equals("0")){
                    String msg = jo.getString("msg");
                    Toast.makeText(that, msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The countdown starts only after the server accepts the request.
                counteTime(60);
            }

            @Override
            public void fail(String error) {
                Toast.makeText(that, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void login() {

            }

            @Override
            public void complete() {
                load_box.setVisibility(View.GONE);
            }
        });
    }
    private CountDownTimer timer;
    /**
     * Disables the code button and relabels it each second with the whole seconds left. Integer
     * division truncates, so 59400 ms remaining shows "59S". onFinish re-enables the button with a
     * retry label. The timer is kept in a field so onDestroy can cancel it.
     */
    private void counteTime(int second){
        captcha_button.setEnabled(false);
       // second*1000 gives the length in milliseconds, so 60 gives 60000 with a 1000 ms tick.
       timer = new CountDownTimer(second*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                captcha_button.setText(millisUntilFinished / 1000 +"S");
            }

            @Override
            public void onFinish() {
                captcha_button.setEnabled(true);
                captcha_button.setText("重新获取");
            }
        };

        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }
}
