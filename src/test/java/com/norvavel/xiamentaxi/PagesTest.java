/*
 * Robolectric tests for the app's web-view pages and the WeChat pay callback, run against the
 * AppTest server. The web helper pulls a page's WebView out of its webviewbox container. Each test
 * builds a page, reads the URL its shadow WebView last loaded, then calls the JavaScript interface
 * registered as "Tom" directly, as page script would. It then checks the listener calls, started
 * activities, stored token or server state that follow. The driver test sets up login, online
 * status, the service socket and a location fix before building the page.
 */
package com.norvavel.xiamentaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvavel.xiamentaxi.fragments.PrivacyFragment;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

public class PagesTest extends AppTest {
    /**
     * Takes child 0 of R.id.webviewbox, so each page checked must add its WebView as the first
     * child of that container.
     */
    private static WebView web(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webviewbox)).getChildAt(0);
    }

    // The policy pages load their URLs; the privacy page's agree/disagree reach the listener
    @Test
    public void policyPagesAndPrivacyBridge() {
        assertEquals("https://docs.example/privacy2.html",
                shadowOf(web(Robolectric.buildActivity(PrivacyActivity.class).setup().get())).getLastLoadedUrl());
        assertEquals("https://reg-policy.example/registry2.html",
                shadowOf(web(Robolectric.buildActivity(RegPolicyActivity.class).setup().get())).getLastLoadedUrl());
        // A bare FragmentActivity hosts the fragment, so the only webviewbox found under it is the
        // fragment's own.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PrivacyFragment fragment = new PrivacyFragment();
        // The builder records callbacks in order, so "agree disagree" proves each fired once,
        // agree first.
        StringBuilder said = new StringBuilder();
        fragment.setOnListener(new PrivacyFragment.OnListener() {
            public void agree() {
                said.append("agree ");
            }

            public void disagree() {
                said.append("disagree");
            }
        });
        // commitNow attaches the fragment synchronously, so its views exist before web(host) looks
        // them up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView web = web(host);
        assertEquals("https://app.example/privacyroot.html", shadowOf(web).getLastLoadedUrl());
        // The bridge object is called as plain Java, so no script runs and the listener is reached
        // directly.
        PrivacyFragment.JavaScriptinterface tom = (PrivacyFragment.JavaScriptinterface) shadowOf(web).getJavascriptInterface("Tom");
        tom.agree();
        tom.disagree();
        assertEquals("agree disagree", said.toString());
    }

    // The driver's page loads with the token; getLocation, goLogin, goSetting, and logout (token cleared, server told)
    @Test
    public void driverPageAndBridge() {
        String token = login("13800000012");
        // The driver is marked online first, so the final wait can see logout take it offline on
        // the server.
        post("/driver/SetOnline", new HashMap<>(Map.of("isOnline", 1)));
        assertTrue(server.isOnline("13800000012"));
        // ShadowMediaPlayer needs media info for each data source it prepares; this registers the
        // service's bundled sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/"
                + R.raw.musicbak), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.buildService(TomService.class).create();
        // A broadcast whose action extra is "onOpen" means the service's socket has opened.
        waitFor("socket", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "onOpen".equals(i.getStringExtra("action"))));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.48);
        fix.setLongitude(118.09);
        // The fix is simulated and the main looper idled so listeners receive it before the page
        // asks getLocation.
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        WebView web = web(activity);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?token=" + token));
        MyActivity.JavaScriptinterface tom = (MyActivity.JavaScriptinterface) shadowOf(web).getJavascriptInterface("Tom");
        JSONObject location = JSON.parseObject(tom.getLocation());
        assertEquals(24.48, location.getDoubleValue("lat"), 1e-9);
        assertEquals(118.09, location.getDoubleValue("lng"), 1e-9);
        tom.goLogin();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tom.goSetting();
        // The settings screen is read from the application's shadow rather than the activity's,
        // where the intent is looked for.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + context.getPackageName(), settings.getDataString());
        tom.logout();
        assertEquals("", TomUtils.getToken(context, "tom"));
        waitFor("logout on the server", () -> !server.isOnline("13800000012"));
    }

    // A WeChat pay result shows its toast and closes the callback screen
    @Test
    public void wechatPayResultToast() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A fresh PayResp keeps errCode at its default 0, which the callback shows as a successful
        // payment.
        PayResp resp = new PayResp();
        activity.onResp(resp);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The screen is already finishing, yet a second result still shows its own toast.
        activity.onResp(resp);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }
}
