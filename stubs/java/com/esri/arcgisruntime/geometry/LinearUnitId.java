// Stand-in for ArcGIS Runtime's LinearUnitId, with each unit's length in metres.
package com.esri.arcgisruntime.geometry;

public enum LinearUnitId {
    METERS(1);

    final double metres;

    LinearUnitId(double metres) {
        this.metres = metres;
    }
}
