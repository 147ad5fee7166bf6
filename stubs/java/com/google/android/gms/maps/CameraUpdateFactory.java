// Stand-in for the Google Maps SDK's CameraUpdateFactory. A bounds update centres on the bounds at
// the zoom at which one map tile, 360 / 2^zoom degrees wide, spans them; padding is not applied, nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        double span = Math.max(bounds.northeast.longitude - bounds.southwest.longitude,
                bounds.northeast.latitude - bounds.southwest.latitude);
        float zoom = span <= 0 ? 21 : (float) Math.min(21, Math.log(360 / span) / Math.log(2));
        return new CameraUpdate(new CameraPosition(center, zoom, 0, 0));
    }
}
