// Stand-in for ArcGIS Runtime's SimpleMarkerSymbol.
package com.esri.arcgisruntime.symbology;

public class SimpleMarkerSymbol extends Symbol {
    private final float size;
    private SimpleLineSymbol outline;

    /**
     * The style argument is dropped in this stub, unlike ArcGIS, which keeps it for getStyle.
     */
    public SimpleMarkerSymbol(Style style, int color, float size) {
        super(color);
        this.size = size;
    }

    public void setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
    }

    public SimpleLineSymbol getOutline() {
        return outline;
    }

    public enum Style {
        CIRCLE
    }
}
