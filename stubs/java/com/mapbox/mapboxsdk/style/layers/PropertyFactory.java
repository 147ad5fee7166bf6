// Stand-in for the Mapbox Maps SDK's PropertyFactory: the layer properties that the app sets.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyFactory {

    /**
     * Keeps the int; the SDK stores colours as rgba strings.
     */
    public static PropertyValue<Integer> fillColor(int color) {
        return new PropertyValue<>("fill-color", color);
    }

    public static PropertyValue<Integer> lineColor(int color) {
        return new PropertyValue<>("line-color", color);
    }

    public static PropertyValue<Float> lineWidth(Float width) {
        return new PropertyValue<>("line-width", width);
    }

    public static PropertyValue<String> iconImage(String image) {
        return new PropertyValue<>("icon-image", image);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean allow) {
        return new PropertyValue<>("icon-allow-overlap", allow);
    }
}
