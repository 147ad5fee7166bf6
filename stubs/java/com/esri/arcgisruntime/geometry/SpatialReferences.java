// Stand-in for ArcGIS Runtime's SpatialReferences: WGS 84 (wkid 4326), longitude as x, latitude as y.
package com.esri.arcgisruntime.geometry;

public class SpatialReferences {
    private static final SpatialReference WGS84 = new SpatialReference(4326);

    public static SpatialReference getWgs84() {
        return WGS84;
    }
}
