// Stand-in for the Google Maps SDK's Marker: keeps its position, rotation and icon.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private float rotation;
    private final BitmapDescriptor icon;

    /**
     * Flat and anchor are dropped; the SDK's Marker keeps both.
     */
    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
