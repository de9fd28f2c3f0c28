package com.landalor.ss.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.landalor.ss.R;

/**
 * The strip's SIM number, IP address and UDP port, stored in App's preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before addPreferencesFromResource so edits are saved to the preferences
        // file the switches read.
        getPreferenceManager().setSharedPreferencesName("com.landalor.ss");
        addPreferencesFromResource(R.xml.settings);
    }
}
