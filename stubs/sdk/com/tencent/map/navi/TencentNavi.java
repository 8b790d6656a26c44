// Stand-in for the Tencent navigation SDK's TencentNavi: the stand-in needs no set-up, so these only accept the
// calls.
package com.tencent.map.navi;

import android.content.Context;

public class TencentNavi {

    public static void setUserAgreePrivacy(boolean agree) {
    }

    public static void init(Context context, Config config) {
    }

    public static class Config {

        public void setDeviceId(String deviceId) {
        }
    }
}
