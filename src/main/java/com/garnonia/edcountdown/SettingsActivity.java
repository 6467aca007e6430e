/*
 * Shows the app's preference screen from R.xml.activity_settings and keeps the widget transparency
 * list's summary in step with its chosen entry. On create, the activity enables the up button on
 * API 14 and later. It then gives the list its first entry as a default when nothing is stored,
 * and installs a change listener that refreshes the summary. Pressing up, or the activity being
 * stopped, finishes it, so it does not stay in the back stack.
 */
package com.garnonia.edcountdown;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;

@SuppressLint("NewApi")
public class SettingsActivity extends PreferenceActivity {
    
    String TAG = "SettingsActivity";
    
    ListPreference listPreference;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        Log.d(TAG, "onCreate'd");
        
        super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.activity_settings);
        
        // The up affordance is enabled only from Ice Cream Sandwich on; NewApi lint is suppressed
        // on the class for this call.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        
        // ==========================[ List Preference for transparency ]======================================
        
        listPreference = (ListPreference) findPreference("pref_widget_transparency");
        
        // Set a default if no value is stored yet
        if (listPreference.getValue() == null){
            
            // to ensure we don't get a null value, set first entry to be default
            listPreference.setValueIndex(0);
            
            }
        // getEntry returns the label matching the stored value, so the summary shows the readable
        // choice rather than the raw value.
        listPreference.setSummary(listPreference.getEntry().toString());
        

        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // when it changes, this is called and updates the summary accordingly
                listPreference.setValue(newValue.toString());
                // The value is set by hand before getEntry is read, because the listener runs
                // before the framework stores the new value; returning true then lets it be
                // persisted.
                preference.setSummary(listPreference.getEntry());
                return true;
            }
        });

    }
    
    // ========================================[ onOptionsItemSelected ]======================================== //
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        
        Log.d(TAG, "onOptionsItemSelected'd");        
        boolean optionsItemSelected;
        
        switch (item.getItemId()) { 
            case android.R.id.home:
                finish();
                optionsItemSelected = true;
                break;
            default: 
                optionsItemSelected = super.onOptionsItemSelected(item);
                break;
        } 
        return optionsItemSelected; 
}
    
    // ========================================[ onDestroy ]======================================== //
    
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy'd");
        super.onDestroy();
    }
    
    // ========================================[ onStop ]======================================== //
    
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop'd");
        // Finishing in onStop means navigating away closes settings, and the next visit starts a
        // fresh instance.
        finish();
        super.onStop();
    }
} // End SettingsActivity
