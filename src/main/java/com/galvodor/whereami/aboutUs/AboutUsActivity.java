/*
 * Shows the about screen: a toolbar whose up arrow closes the activity, plus the app name and the
 * version name read from the package manager.
 */
package com.galvodor.whereami.aboutUs;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galvodor.whereami.R;

/**
 * Shows the app's name and version name; the up button closes it.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        Toolbar toolbar = findViewById(R.id.aboutUsToolbar);
        setSupportActionBar(toolbar);
        // The title and the up arrow are set only when an action bar exists; otherwise both calls
        // are skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.about));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.appNameTextView)).setText(R.string.app_name);
        // The lookup asks for this app's own package; if it throws NameNotFoundException, only the
        // stack trace is printed and the version row keeps its layout text.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.versionNameTextView)).setText(getString(R.string.version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home, and finishing returns to the screen below. Every
        // other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
