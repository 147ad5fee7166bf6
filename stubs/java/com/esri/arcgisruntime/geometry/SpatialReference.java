// Stand-in for ArcGIS Runtime's SpatialReference: its well-known id.
package com.esri.arcgisruntime.geometry;

public class SpatialReference {
    private final int wkid;

    SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public int getWkid() {
        return wkid;
    }
}
