// Stand-in for ArcGIS Runtime's Symbol: its colour.
package com.esri.arcgisruntime.symbology;

public abstract class Symbol {
    private final int color;

    Symbol(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
