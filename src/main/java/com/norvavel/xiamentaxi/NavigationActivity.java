/*
 * Opens a full-screen car navigation from the device's current position to a destination passed in
 * the launching intent. onCreate reads the scene code, destination name and coordinates from the
 * intent extras. initParams then builds the start and end points, attaches the view to a new
 * navigation manager and requests a route, and guidance begins on the first route once the search
 * succeeds. The lifecycle methods pass start, resume, stop and destroy on to the view, and
 * onDestroy also stops guidance. Both the view and the manager stay null if setup throws before
 * they are assigned, which is why every lifecycle method checks for null first.
 */
package com.norvavel.xiamentaxi;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.map.navi.TencentRouteSearchCallback;
import com.tencent.map.navi.car.CarNaviView;
import com.tencent.map.navi.car.CarRouteSearchOptions;
import com.tencent.map.navi.car.TencentCarNaviManager;
import com.tencent.map.navi.data.CalcRouteResult;
import com.tencent.map.navi.data.NaviPoi;
import com.tencent.map.navi.data.RouteData;
import com.norvavel.xiamentaxi.service.TomService;

import java.util.ArrayList;

public class NavigationActivity extends AppCompatActivity {


    private CarNaviView mCarNaviView;
    private TencentCarNaviManager carNavManager;
    private int mNaviScene;
    private String destName;
    private String destLat;
    private String destLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Scene code handed to the route options; it is 0 when the extra is absent.
        mNaviScene = getIntent().getIntExtra("mNaviScene", 0);
        destName = getIntent().getStringExtra("destName");
        destLat = getIntent().getStringExtra("destLat");
        destLng = getIntent().getStringExtra("destLng");
        // Any setup failure is logged, told in a toast and closes the screen, which would have
        // no route. For example, a missing or non-numeric latitude makes Double.parseDouble throw.
        try {
            initParams();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "导航启动失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initParams() throws Exception {

        // The start point comes from the location held statically by TomService, so that object
        // must already be set when this screen opens.
        double mSLat = TomService.mTencentGeoLocation.getLocation().getLatitude();
        double mSLng = TomService.mTencentGeoLocation.getLocation().getLongitude();
        String mStartName = "我的位置";

        double mELat = Double.parseDouble(destLat);
        double mELng = Double.parseDouble(destLng);
        String mEName = destName;

        NaviPoi mFromPoi = new NaviPoi(mSLat, mSLng);
        mFromPoi.setPoiName(mStartName);
        NaviPoi mToPoi = new NaviPoi(mELat, mELng);
        mToPoi.setPoiName(mEName);

        carNavManager = new TencentCarNaviManager(getApplicationContext());

        mCarNaviView = findViewById(R.id.navi_view);
        mCarNaviView.setTrafficBubbleEnabled(true);

        // The view is registered with the manager here, before any route exists; guidance only
        // starts later, in the search callback.
        carNavManager.addNaviView(mCarNaviView);
        carNavManager.setInternalTtsEnabled(true);
        // The info panel's listener finishes the activity, which leaves onDestroy to stop
        // guidance.
        mCarNaviView.showNaviInfoPanel().setOnNaviInfoListener(this::finish);
        CarRouteSearchOptions options = new CarRouteSearchOptions();
        options.naviScene(mNaviScene); // 设置路线规划导航场景
        // An empty list means the route has no stops between start and destination.
        ArrayList<NaviPoi> mWayPoiList = new ArrayList<>();
        carNavManager.searchRoute(mFromPoi, mToPoi, mWayPoiList, options, new TencentRouteSearchCallback() {
            @Override
            public void onCalcRouteSuccess(CalcRouteResult calcRouteResult) {

            }

            @Override
            public void onRouteSearchSuccess(ArrayList<RouteData> arrayList) {
                try {
                    // Index 0 picks the first returned route. A failure here is only logged, and
                    // the screen stays open without guidance.
                    carNavManager.startNavi(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCalcRouteFailure(CalcRouteResult calcRouteResult) {

            }

            @Override
            public void onRouteSearchFailure(int i, String s) {

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mCarNaviView != null) {
            mCarNaviView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCarNaviView != null) {
            mCarNaviView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mCarNaviView != null) {
            mCarNaviView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (carNavManager != null) {
            // Guidance is stopped before the view itself is destroyed.
            carNavManager.stopNavi();
        }
        if (mCarNaviView != null) {
            mCarNaviView.onDestroy();
        }
    }
}
