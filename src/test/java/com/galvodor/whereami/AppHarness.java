package com.galvodor.whereami;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.galvodor.whereami.mainWindow.view.MainActivity;
import com.galvodor.whereami.utilities.NetworkStatus;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.ReplacementServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as its user and host do: permission answers, GPS fixes from the shadow
 * LocationManager, the main looper; the replacement server of stubs/ answers its requests.
 */
public final class AppHarness {
    public static final double MUNICH_LAT = 48.137, MUNICH_LON = 11.575;
    public static final double GUANGZHOU_LAT = 23.13, GUANGZHOU_LON = 113.26;
    private static String serverUrl;

    private AppHarness() {
    }

    /** Starts the replacement server once per JVM and points both base-URL settings at it. */
    public static synchronized void pointAtServer() {
        if (serverUrl == null) serverUrl = System.getProperty("replacement.server.url");
        if (serverUrl == null) {
            try {
                serverUrl = new ReplacementServer(0).getBaseUrl();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("replacement.server.url", serverUrl);
        }
        System.setProperty("geocode.api.url", serverUrl);
        System.setProperty("wikidata.api.url", serverUrl);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Launches MainActivity as a fresh process would: NetworkStatus and the night mode are process-wide. */
    public static ActivityController<MainActivity> launch(boolean granted) {
        pointAtServer();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        try {
            for (String name : new String[]{"instance", "mContext"}) {
                Field field = NetworkStatus.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (granted) grantLocation();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Launches with location allowed and waits until a fix in Munich has filled the Geocode tab. */
    public static ActivityController<MainActivity> launchInMunich() {
        ActivityController<MainActivity> controller = launch(true);
        sendFix(fix(MUNICH_LAT, MUNICH_LON, 12, 0));
        idleUntil("the geocode rows", () -> tabTexts(controller.get(), 0).contains("Munich"));
        return controller;
    }

    public static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    public static Location fix(double latitude, double longitude, float accuracy, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setAltitude(520);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Sends the fix as a GPS fix, 5 s after the last one: the app asks for at most one fix every 5 s. */
    public static void sendFix(Location location) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds, while the app's requests are answered. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** Selects the tab (0 Geocode, 1 Location) and gives the texts that it shows. */
    public static List<String> tabTexts(MainActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(position).select();
        idle();
        return texts(activity.getSupportFragmentManager()
                .findFragmentByTag(position == 0 ? "GeocodeFragment" : "LocationFragment").getView());
    }

    /** The texts of the TextViews below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    public static View findViewWithText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findViewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
