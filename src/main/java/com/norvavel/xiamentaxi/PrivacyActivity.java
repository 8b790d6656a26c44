/*
 * Shows the privacy policy page inside an embedded web view placed in the webviewbox container,
 * and the back button closes the screen. initView builds the web view and starts the page load
 * once setContentView has created the container.
 */
package com.norvavel.xiamentaxi;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.just.agentweb.AgentWeb;

public class  PrivacyActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }
    private void initView() {
        findViewById(R.id.back_button).setOnClickListener( v -> {
            finish();
        });
        LinearLayoutCompat linearLayoutCompat = findViewById(R.id.webviewbox);
        // The web view fills the container through MATCH_PARENT in both directions and uses strict
        // security checking. interceptUnkownUrl is enabled so links the page cannot handle are
        // intercepted.
        AgentWeb.with(this)
                .setAgentWebParent(linearLayoutCompat, -1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(-1,3)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go("https://docs.example/privacy2.html");
    }

}
