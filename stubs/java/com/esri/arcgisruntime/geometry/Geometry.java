// Stand-in for ArcGIS Runtime's Geometry: its spatial reference.
package com.esri.arcgisruntime.geometry;

public abstract class Geometry {
    private final SpatialReference spatialReference;

    Geometry(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }
}
