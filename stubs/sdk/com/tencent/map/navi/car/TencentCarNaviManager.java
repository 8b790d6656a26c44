// Stand-in for the Tencent navigation SDK's TencentCarNaviManager: works routes out as RouteData, answers at once,
// and shows the navigated route on its navi views.
package com.tencent.map.navi.car;

import android.content.Context;

import com.tencent.map.navi.TencentRouteSearchCallback;
import com.tencent.map.navi.data.NaviPoi;
import com.tencent.map.navi.data.RouteData;

import java.util.ArrayList;
import java.util.List;

public class TencentCarNaviManager {

    private final List<CarNaviView> naviViews = new ArrayList<>();
    private ArrayList<RouteData> routes = new ArrayList<>();

    public TencentCarNaviManager(Context context) {
    }

    public void addNaviView(CarNaviView view) {
        naviViews.add(view);
    }

    public void setInternalTtsEnabled(boolean enabled) {
    }

    public void searchRoute(NaviPoi from, NaviPoi to, List<NaviPoi> waypoints, CarRouteSearchOptions options,
                            TencentRouteSearchCallback callback) {
        List<NaviPoi> stops = new ArrayList<>();
        stops.add(from);
        stops.addAll(waypoints);
        stops.add(to);
        routes = new ArrayList<>();
        routes.add(new RouteData(stops));
        callback.onRouteSearchSuccess(routes);
    }

    /**
     * Navigates the route at index in the last search's results.
     */
    public void startNavi(int index) {
        RouteData route = routes.get(index);
        for (CarNaviView view : naviViews)
            view.naviRoute = route;
    }

    public void stopNavi() {
        for (CarNaviView view : naviViews)
            view.naviRoute = null;
    }
}
