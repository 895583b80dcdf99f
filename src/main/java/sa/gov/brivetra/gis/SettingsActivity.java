/*
 * Shows the preference screen built from the preferences XML resource and watches its shared
 * preferences while the screen exists. The listener is registered in onCreate and removed in
 * onDestroy, and only a language change sends the user back to the main screen.
 */
package sa.gov.brivetra.gis;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import sa.gov.brivetra.gis.common.Helper;

/**
 * Edits the preferences read elsewhere: the language (applied by Helper.setLocale as each screen
 * opens), automatic sync, the number of nearest buildings per type and the search distance.
 */
public class SettingsActivity extends SherlockPreferenceActivity implements OnSharedPreferenceChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applies the saved language before the title and preference XML are loaded, so their
		// strings come out in that language.
		Helper.setContext(this);
		Helper.setLocale();

		setTitle(R.string.activity_settings_label);
		addPreferencesFromResource(R.xml.preferences);
		// The listener is this activity, and it stays registered until onDestroy.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops the shared preferences from calling back into a destroyed
		// screen.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * A saved language goes back to the main screen as the footer's Home tab does: CLEAR_TOP closes
	 * the screens above it and makes it again, so it opens in the new language.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any other key returns at once, because those values are only saved here.
		if (!"pref_app_language".equals(key))
			return;
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
