/*
 * Shows one web page inside the app. onCreate sets the layout and keeps the screen on, then
 * initView puts an AgentWeb browser inside the webviewbox container and loads the page; the back
 * button closes the activity.
 */
package com.norvavel.xiamentaxi;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.just.agentweb.AgentWeb;

public class RegPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_policy);

        // 屏幕不自动息屏
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        initView();
    }

    /**
     * This must run after setContentView, because it looks up webviewbox and back_button in the
     * inflated layout. Before that, both lookups return null.
     */
    private void initView() {

        LinearLayoutCompat webviewbox = findViewById(R.id.webviewbox);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());

        // The web view fills webviewbox in both directions.
        AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(webviewbox, -1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator(-1,3)// 默认颜色的进度条，高度为3
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go("https://reg-policy.example/registry2.html");


    }

}
