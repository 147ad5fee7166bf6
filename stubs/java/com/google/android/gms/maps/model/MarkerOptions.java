// Stand-in for the Google Maps SDK's MarkerOptions.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    boolean flat;
    /**
     * Default 0, 0 here; the SDK's default anchor is 0.5, 1.
     */
    float anchorU, anchorV;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
