// Stand-in for ArcGIS Runtime's GeodeticCurveType.
package com.esri.arcgisruntime.geometry;

public enum GeodeticCurveType {
    GEODESIC
}
