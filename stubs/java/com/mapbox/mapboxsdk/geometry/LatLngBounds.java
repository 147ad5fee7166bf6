// Stand-in for the Mapbox Maps SDK's LatLngBounds: the box round the points included.
package com.mapbox.mapboxsdk.geometry;

import java.util.List;

public class LatLngBounds {
    public final double north, south, east, west;

    private LatLngBounds(double north, double south, double east, double west) {
        this.north = north;
        this.south = south;
        this.east = east;
        this.west = west;
    }

    public LatLng getCenter() {
        return new LatLng((north + south) / 2, (east + west) / 2);
    }

    public static class Builder {
        private double north = -90, south = 90, east = -180, west = 180;

        public Builder includes(List<LatLng> points) {
            for (LatLng point : points) {
                north = Math.max(north, point.getLatitude());
                south = Math.min(south, point.getLatitude());
                east = Math.max(east, point.getLongitude());
                west = Math.min(west, point.getLongitude());
            }
            return this;
        }

        /**
         * Builds from fewer than two points (none leaves north -90 below south 90); the SDK throws
         * there.
         */
        public LatLngBounds build() {
            return new LatLngBounds(north, south, east, west);
        }
    }
}
