// Stand-in for ArcGIS Runtime's GeometryEngine: a geodesic buffer round a point, made by
// mapbox-sdk-turf's circle.
package com.esri.arcgisruntime.geometry;

import com.mapbox.turf.TurfConstants;
import com.mapbox.turf.TurfTransformation;

import java.util.ArrayList;
import java.util.List;

public class GeometryEngine {
    private static final int STEPS = 64;

    /**
     * The polygon's points lie at the given distance from the point. maxDeviation and the curve
     * type are taken as given: turf always draws geodesic.
     */
    public static Polygon bufferGeodetic(Geometry geometry, double distance, LinearUnit unit,
                                         double maxDeviation, GeodeticCurveType curveType) {
        Point center = (Point) geometry;
        com.mapbox.geojson.Polygon circle = TurfTransformation.circle(
                com.mapbox.geojson.Point.fromLngLat(center.getX(), center.getY()),
                distance * unit.unitId.metres, STEPS, TurfConstants.UNIT_METERS);
        List<Point> points = new ArrayList<>();
        for (com.mapbox.geojson.Point p : circle.coordinates().get(0))
            points.add(new Point(p.longitude(), p.latitude(), center.getSpatialReference()));
        return new Polygon(points, center.getSpatialReference());
    }
}
