/* Stand-in for Google Maps (a map needs Google Play services on a device, which this host lacks): a plain
   text view shows the camera and the markers instead of map tiles. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
