// Stand-in for the Tencent Map SDK's TencentMapInitializer: the stand-in map collects nothing, so consent is only
// accepted.
package com.tencent.tencentmap.mapsdk.maps;

public class TencentMapInitializer {

    public static void setAgreePrivacy(boolean agree) {
    }
}
