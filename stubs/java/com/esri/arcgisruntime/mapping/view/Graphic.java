// Stand-in for ArcGIS Runtime's Graphic: a geometry and its symbol.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.Symbol;

public class Graphic {
    private final Geometry geometry;
    private final Symbol symbol;

    /**
     * Fixed here; ArcGIS Runtime's Graphic can change both later.
     */
    public Graphic(Geometry geometry, Symbol symbol) {
        this.geometry = geometry;
        this.symbol = symbol;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Symbol getSymbol() {
        return symbol;
    }
}
