/*
 * Applies the saved UI language, then stores the application context and default preferences in
 * Helper's static fields so later code can read them.
 */
package sa.gov.brivetra.gis.common;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

public class App extends Application {
	static private Context context;// Global App Context

	@Override
	public void onCreate() {

		Helper.setLocale(this);// set application launch language
		context = getApplicationContext();
		Helper.setContext(context);
		// Preferences are stored only if none were set before.
		if (Helper.getSettings() == null)
			Helper
					.setSettings(PreferenceManager
							.getDefaultSharedPreferences(context));

		super.onCreate();
	}
}
