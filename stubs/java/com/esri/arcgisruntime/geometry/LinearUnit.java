// Stand-in for ArcGIS Runtime's LinearUnit.
package com.esri.arcgisruntime.geometry;

public class LinearUnit {
    final LinearUnitId unitId;

    public LinearUnit(LinearUnitId unitId) {
        this.unitId = unitId;
    }
}
