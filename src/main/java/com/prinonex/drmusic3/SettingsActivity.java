/*
 * Shows SettingsFragment as the whole content of an activity with an up arrow, and finishes when
 * that arrow is tapped.
 */
package com.prinonex.drmusic3;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.prinonex.drmusic3.cmn.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns null under a theme without an action bar, hence the check.
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
        // the fragment manager restores the fragment after a recreate
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home. Finishing returns to the activity below
        // instead of starting a new one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
