/*
 * Wraps the Tencent map and navigation SDKs for the app: instant camera moves, the my-location
 * layer, markers, fitting the camera to a set of points, driving route searches and a marker info
 * window. Marker and location icons all follow one path: createMapIcon reads a drawable through
 * imgToBitmap, resizes it with zoomImg and wraps the result with BitmapDescriptorFactory. The
 * getDistance overloads are asynchronous, so their route list reaches the GetDistanceListener
 * later, from the SDK callback. Every method is static, and the class keeps no state between
 * calls.
 */
package com.norvavel.xiamentaxi.tom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.tencent.map.navi.TencentRouteSearchCallback;
import com.tencent.map.navi.car.CarRouteSearchOptions;
import com.tencent.map.navi.car.TencentCarNaviManager;
import com.tencent.map.navi.data.CalcRouteResult;
import com.tencent.map.navi.data.NaviPoi;
import com.tencent.map.navi.data.RouteData;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.norvavel.xiamentaxi.R;
import com.norvavel.xiamentaxi.config.TomTMapConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TomTMap {


    /**
     * Jumps without animation to the point at TomTMapConfig.initZoom, with tilt 0 and bearing 0,
     * so north is up.
     */
    public static void moveMapTo(TencentMap tencentMap, double latitude, double longitude){
        tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude ), TomTMapConfig.initZoom, 0f, 0f)));
    }

    /**
     * Same jump, but the bearing turns the map; for example, 90 puts east at the top of the
     * screen.
     */
    public static void moveMapTo(TencentMap tencentMap, double latitude, double longitude, float bearing){
        tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude ), TomTMapConfig.initZoom, 0f, bearing)));
    }

    /**
     * Shows the user's position with a square custom icon of TomTMapConfig.locationIconSize pixels
     * and a fill colour taken from resources, then turns the location layer on.
     */
    public static void setMyLocationStyle(Context context,TencentMap tencentMap){
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        myLocationStyle.fillColor(context.getResources().getColor(R.color.trans_100));
        BitmapDescriptor locationIconBitmapDescriptor = createMapIcon(context, TomTMapConfig.locationIconSize, R.drawable.icon_location_direction);
        myLocationStyle.icon(locationIconBitmapDescriptor);
        tencentMap.setMyLocationStyle(myLocationStyle);
        tencentMap.setMyLocationEnabled(true);
    }

    /**
     * Square variant: width and height are both size, so a drawable that is not square gets
     * stretched instead of keeping its shape.
     */
    public static BitmapDescriptor createMapIcon(Context context, int size,int drawable){
        return BitmapDescriptorFactory.fromBitmap(zoomImg(TomTMap.imgToBitmap(context, drawable), size, size));
    }

    /**
     * Width and height are set separately, so a 100x50 source asked for as 40x40 is squeezed
     * unevenly.
     */
    public static BitmapDescriptor createMapIcon(Context context, int sizeW, int sizeH, int drawable){
        return BitmapDescriptorFactory.fromBitmap(zoomImg(TomTMap.imgToBitmap(context, drawable), sizeW, sizeH));
    }

    /**
     * Builds a marker with title, snippet and an enabled info window, and opens that window at
     * once. When addMarker returns null the method returns null early, so showInfoWindow is only
     * called on a real marker.
     */
    public static Marker createMarker(Context context, TencentMap tencentMap, double latitude, double longitude, String title, String snipped, int drawable, int sizeW, int sizeH, float rotate){
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions(latLng);
        markerOptions.title(title);
        markerOptions.snippet(snipped);
        markerOptions.infoWindowEnable(true);
        markerOptions.icon(createMapIcon(context, sizeW, sizeH, drawable));
        markerOptions.rotation(rotate);
        Marker marker = tencentMap.addMarker(markerOptions);//在地图上添加一个点
        if(marker == null){
            return null;
        }
        marker.showInfoWindow();
        return marker;
    }

    /**
     * Icon and rotation only, with no title or info window; the result of addMarker is passed back
     * without a null check.
     */
    public static Marker createMarker(Context context, TencentMap tencentMap, double latitude, double longitude,int drawable, int sizeW, int sizeH, float rotate){
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions(latLng);
        markerOptions.icon(createMapIcon(context, sizeW, sizeH, drawable));
        markerOptions.rotation(rotate);
        return tencentMap.addMarker(markerOptions);
    }

    /**
     * Sets a title and enables the info window but does not open it; the caller or a tap opens it.
     */
    public static Marker createMarker(Context context, TencentMap tencentMap, double latitude, double longitude,int drawable, int sizeW, int sizeH, float rotate, String title){
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions(latLng);
        markerOptions.icon(createMapIcon(context, sizeW, sizeH, drawable));
        markerOptions.rotation(rotate);
        markerOptions.title(title);
        markerOptions.infoWindowEnable(true);
        return tencentMap.addMarker(markerOptions);
    }


    /**
     * Integer division drops the remainder, so 999 gives "999米", 1000 and 1500 both give "1公里",
     * and 2999 gives "2公里".
     */
    public static String distanceToDistanceStr(int distance){
        if(distance < 1000){
            return distance + "米";
        }
        return distance/1000 + "公里";
    }

    /**
     * Decodes the raw resource stream through a BitmapDrawable and closes the stream once the
     * bitmap has been read. A failure to close is only printed and does not stop the bitmap from
     * being returned.
     */
    public static Bitmap imgToBitmap(Context context,int drawable) {
        InputStream is = context.getResources().openRawResource(drawable);
        BitmapDrawable spripDrawable = new BitmapDrawable(is);
        Bitmap bitmap = spripDrawable.getBitmap();
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Scales the width and height by separate factors so the result has exactly the requested
     * pixel size; for example, 100x50 to 40x40 uses factors 0.4 and 0.8. The filter flag asks for
     * smoothed scaling, and the source bitmap is left as it is.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }


    public static void setMapBounds(TencentMap tencentMap, LatLng centerPoint, List<LatLng> latLngLists, int padding) {
        // The bounds cover every point in latLngLists, and the camera keeps centerPoint in the
        // middle while leaving padding pixels at the edges.
        tencentMap.moveCamera(CameraUpdateFactory.newLatLngBoundsWithMapCenter(new LatLngBounds.Builder().include(latLngLists).build(), centerPoint, padding));
    }


    /**
     * Asks for a driving route between the two points with an empty waypoint list. Only
     * onRouteSearchSuccess passes anything on; the other callbacks are empty, so the listener
     * hears nothing when the search fails. Exceptions thrown by searchRoute itself are caught and
     * printed, and each call creates its own TencentCarNaviManager.
     */
    public static void getDistance(Context context, float startLat, float startLon, float endLat, float endLon, GetDistanceListner getDistanceListner){
        // 创建路线规划选项
        CarRouteSearchOptions carOptions = CarRouteSearchOptions.create();
        // 设置起点
        NaviPoi fromPoi = new NaviPoi(startLat, startLon);
        // 设置终点
        NaviPoi toPoi = new NaviPoi( endLat, endLon);
        // 创建腾讯地图导航管理器对象
        TencentCarNaviManager mapNaviManager = new TencentCarNaviManager(context);
        // 不设置途经点
        ArrayList<NaviPoi> wayPoints = new ArrayList<>();
        // 发起路线规划
        try {
            mapNaviManager.searchRoute(fromPoi, toPoi, wayPoints, carOptions, new TencentRouteSearchCallback() {
                @Override
                public void onCalcRouteSuccess(CalcRouteResult calcRouteResult) {
                }

                @Override
                public void onCalcRouteFailure(CalcRouteResult calcRouteResult) {
                }

                @Override
                public void onRouteSearchSuccess(ArrayList<RouteData> arrayList) {
                    // A null listener is allowed here; the result is then dropped.
                    if (getDistanceListner != null) {
                        getDistanceListner.onFind(arrayList);
                    }
                }

                @Override
                public void onRouteSearchFailure(int i, String s) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives the route list exactly as the SDK hands it to onRouteSearchSuccess.
     */
    public interface GetDistanceListner{
        void onFind(ArrayList<RouteData> data);
    }






    /**
     * Same search as the two-point overload, with a single waypoint between start and end.
     */
    public static void getDistance(Context context, float fromLat, float fromLng, float wayPointLat, float wayPointLng, float toLat, float toLng, GetDistanceListner getDistanceListner){
        // 创建路线规划选项
        CarRouteSearchOptions carOptions = CarRouteSearchOptions.create();
        // 设置起点
        NaviPoi fromPoi = new NaviPoi(fromLat, fromLng);
        NaviPoi wayPoint =  new NaviPoi(wayPointLat, wayPointLng);
        // 设置终点
        NaviPoi toPoi = new NaviPoi( toLat, toLng);
        // 创建腾讯地图导航管理器对象
        TencentCarNaviManager mapNaviManager = new TencentCarNaviManager(context);
        // 设置途经点
        ArrayList<NaviPoi> wayPoints = new ArrayList<>();
        wayPoints.add(wayPoint);
        // 发起路线规划
        try {
            mapNaviManager.searchRoute(fromPoi, toPoi, wayPoints, carOptions, new TencentRouteSearchCallback() {
                @Override
                public void onCalcRouteSuccess(CalcRouteResult calcRouteResult) {


                }

                @Override
                public void onCalcRouteFailure(CalcRouteResult calcRouteResult) {

                }

                @Override
                public void onRouteSearchSuccess(ArrayList<RouteData> arrayList) {
                    // In this overload the listener is called without a check, so callers have to
                    // pass a non-null one.
                    getDistanceListner.onFind(arrayList);
                }

                @Override
                public void onRouteSearchFailure(int i, String s) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the info window layout and puts the marker's title into title_view; nothing else in
     * the layout is filled in.
     */
    public static View createInfoWindow(Context context, Marker marker){
        View view = View.inflate(context, R.layout.tom_map_info_window_arroudcar, null);
        String title = marker.getTitle();
        marker.getSnippet();
        AppCompatTextView titleView = view.findViewById(R.id.title_view);
        titleView.setText(title);
        return view;
    }


}
