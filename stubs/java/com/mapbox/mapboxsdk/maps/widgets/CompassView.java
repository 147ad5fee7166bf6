// Stand-in for the Mapbox Maps SDK's compass widget: an empty image view.
package com.mapbox.mapboxsdk.maps.widgets;

import android.content.Context;
import android.widget.ImageView;

public class CompassView extends ImageView {
    public CompassView(Context context) {
        super(context);
    }
}
