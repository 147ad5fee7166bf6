package com.galvodor.whereami;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;


import com.galvodor.whereami.mainWindow.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        System.out.println("FP=" + Build.FINGERPRINT + " MODEL=" + Build.MODEL + " PRODUCT=" + Build.PRODUCT + " HW=" + Build.HARDWARE + " BRAND=" + Build.BRAND + " DEVICE=" + Build.DEVICE + " MANU=" + Build.MANUFACTURER);
        stubs.server.ReplacementServer server = new stubs.server.ReplacementServer(0);
        System.setProperty("geocode.api.url", server.getBaseUrl());
        System.setProperty("wikidata.api.url", server.getBaseUrl());
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        System.out.println("providers " + lm.getAllProviders() + " gps enabled " + lm.isProviderEnabled("gps"));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(48.137); l.setLongitude(11.575); l.setAccuracy(12); l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("map frag " + a.getSupportFragmentManager().findFragmentByTag("IMapFragment"));
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
