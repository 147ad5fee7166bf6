// Stand-in for the Mapbox Maps SDK's MapView: an empty view holding a CompassView (id compassView)
// that hands its MapboxMap to getMapAsync on the main looper and turns a touch drag into a camera
// gesture. It draws no map, so the lifecycle calls have nothing to start or stop.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.maps.widgets.CompassView;

public class MapView extends FrameLayout {
    private final MapboxMap mapboxMap = new MapboxMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CompassView compassView = new CompassView(context);
        compassView.setId(context.getResources().getIdentifier("compassView", "id", context.getPackageName()));
        addView(compassView);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mapboxMap));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) mapboxMap.onGesture();
        return true;
    }
}
