/*
 * Drives MainActivity from launch through the permission dialog, connectivity changes and GPS
 * changes, using AppHarness to start it, feed location fixes and read the tabs' text. After
 * launch(false) the user must answer the location dialog, while the tests using launch(true)
 * receive fixes without answering any dialog. A network change is simulated by calling every
 * callback the app registered with the shadowed ConnectivityManager. A GPS change is simulated by
 * toggling the shadow provider and broadcasting PROVIDERS_CHANGED_ACTION. The checks read the
 * progress bar, the dialogs and toast shown, and whether a fix's latitude reaches the Location
 * tab.
 */
package com.galvodor.whereami.mainWindow;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.view.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galvodor.whereami.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Launch, and connectivity and GPS changes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** What the connectivity service does when a network comes up: every registered callback hears it. */
    private static void networkComesUp() {
        // Each registered callback hears the current active network, so any callback the app
        // registered reacts as if a connection had just come up.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks())
            callback.onAvailable(cm.getActiveNetwork());
    }

    @Test
    public void launchShowsTheScreenAndAsksForLocation() {
        // With false, the app opens on its location-access dialog, which is checked below.
        MainActivity activity = launch(false).get();

        assertTrue(activity.findViewById(R.id.fragment_container_map) instanceof FrameLayout);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The Location tab is at index 1, which is what tabTexts(activity, 1) reads later on.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Geocode", tabs.getTabAt(0).getText().toString());
        assertEquals("Location", tabs.getTabAt(1).getText().toString());
        assertTrue(activity.findViewById(R.id.focusOnLocationImageButton) instanceof ImageButton);
        assertNotNull(activity.findViewById(R.id.settingsImageButton));
        assertNotNull(activity.findViewById(R.id.drivingModeImageButton));
        assertTrue(activity.findViewById(R.id.progressBar) instanceof ProgressBar);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello!", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This app requires location access"));
        // The positive button starts the permission request; idle() runs before the request is
        // read back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity must receive code 100 back in onRequestPermissionsResult below.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.requestedPermissions);

        // The user allows: updates start and the first fix reaches the Location tab.
        grantLocation();
        // Robolectric does not answer a permission request on its own, so the result is delivered
        // by hand, after grantLocation() has made the grant real.
        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        sendFix(fix(MUNICH_LAT, MUNICH_LON, 12, 0));
        // The first fix hides the progress bar; "48.137" is how MUNICH_LAT appears on the Location
        // tab.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(tabTexts(activity, 1).contains("48.137"));
    }

    @Test
    public void deniedPermissionShowsTheDialogAgain() throws InterruptedException {
        MainActivity activity = launch(false).get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Clearing the latest dialog makes the next check see only a dialog raised by the denial,
        // not the first one.
        ShadowAlertDialog.reset();
        // A denial of fine location alone brings the dialog back.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Hello!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A network coming up on the connectivity thread asks again, on the main thread.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlertDialog.reset();
        // The callback runs off the main thread. join() and then idle() ensure anything it posted
        // to the main thread has run before the dialog is looked for.
        Thread connectivity = new Thread(LaunchTest::networkComesUp);
        connectivity.start();
        connectivity.join();
        idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Hello!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void noConnectionShowsTheNoInternetToast() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network before launch is what makes the activity show the toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(true);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsOffShowsTheGpsDialog() {
        // GPS is off before launch, and the activity reports this with a dialog at startup.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch(true);
        assertEquals("GPS is not enabled. Turn it on to get your location.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void networkAndGpsComingBackRestartLocationUpdates() {
        ActivityController<MainActivity> controller = launch(true);
        MainActivity activity = controller.get();
        sendFix(fix(MUNICH_LAT, MUNICH_LON, 12, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // Paused, the app gets no fixes; the network coming back restarts the updates.
        controller.pause();
        // While paused, this fix must not reach the tab; MUNICH_LAT + 0.002 would show as 48.139.
        sendFix(fix(MUNICH_LAT + 0.002, MUNICH_LON, 12, 0));
        assertFalse(tabTexts(activity, 1).contains("48.139"));
        // The network callback restarts updates even though the activity is still paused, so the
        // same fix now shows.
        networkComesUp();
        idle();
        sendFix(fix(MUNICH_LAT + 0.002, MUNICH_LON, 12, 0));
        assertTrue(tabTexts(activity, 1).contains("48.139"));
        controller.resume();

        // GPS is switched off: the broadcast shows the GPS dialog; back on, updates restart.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The app learns of the provider change only through this broadcast; changing the shadow
        // provider alone is not enough.
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertEquals("GPS is not enabled. Turn it on to get your location.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        // +0.001 reads as 48.138, a value not shown before, which proves updates restarted after
        // GPS came back.
        sendFix(fix(MUNICH_LAT + 0.001, MUNICH_LON, 12, 0));
        assertTrue(tabTexts(activity, 1).contains("48.138"));

        // Once the screen is gone, a network coming up starts nothing for it.
        controller.pause().stop().destroy();
        // After destroy, the callback leaves no location listener registered, so updates ended
        // with the screen.
        networkComesUp();
        idle();
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }
}
