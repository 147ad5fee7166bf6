// Stand-in for ArcGIS Runtime's SimpleFillSymbol: a fill colour and its outline.
package com.esri.arcgisruntime.symbology;

public class SimpleFillSymbol extends Symbol {
    private final SimpleLineSymbol outline;

    public SimpleFillSymbol(Style style, int color, SimpleLineSymbol outline) {
        super(color);
        this.outline = outline;
    }

    public SimpleLineSymbol getOutline() {
        return outline;
    }

    public enum Style {
        SOLID
    }
}
