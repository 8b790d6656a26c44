/*
 * Drives TomHttp against the stub server and checks how each kind of reply maps onto the callback.
 */
package com.norvavel.xiamentaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;

public class HttpTest extends AppTest {
    // TomHttp's reply handling: success body, refusal message, log in again, HTTP error, no server
    @Test
    public void replyHandling() throws IOException {
        HashMap<String, Object> params = new HashMap<>();
        // Without a stored token the reply carries error 401, the only case that becomes login.
        assertEquals("login", post("/driver/CheckOrder2", params));
        login("13800000005");
        assertTrue(post("/driver/CheckOrder2", params).contains("\"isOnline\":0"));
        params.put("mobile", "12");
        assertEquals("fail:手机号码格式不正确", post("/driver/LoginCaptcha", params));
        // An unknown path, and after stop a refused connection, both end as fail with an empty
        // message, the branch where no error field was read.
        assertEquals("fail:", post("/driver/NoSuchPath", params));
        server.stop();
        assertEquals("fail:", post("/driver/CheckOrder2", params));
    }
}
