// Stand-in for the Google Maps SDK's Circle: keeps its centre, radius and colours.
package com.google.android.gms.maps.model;

public class Circle {
    private LatLng center;
    private double radius;
    private final int strokeColor, fillColor;

    /**
     * strokeWidth from the options is dropped; the Google Maps SDK's Circle keeps it.
     */
    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
