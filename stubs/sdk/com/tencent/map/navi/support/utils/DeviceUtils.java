// Stand-in for the Tencent navigation SDK's DeviceUtils: a fresh random device id.
package com.tencent.map.navi.support.utils;

import java.util.UUID;

public class DeviceUtils {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
