// Stand-in for the Tencent Map SDK's TencentMap: keeps the camera, markers and polylines in memory; open info
// windows are added to the MapView's box.
package com.tencent.tencentmap.mapsdk.maps;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    private final ViewGroup box;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f, 0f, 0f);
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraListener;

    TencentMap(ViewGroup box) {
        this.box = box;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void enableMultipleInfowindow(boolean enabled) {
    }

    /**
     * This does nothing in the stub, so no traffic layer is ever drawn, unlike the SDK, which
     * shows live traffic when it is enabled.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * The markers now on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * A bounds update keeps zoom, tilt and bearing and only moves the target.
     */
    public void moveCamera(CameraUpdate update) {
        // Bounds updates keep the old zoom in this stub, whereas the SDK picks a zoom that fits
        // the bounds.
        camera = update.position != null ? update.position
                : new CameraPosition(update.target, camera.zoom, camera.tilt, camera.bearing);
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinished(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            private View window;

            @Override
            public void showInfoWindow() {
                hideInfoWindow();
                if (infoWindowAdapter == null)
                    return;
                window = infoWindowAdapter.getInfoWindow(this);
                if (window == null)
                    window = infoWindowAdapter.getInfoContents(this);
                if (window != null)
                    box.addView(window);
            }

            @Override
            public void hideInfoWindow() {
                if (window != null)
                    box.removeView(window);
                window = null;
            }

            @Override
            public void remove() {
                hideInfoWindow();
                markers.remove(this);
            }
        };
        markers.add(marker);
        return marker;
    }

    /**
     * The options are ignored and nothing is drawn, unlike the SDK, which draws the line the
     * options describe.
     */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline() {
            @Override
            public void remove() {
                polylines.remove(this);
            }
        };
        polylines.add(polyline);
        return polyline;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinished(CameraPosition cameraPosition);
    }
}
