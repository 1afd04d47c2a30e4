/* Stand-in for Google Maps (a map needs Google Play services on a device, which this host lacks): a plain
   text view shows the camera and the markers instead of map tiles. */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
