// Stand-in for ArcGIS Runtime's Polygon: one ring of points.
package com.esri.arcgisruntime.geometry;

import java.util.List;

public class Polygon extends Geometry {
    private final List<Point> points;

    Polygon(List<Point> points, SpatialReference spatialReference) {
        super(spatialReference);
        this.points = points;
    }

    public List<Point> getPoints() {
        return points;
    }
}
