// Stand-in for the Tencent navigation SDK's route search callback.
package com.tencent.map.navi;

import com.tencent.map.navi.data.CalcRouteResult;
import com.tencent.map.navi.data.RouteData;

import java.util.ArrayList;

public interface TencentRouteSearchCallback {

    void onCalcRouteSuccess(CalcRouteResult result);

    void onCalcRouteFailure(CalcRouteResult result);

    void onRouteSearchSuccess(ArrayList<RouteData> routes);

    void onRouteSearchFailure(int code, String message);
}
