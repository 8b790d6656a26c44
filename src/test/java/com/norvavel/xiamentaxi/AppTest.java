package com.norvavel.xiamentaxi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.norvavel.xiamentaxi.tom.TomHttp;
import com.norvavel.xiamentaxi.tom.TomUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Each test gets the stub server on a free loopback port, and the app's server setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = StubServer.start(0);
        TomHttp.serverUrl = server.url();
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
    }

    /** Runs the main looper until the condition holds: the app's replies come back from OkHttp's threads. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the screen's loading view is gone (a request it showed for has been answered). */
    protected void loaded(Activity screen) {
        waitFor("loaded", () -> screen.findViewById(R.id.loading_box).getVisibility() == View.GONE);
    }

    /** Sends one request through TomHttp and returns the reply's body, or "fail:msg" / "login". */
    protected String post(String path, HashMap<String, Object> params) {
        String[] reply = new String[1];
        TomHttp.post(context, path, params, new TomHttp.postInterface() {
            @Override
            public void success(String data) {
                reply[0] = data;
            }

            @Override
            public void fail(String msg) {
                reply[0] = "fail:" + msg;
            }

            @Override
            public void login() {
                reply[0] = "login";
            }
        });
        waitFor(path, () -> reply[0] != null);
        return reply[0];
    }

    /** Logs a driver in with the code the server printed, and stores the token as LoginActivity does. */
    protected String login(String mobile) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        post("/driver/LoginCaptcha", params);
        params.put("captcha", server.lastCode(mobile));
        String token = JSON.parseObject(post("/driver/LoginByCaptcha", params)).getJSONObject("data").getString("token");
        TomUtils.writeStorage(context, "token", token);
        return token;
    }
}
