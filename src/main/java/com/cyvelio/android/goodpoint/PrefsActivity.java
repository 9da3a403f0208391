/*
 * Fills the screen with the preferences declared in R.xml.prefs, and the framework saves each
 * change as it is made.
 */
package com.cyvelio.android.goodpoint;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sound settings: the music and effects checkboxes of res/xml/prefs.xml.
 */
public class PrefsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call is deprecated on PreferenceActivity, hence the suppression, and it must run
		// after super.onCreate.
		addPreferencesFromResource(R.xml.prefs);
	}
}
