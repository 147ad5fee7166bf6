/*
 * Opens the settings sheet from MainActivity and checks that each row either writes its preference
 * or starts the right activity. No Play services are installed, so the map is Mapbox. openSettings
 * clicks the settings button and flushes the fragment transaction so the sheet's view can be
 * fetched by tag; uriOfMapStyle reads the style of the current Mapbox map. The second test follows
 * the version row into AboutUsActivity, built from the exact intent that row started.
 */
package com.galvodor.whereami.mainWindow;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.galvodor.whereami.R;
import com.galvodor.whereami.aboutUs.AboutUsActivity;
import com.galvodor.whereami.languages.LanguagesActivity;
import com.galvodor.whereami.mainWindow.view.MainActivity;
import com.galvodor.whereami.mainWindow.view.settingsFragment.SettingsFragment;
import com.galvodor.whereami.utilities.SharedPreferencesHelper;
import com.google.android.material.tabs.TabLayout;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.atomic.AtomicReference;

import static com.galvodor.whereami.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings sheet and the About screen that its version row opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static View openSettings(MainActivity activity) {
        activity.findViewById(R.id.settingsImageButton).performClick();
        // The sheet is added by a transaction; running it now lets findFragmentByTag see it.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment").getView();
    }

    private static String uriOfMapStyle(MainActivity activity) {
        AtomicReference<String> uri = new AtomicReference<>();
        MapView mapView = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_map)
                .getView().findViewById(R.id.mapView);
        // The cast to the Mapbox MapView holds only because no Play services are installed. The
        // method returns null if the callback has not run by the end of idle().
        mapView.getMapAsync(map -> uri.set(map.getStyle().getUri()));
        idle();
        return uri.get();
    }

    @Test
    public void settingsRowsSaveAndOpenWhatTheySay() {
        MainActivity activity = launch(true).get();
        sendFix(fix(MUNICH_LAT, MUNICH_LON, 12, 0));
        // The map fragment must exist before the sheet changes the map type.
        idleUntil("the map", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_map) != null);
        idle();
        SharedPreferencesHelper preferences = new SharedPreferencesHelper(activity);
        View sheet = openSettings(activity);

        TabLayout mapTypes = sheet.findViewById(R.id.maptypeTabLayout);
        assertEquals(0, mapTypes.getSelectedTabPosition());
        mapTypes.getTabAt(1).select();
        idle();
        // Selecting tab 1 saves type 1 and restyles the live Mapbox map to satellite.
        assertEquals(1, preferences.getMapType());
        assertEquals("mapbox://styles/mapbox/satellite-streets-v11", uriOfMapStyle(activity));

        ((Switch) sheet.findViewById(R.id.driveModeSwitch)).performClick();
        // One click leaves drive mode off, so it starts on; the same holds for adaptive colours
        // below.
        assertFalse(preferences.getDriveModeType());
        ((Switch) sheet.findViewById(R.id.adaptiveColorsSwitch)).performClick();
        assertFalse(preferences.getAdaptiveColorSchemeValue());

        TextView localityLanguage = sheet.findViewById(R.id.curLocLangTextView);
        assertEquals("English", localityLanguage.getText().toString());
        // The interface language shows the device locale with its country, while the locality
        // language shows only the language.
        assertEquals("English (United States)", ((TextView) sheet.findViewById(R.id.curIntLangTextView)).getText().toString());
        preferences.saveLocalityLanguageId("de");
        // The label follows the preference as soon as it is saved, without reopening the sheet.
        assertEquals("German", localityLanguage.getText().toString());
        // Reset puts the locality language back to English.
        sheet.findViewById(R.id.resetLocLangView).performClick();
        assertEquals("English", localityLanguage.getText().toString());

        sheet.findViewById(R.id.changeTextView).performClick();
        // getNextStartedActivity hands out started intents in order, so each assertion reads the
        // intent from the click just before it.
        assertEquals(LanguagesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        sheet.findViewById(R.id.rateThisAppTextView).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.galvodor.whereami",
                shadowOf(activity).getNextStartedActivity().getDataString());
        sheet.findViewById(R.id.visitWebsiteTextView).performClick();
        assertEquals("https://www.company.example", shadowOf(activity).getNextStartedActivity().getDataString());

        sheet.findViewById(R.id.closeImageView).performClick();
        idle();
        // Close removes the sheet fragment altogether.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment"));

        // Dark mode switches the night mode.
        ((Switch) openSettings(activity).findViewById(R.id.darkModeSwitch)).performClick();
        // One click turns dark mode on and sets the app-wide night mode to yes.
        assertTrue(preferences.getDarkModeValue());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void versionRowOpensAboutWithTheVersion() {
        MainActivity activity = launch(true).get();
        openSettings(activity).findViewById(R.id.versionTextView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());

        // About is built from the intent the version row started, so it sees what that intent
        // carries.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals("Where Am I", ((TextView) about.findViewById(R.id.appNameTextView)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionNameTextView)).getText().toString());
        // The home (up) item finishes the screen.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }
}
