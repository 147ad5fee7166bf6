// Stand-in for ArcGIS Runtime's Basemap: it keeps its kind and loads no tiles.
package com.esri.arcgisruntime.mapping;

public class Basemap {
    private final Type type;

    Basemap(Type type) {
        this.type = type;
    }

    public static Basemap createOpenStreetMap() {
        return new Basemap(Type.OPEN_STREET_MAP);
    }

    public static Basemap createImageryWithLabelsVector() {
        return new Basemap(Type.IMAGERY_WITH_LABELS_VECTOR);
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        OPEN_STREET_MAP, IMAGERY_WITH_LABELS_VECTOR
    }
}
