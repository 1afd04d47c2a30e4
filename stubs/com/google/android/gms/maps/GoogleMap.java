/* Stand-in for Google Maps (a map needs Google Play services on a device, which this host lacks): a plain
   text view shows the camera and the markers instead of map tiles. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraIdleListener cameraIdleListener;
    private boolean myLocationEnabled;

    GoogleMap(TextView view) {
        this.view = view;
        render();
    }

    /** The camera jumps to its new place; the idle listener hears of it once the move is over. */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
        render();
        if (cameraIdleListener != null) {
            final OnCameraIdleListener listener = cameraIdleListener;
            new Handler(Looper.getMainLooper()).post(listener::onCameraIdle);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        render();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        render();
    }

    private void render() {
        StringBuilder text = new StringBuilder();
        text.append("Mapa: ").append(cameraPosition.target.latitude).append(", ")
                .append(cameraPosition.target.longitude).append(" (zoom ").append(cameraPosition.zoom).append(")");
        if (myLocationEnabled) {
            text.append("\nMi ubicación activada");
        }
        for (MarkerOptions marker : markers) {
            text.append("\n• ").append(marker.getTitle()).append(" (").append(marker.getPosition().latitude)
                    .append(", ").append(marker.getPosition().longitude).append(")");
        }
        view.setText(text);
    }
}
