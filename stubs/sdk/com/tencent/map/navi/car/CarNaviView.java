// Stand-in for the Tencent navigation SDK's CarNaviView: a plain filled box that knows the route being navigated;
// its info panel is a close button.
package com.tencent.map.navi.car;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.map.navi.data.RouteData;

public class CarNaviView extends FrameLayout {

    RouteData naviRoute;

    public CarNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE9E5DC);
    }

    /**
     * The route being navigated, or null when navigation is not running.
     */
    public RouteData getNaviRoute() {
        return naviRoute;
    }

    public void setTrafficBubbleEnabled(boolean enabled) {
    }

    public NaviInfoPanel showNaviInfoPanel() {
        NaviInfoPanel panel = new NaviInfoPanel(getContext());
        addView(panel);
        return panel;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public static class NaviInfoPanel extends TextView {

        NaviInfoPanel(Context context) {
            super(context);
            setText("×");
            setTextSize(32);
            setPadding(24, 0, 24, 0);
        }

        public void setOnNaviInfoListener(OnNaviInfoListener listener) {
            setOnClickListener(v -> listener.onBackClick());
        }

        public interface OnNaviInfoListener {
            void onBackClick();
        }
    }
}
