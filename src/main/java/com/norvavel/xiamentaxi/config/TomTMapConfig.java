/*
 * Map settings held as mutable public statics: marker icon sizes, the location interval and the
 * starting zoom.
 */
package com.norvavel.xiamentaxi.config;

public class TomTMapConfig {

    // 地图当前位置icon的大小
    public static int locationIconSize = 80;
    // 地图当前位置交班icon的大小
    public static int shiChangeIconSize = 80;

    // 定位时间间隔
    public static int locationIntervalTime = 10 * 1000;

    // 地图初始zoom
    public static float initZoom = 16f;

    // 终点选点的marker大小
    public static int destinationIconSize = 80;



}
