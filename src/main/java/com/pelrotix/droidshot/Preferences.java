/*
 * Builds the settings list from the preferences XML. The values are stored in the app's default
 * shared preferences.
 */
package com.pelrotix.droidshot;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen that DroidShot's menu opens. DroidShot reads the values again in onResume.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
