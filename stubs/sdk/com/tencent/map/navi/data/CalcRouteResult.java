// Stand-in for the Tencent navigation SDK's CalcRouteResult: the stand-in never recalculates a route, so it carries
// nothing.
package com.tencent.map.navi.data;

public class CalcRouteResult {
}
