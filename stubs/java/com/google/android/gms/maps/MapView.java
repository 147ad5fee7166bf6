// Stand-in for the Google Maps SDK's MapView: an empty view that hands its GoogleMap to
// getMapAsync on the main looper, takes the lifecycle calls and turns a touch drag into a camera
// gesture. It draws no map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap googleMap = new GoogleMap();
    private String lifecycleState = "new";

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(googleMap));
    }

    public void onCreate(Bundle savedInstanceState) {
        lifecycleState = "created";
    }

    public void onResume() {
        lifecycleState = "resumed";
    }

    public void onPause() {
        lifecycleState = "paused";
    }

    public void onDestroy() {
        lifecycleState = "destroyed";
    }

    public void onLowMemory() {
    }

    public String getLifecycleState() {
        return lifecycleState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) googleMap.onGesture();
        return true;
    }
}
