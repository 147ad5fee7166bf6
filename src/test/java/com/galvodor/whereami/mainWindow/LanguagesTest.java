/*
 * Exercises the language picker under Robolectric, along with the LocaleHelper and
 * SharedPreferencesHelper rules behind it. The first two tests save a language id, start
 * LanguagesActivity, and then check which row is highlighted and what a tap or a menu item writes
 * back. The other two tests call the adapter and the helpers directly. Some tests change the JVM
 * default locale, so the instance field and the @After hook restore it and later tests see the
 * original value.
 */
package com.galvodor.whereami.mainWindow;

import android.view.Menu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvodor.whereami.R;
import com.galvodor.whereami.languages.LanguagesActivity;
import com.galvodor.whereami.languages.adapter.LanguagesAdapter;
import com.galvodor.whereami.utilities.LocaleHelper;
import com.galvodor.whereami.utilities.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

import static com.galvodor.whereami.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Languages screen, and the locale rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {
    /**
     * JUnit reads this when it builds the instance for each test, so it holds the default from
     * before that test changed anything.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, a default set by localeRulesForUnitsListAndDefaultLanguage would carry
        // over into whichever test runs next in the same JVM.
        Locale.setDefault(defaultLocale);
    }

    /**
     * Finds the row that shows the given title; the cast relies on that view being a TextView.
     */
    private static TextView row(RecyclerView list, String title) {
        return (TextView) findViewWithText(list, title);
    }

    @Test
    public void currentLanguageIsHighlightedAndATapSavesAndCloses() {
        SharedPreferencesHelper preferences = new SharedPreferencesHelper(app());
        // Saved before the activity is built, so the list opens with German as the current choice.
        preferences.saveLocalityLanguageId("de");
        LanguagesActivity activity = Robolectric.buildActivity(LanguagesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        idle();
        // The current language is the one drawn in colorPrimary; other rows use the text colour.
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), row(list, "German").getCurrentTextColor());

        TextView other = (TextView) ((android.view.ViewGroup) list.getChildAt(1)).getChildAt(0);
        assertEquals(ContextCompat.getColor(activity, R.color.text), other.getCurrentTextColor());
        // The expected tag is looked up in LocaleHelper.getLocales() at the row's adapter
        // position, which assumes the adapter lists locales in that same order.
        String tag = LocaleHelper.getLocales().get(list.getChildAdapterPosition(list.getChildAt(1))).toLanguageTag();
        ((android.view.View) other.getParent()).performClick();
        assertEquals(tag, preferences.getLocalityLanguageId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuSavesOrRestoresTheDefault() {
        SharedPreferencesHelper preferences = new SharedPreferencesHelper(app());
        preferences.saveLocalityLanguageId("fr");
        LanguagesActivity activity = Robolectric.buildActivity(LanguagesActivity.class).setup().get();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Save", menu.findItem(R.id.nav_save).getTitle().toString());
        assertEquals("Default", menu.findItem(R.id.nav_default).getTitle().toString());

        // Default writes "en" at once but keeps the screen open and moves the highlight to
        // English.
        shadowOf(activity).clickMenuItem(R.id.nav_default);
        idle();
        assertEquals("en", preferences.getLocalityLanguageId());
        assertFalse(activity.isFinishing());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), row(list, "English").getCurrentTextColor());

        // The stored id is overwritten behind the screen's back. Save still writes the screen's
        // own choice, "en", not what was stored, and then finishes.
        preferences.saveLocalityLanguageId("fr");
        shadowOf(activity).clickMenuItem(R.id.nav_save);
        assertEquals("en", preferences.getLocalityLanguageId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adapterFindsOnlyBareLanguagesAndChineseScripts() {
        // The adapter is built with a no-op click listener; both int arguments are passed as 0.
        LanguagesAdapter adapter = new LanguagesAdapter((index, locale) -> { }, 0, 0);
        adapter.addItems(new java.util.ArrayList<>(Arrays.asList(Locale.forLanguageTag("en-US"), Locale.ENGLISH,
                Locale.forLanguageTag("zh-Hans"), Locale.GERMAN, Locale.GERMAN)));
        // Worked case: in [en-US, en, zh-Hans, de, de], "en" matches index 1, not the en-US at 0,
        // so a locale with a region is not matched by its bare language, and "en-US" finds
        // nothing.
        assertEquals(1, adapter.getItemIndexByLanguageId("en"));
        assertEquals(-1, adapter.getItemIndexByLanguageId("en-US"));
        assertEquals(2, adapter.getItemIndexByLanguageId("zh-Hans"));
        // German appears twice and the lookup returns 3, the first of the two; "fr", which is
        // absent, and null both give -1.
        assertEquals(3, adapter.getItemIndexByLanguageId("de"));
        assertEquals(-1, adapter.getItemIndexByLanguageId("fr"));
        assertEquals(-1, adapter.getItemIndexByLanguageId(null));
    }

    @Test
    public void localeRulesForUnitsListAndDefaultLanguage() {
        // The US, Liberia and Myanmar count as not metric, while the UK and the language-only
        // FRENCH locale count as metric.
        assertFalse(LocaleHelper.isMetric(Locale.US));
        assertFalse(LocaleHelper.isMetric(new Locale("en", "LR")));
        assertFalse(LocaleHelper.isMetric(new Locale("my", "MM")));
        assertTrue(LocaleHelper.isMetric(Locale.UK));
        assertTrue(LocaleHelper.isMetric(Locale.FRENCH));

        // Every offered tag is a bare two-letter language, except the two Chinese script variants.
        for (Locale locale : LocaleHelper.getLocales()) {
            String tag = locale.toLanguageTag();
            assertTrue(tag, tag.length() == 2 || tag.equals("zh-Hans") || tag.equals("zh-Hant"));
        }
        assertTrue(LocaleHelper.getLocales().contains(Locale.forLanguageTag("zh-Hant")));

        SharedPreferencesHelper preferences = new SharedPreferencesHelper(app());
        // Nothing is saved in this test, so the getter falls back to the default locale. de-AT
        // reduces to "de", zh-Hant keeps its script, and fil, a three-letter tag that cannot be on
        // the list, falls back to "en".
        Locale.setDefault(Locale.forLanguageTag("de-AT"));
        assertEquals("de", preferences.getLocalityLanguageId());
        Locale.setDefault(Locale.forLanguageTag("zh-Hant"));
        assertEquals("zh-Hant", preferences.getLocalityLanguageId());
        Locale.setDefault(Locale.forLanguageTag("fil-PH"));
        assertEquals("en", preferences.getLocalityLanguageId());
        Locale.setDefault(Locale.US);
        assertEquals("German", LocaleHelper.getLocaleDisplayLanguageById("de"));
        // A null id gives the display name of the default locale, here English with its country in
        // brackets.
        assertEquals("English (United States)", LocaleHelper.getLocaleDisplayLanguageById(null));
    }
}
