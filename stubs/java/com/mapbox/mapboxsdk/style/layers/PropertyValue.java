// Stand-in for the Mapbox Maps SDK's layer property: a name and its value.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
