/*
 * Tests the Geocode tab and the Wikidata sheet against the server started by AppHarness. The tab
 * tests cover the English rows for Munich, updates from later fixes and after recreation, an
 * adapter rebind, and failures when the geocode server cannot be reached. Further tests check that
 * an equal answer is dropped and that a language change asks again, then cover the sheet's link
 * list, its language choice and the URL it opens, and finally the share intent. Tests that point a
 * base URL at port 1 on the loopback address call pointAtServer at the end to restore both
 * settings.
 */
package com.galvodor.whereami.mainWindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.model.MainCellModel;
import com.galvodor.whereami.mainWindow.view.MainActivity;
import com.galvodor.whereami.mainWindow.view.geocodeFragment.GeocodeFragment;
import com.galvodor.whereami.mainWindow.view.geocodeFragment.adapter.TableAdapter;
import com.galvodor.whereami.mainWindow.view.wikidataFragment.WikidataFragment;
import com.galvodor.whereami.utilities.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.galvodor.whereami.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reverse geocode, Wikidata links and share, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class GeocodeTest {
    /**
     * Titles and descriptions alternate from the continent down. Munich appears twice: first the
     * metropolitan region, then the city.
     */
    private static final List<String> MUNICH_EN = Arrays.asList("Europe", "continent", "Germany",
            "country in Central Europe", "Bavaria", "state of Germany", "Munich", "metropolitan region",
            "Munich", "capital of Bavaria");

    private RecyclerView geocodeList(MainActivity activity) {
        // The list is found through the fragment's tag, so it works whichever tab is selected.
        return activity.getSupportFragmentManager().findFragmentByTag("GeocodeFragment").getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void fixFillsTheGeocodeTabSortedByOrderWithLinkedRows() {
        MainActivity activity = launchInMunich().get();
        assertEquals(MUNICH_EN, tabTexts(activity, 0));
        // Row 0 is Europe, and its title uses the hyperlink colour.
        TextView europe = geocodeList(activity).getChildAt(0).findViewById(R.id.titleTextView);
        assertEquals(ContextCompat.getColor(activity, R.color.hyperlinkBlue), europe.getCurrentTextColor());

        // A move seen on the Location tab reaches the hidden Geocode tab too.
        tabTexts(activity, 1);
        sendFix(fix(23.13, 113.26, 50, 0));
        // The wait checks the adapter's count of four rows instead of calling tabTexts, which
        // would select the Geocode tab; this way the update has to happen while the tab is hidden.
        idleUntil("the four Guangzhou rows", () -> geocodeList(activity).getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Asia", "continent", "China", "country in East Asia", "Guangdong",
                "province of China", "Guangzhou", "capital of Guangdong"), tabTexts(activity, 0));
    }

    @Test
    public void recreatedActivityShowsAnswersInItsOneGeocodeTab() {
        ActivityController<MainActivity> controller = launchInMunich();
        // recreate rebuilds the activity from its saved state. The next answer must appear, and
        // the manager must then hold exactly one GeocodeFragment.
        controller.recreate();
        MainActivity activity = controller.get();
        sendFix(fix(23.13, 113.26, 50, 0));
        idleUntil("the Guangzhou rows", () -> tabTexts(activity, 0).contains("Guangzhou"));
        long geocodeTabs = activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof GeocodeFragment).count();
        assertEquals(1, geocodeTabs);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowReboundWithoutWikidataLosesTheLinkOfTheRowBefore() {
        // The adapter is driven directly with a FrameLayout parent. The first row has a
        // description and a last argument; the second has null for both.
        List<MainCellModel> tapped = new ArrayList<>();
        TableAdapter.Callback callback = tapped::add;
        RecyclerView.Adapter adapter = new TableAdapter(callback);
        ((TableAdapter) adapter).addItem(new MainCellModel("Bavaria", 0xFF0000FF, "state of Germany", "Q980"));
        ((TableAdapter) adapter).addItem(new MainCellModel("Old Town", 0xFF0000FF, null, null));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        // Binding both rows to the same holder checks that the second bind resets what the first
        // one set.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        TextView title = holder.itemView.findViewById(R.id.titleTextView);
        TextView description = holder.itemView.findViewById(R.id.descriptionTextView);
        // After the rebind a tap reaches no callback, and the title has the description's colour,
        // so no link styling is left over from Bavaria.
        title.performClick();
        assertTrue(tapped.isEmpty());
        assertEquals(description.getCurrentTextColor(), title.getCurrentTextColor());
    }

    @Test
    public void failedRequestReleasesTheBoundNetwork() {
        launchInMunich();
        // RetrofitClient reads the geocode property on every call, so the change takes effect for
        // the next request, which fails on port 1. The toast confirms the failure path has run
        // before the bound network is checked.
        System.setProperty("geocode.api.url", "http://127.0.0.1:1/");
        sendFix(fix(MUNICH_LAT + 0.01, MUNICH_LON, 12, 0));
        idleUntil("the failure toast", () -> "Failed to fetch data".equals(ShadowToast.getTextOfLatestToast()));
        // The settings are restored before the assertion so later tests get the server back even
        // if the assertion fails. A null bound network means the process is no longer tied to a
        // network.
        pointAtServer();
        assertNull(((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getBoundNetworkForProcess());
    }

    @Test
    public void emulatorAsksReverseGeocodeAndFailureShowsToast() {
        // The fingerprint starts with "generic", so IsEmulator.check returns true for this launch.
        // The emulator path must still give the full English rows and the same failure toast.
        org.robolectric.shadows.ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14");
        MainActivity activity = launchInMunich().get();
        assertEquals(MUNICH_EN, tabTexts(activity, 0));

        System.setProperty("geocode.api.url", "http://127.0.0.1:1/");
        sendFix(fix(MUNICH_LAT + 0.01, MUNICH_LON, 12, 0));
        idleUntil("the failure toast", () -> "Failed to fetch data".equals(ShadowToast.getTextOfLatestToast()));
        pointAtServer();
    }

    @Test
    public void equalAnswerIsDroppedAndLanguageChangeAsksAgain() throws InterruptedException {
        MainActivity activity = launchInMunich().get();
        TextView europe = geocodeList(activity).getChildAt(0).findViewById(R.id.titleTextView);
        // The mark shows whether row 0 is rebound. The fix lies 0.001 degrees away, and after
        // about a second of looper runs and sleeps the mark is still there, so the answer was not
        // shown again.
        europe.setText("marked");
        sendFix(fix(MUNICH_LAT + 0.001, MUNICH_LON, 10, 0));
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(30);
        }
        assertEquals("marked", europe.getText().toString());

        // Only the locality language changes and no new fix is sent, yet the rows must come back
        // in German.
        new SharedPreferencesHelper(activity).saveLocalityLanguageId("de");
        idleUntil("the German rows", () -> tabTexts(activity, 0).contains("Deutschland"));
        assertEquals(Arrays.asList("Europa", "Kontinent", "Deutschland", "Staat in Mitteleuropa", "Bayern",
                "Land in Deutschland", "München", "Metropolregion", "München", "Landeshauptstadt Bayerns"),
                tabTexts(activity, 0));
    }

    /**
     * The transactions run right after the tap so the sheet can be found by its tag at once; a
     * null here makes the later calls fail.
     */
    private WikidataFragment tapRow(MainActivity activity, String title) {
        findViewWithText(geocodeList(activity), title).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        return (WikidataFragment) activity.getSupportFragmentManager().findFragmentByTag("WikidataFragment");
    }

    private RecyclerView links(WikidataFragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Each link item is an ImageView itself, and getCreatedFromResId gives the resource it was
     * loaded from, so the test compares resource ids rather than pixels.
     */
    private int imageOf(RecyclerView links, int position) {
        Drawable drawable = ((ImageView) links.getChildAt(position)).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void tappingALinkedRowListsItsLinksAndOpensOne() {
        MainActivity activity = launchInMunich().get();
        WikidataFragment fragment = tapRow(activity, "Germany");
        // Germany has three links, in the order Wikipedia, Wikivoyage, Wikinews; the invisible
        // progress bar shows that loading has ended.
        idleUntil("the links", () -> links(fragment).getChildCount() == 3);
        RecyclerView links = links(fragment);
        assertEquals(R.drawable.wikipedia, imageOf(links, 0));
        assertEquals(R.drawable.wikivoyage, imageOf(links, 1));
        assertEquals(R.drawable.wikinews, imageOf(links, 2));
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.progressBar).getVisibility());

        // Tapping the first link must start a VIEW intent for the English article.
        links.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://en.wikipedia.org/wiki/Germany", opened.getDataString());
    }

    @Test
    public void linksFollowTheLocalityLanguageBeforeEnglish() {
        MainActivity activity = launchInMunich().get();
        // English is the locality language: a German interface doesn't take its place.
        new SharedPreferencesHelper(activity).saveLocalityLanguageId("en");
        // The default locale is JVM-wide, so it is set to German only inside this block and put
        // back to US in finally to keep later tests unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            WikidataFragment germany = tapRow(activity, "Germany");
            idleUntil("the Germany links", () -> links(germany).getChildCount() == 3);
            links(germany).getChildAt(0).performClick();
            assertEquals("https://en.wikipedia.org/wiki/Germany", shadowOf(activity).getNextStartedActivity().getDataString());
            germany.dismiss();
            activity.getSupportFragmentManager().executePendingTransactions();
        } finally {
            Locale.setDefault(Locale.US);
        }

        // With German as the locality language, the rows are fetched again with German titles, and
        // Bayern offers only its German article.
        new SharedPreferencesHelper(activity).saveLocalityLanguageId("de");
        idleUntil("the German rows", () -> tabTexts(activity, 0).contains("Bayern"));
        WikidataFragment bavaria = tapRow(activity, "Bayern");
        idleUntil("the Bavaria link", () -> links(bavaria).getChildCount() == 1);
        links(bavaria).getChildAt(0).performClick();
        assertEquals("https://de.wikipedia.org/wiki/Bayern", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sheetClosesWhenNoLinkMatchesOrOnError() {
        MainActivity activity = launchInMunich().get();
        // The metropolitan region (the first Munich row) has a German article only.
        WikidataFragment region = tapRow(activity, "Munich");
        idleUntil("the sheet to close", () -> !region.isAdded());

        // getInstanceForWikiData rebuilds its Retrofit when the property differs from the cached
        // base URL, so this tap fails on port 1. The sheet closes, and the toast text includes the
        // failing address.
        System.setProperty("wikidata.api.url", "http://127.0.0.1:1/");
        WikidataFragment failing = tapRow(activity, "Bavaria");
        idleUntil("the sheet to close", () -> !failing.isAdded());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        pointAtServer();
    }

    @Test
    public void shareSendsTheAnswerAsText() {
        MainActivity activity = launchInMunich().get();
        // The share button is on the Location tab, so that tab is selected before its view is
        // searched.
        tabTexts(activity, 1);
        activity.getSupportFragmentManager().findFragmentByTag("LocationFragment").getView()
                .findViewById(R.id.shareButton).performClick();
        // The chooser carries the send intent in EXTRA_INTENT, as IntentHelper.shareLocation
        // builds it. The text starts with the coordinates and then lists rows from the country
        // down; unlike the tab, it leaves out Europe and the metropolitan-region row.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Location: 48.137, 11.575\nGermany\ncountry in Central Europe\nBavaria\nstate of Germany\n"
                + "Munich\ncapital of Bavaria", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
