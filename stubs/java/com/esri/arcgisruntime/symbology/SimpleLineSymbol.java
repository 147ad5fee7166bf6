// Stand-in for ArcGIS Runtime's SimpleLineSymbol.
package com.esri.arcgisruntime.symbology;

public class SimpleLineSymbol extends Symbol {
    private final float width;

    /**
     * The style argument is dropped in this stub, unlike ArcGIS, which keeps it for getStyle.
     */
    public SimpleLineSymbol(Style style, int color, float width) {
        super(color);
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public enum Style {
        SOLID
    }
}
