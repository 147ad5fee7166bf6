// Stand-in for the Mapbox Maps SDK's CameraUpdateFactory. A bounds update centres on the bounds at
// the zoom at which one map tile, 360 / 2^zoom degrees wide, spans them; padding is not applied, nothing is drawn.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return current -> position;
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, double bearing, double tilt, int padding) {
        double span = Math.max(bounds.east - bounds.west, bounds.north - bounds.south);
        double zoom = span <= 0 ? 22 : Math.min(22, Math.log(360 / span) / Math.log(2));
        return current -> new CameraPosition(bounds.getCenter(), zoom, tilt, bearing);
    }
}
