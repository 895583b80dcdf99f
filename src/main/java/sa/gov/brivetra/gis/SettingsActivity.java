package sa.gov.brivetra.gis;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import sa.gov.brivetra.gis.common.Helper;

/**
 * Edits the preferences read elsewhere: the language (applied by Helper.setLocale as each screen
 * opens), automatic sync, the number of nearest buildings per type and the search distance.
 */
public class SettingsActivity extends SherlockPreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Helper.setContext(this);
		Helper.setLocale();

		setTitle(R.string.activity_settings_label);
		addPreferencesFromResource(R.xml.preferences);
	}
}
