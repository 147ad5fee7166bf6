/*
 * Screen that lists the locales supplied by LocaleHelper, highlights the one whose tag is stored
 * through SharedPreferencesHelper, and lets the user pick another. The activity builds the adapter
 * and fills it with locales. It then asks the adapter for the stored id's index, so it can
 * highlight that row and scroll to it. The adapter calls back into onItemClick when a row is
 * tapped. currentLanguageId holds the pending choice shared by row taps, the save menu item and
 * the reset action, and it reaches preferences only through saveSelectedLocaleLanguage.
 */
package com.galvodor.whereami.languages;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvodor.whereami.R;
import com.galvodor.whereami.languages.adapter.LanguagesAdapter;
import com.galvodor.whereami.utilities.LocaleHelper;
import com.galvodor.whereami.utilities.SharedPreferencesHelper;

import java.util.Locale;

public class LanguagesActivity extends AppCompatActivity implements LanguagesAdapter.OnItemClickListener {

    /**
     * Language tag waiting to be saved; it becomes null after a reset to default.
     */
    private String currentLanguageId;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private RecyclerView recyclerView;
    private LanguagesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);

        Toolbar languagesToolbar = findViewById(R.id.languagesToolbar);
        initToolbar(languagesToolbar);

        sharedPreferencesHelper = new SharedPreferencesHelper(this);
        // The preferences helper must exist before this read, and the read must come before
        // selectLanguage below.
        currentLanguageId = getCurrentLanguageId();

        recyclerView = findViewById(R.id.recyclerView);
        initRecyclerView(recyclerView);

        // Items must be loaded before selectLanguage, because the index lookup searches the
        // adapter's own list; an empty list gives -1 and nothing is highlighted.
        displayLocales();
        selectLanguage(currentLanguageId);
    }

    private String getCurrentLanguageId() {
        return sharedPreferencesHelper.getLocalityLanguageId();
    }

    private void initRecyclerView(RecyclerView recyclerView) {

        // Returns before the adapter is created, so every later adapter call depends on the layout
        // having this view.
        if (recyclerView == null) {
            return;
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation()));

        // The adapter paints the selected row's title in the primary colour and every other row in
        // the text colour.
        int selectedTextColor = ContextCompat.getColor(this, R.color.colorPrimary);
        int textColor = ContextCompat.getColor(this, R.color.text);

        adapter = new LanguagesAdapter(this, selectedTextColor, textColor);
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar(Toolbar toolbar) {
        // A failure here is only logged, so the screen still opens, just without the title and up
        // button.
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.locality_language));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayLocales() {
        adapter.addItems(LocaleHelper.getLocales());
        adapter.notifyDataSetChanged();
    }

    private void selectLanguage(String languageId) {
        int index = adapter.getItemIndexByLanguageId(languageId);
        // -1 means the id is null, is missing from the list, or is not in a form the adapter
        // compares; in that case the current highlight is left as it was.
        if (index != -1) {
            recyclerView.scrollToPosition(index);
            adapter.selectItem(index);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.languages_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Saves the pending choice, then leaves the screen; every branch still falls through
            // to the superclass call at the end.
            case R.id.nav_save:
                saveSelectedLocaleLanguage();
                onBackPressed();
                break;
            case R.id.nav_default:
                setDefaultLocaleValue();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void saveSelectedLocaleLanguage() {
        sharedPreferencesHelper.saveLocalityLanguageId(currentLanguageId);
    }

    /**
     * Clears both the stored id and the pending choice, then re-reads the stored value to decide
     * which row to highlight.
     */
    private void setDefaultLocaleValue() {
        sharedPreferencesHelper.saveLocalityLanguageId(null);
        currentLanguageId = null;
        selectLanguage(getCurrentLanguageId());
    }

    @Override
    public void onItemClick(int index, Locale locale) {
        // A tap saves at once and closes the screen, so no separate save step is needed;
        // toLanguageTag produces the same form that the adapter's lookup compares against.
        adapter.selectItem(index);
        currentLanguageId = locale.toLanguageTag();
        saveSelectedLocaleLanguage();
        onBackPressed();
    }

}
