/*
 * Tests the language setting from the main screen's settings tab through to what screens show.
 * chooseLanguage opens SettingsActivity, taps its first row to open the language list dialog,
 * picks an entry and returns the intent that settings then start. The test checks the stored
 * preference, the restarted main screen's title and the first hospital name a Riyadh search shows.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen writes the language preference and makes the main screen again in it, and the
 * language picks the names shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Opens the settings from the main screen's footer tab, picks entry `choice` of the language list
	 * and returns the screen that the settings start then.
	 */
	private static Intent chooseLanguage(int choice) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llSettingTab).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The settings tab starts SettingsActivity directly, not for a result.
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		settings.getListView().performItemClick(null, 0, 0); // the language preference
		shadowOf(Looper.getMainLooper()).idle(); // its list dialog is laid out before it takes a tap
		// choice is passed as both position and id. Entry 2 stores "3" for English, and entry 1
		// picks Arabic.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, choice, choice);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(settings).getNextStartedActivity();
	}

	private static String firstHospitalShownInRiyadh() {
		// RegionParentId -1 with RegionId 11 lists Riyadh alone, and row 0 of its grid is read.
		Intent intent = new Intent().putExtra("RegionId", 11).putExtra("RegionParentId", -1);
		Activity search = Robolectric.buildActivity(HospitalSearchActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) search.findViewById(R.id.gridview);
		return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvHospitalName)).getText()
				.toString();
	}

	@Test
	public void englishChosenShowsEnglishNamesAndArabicChosenAgainShowsArabicOnes() {
		TestSupport.copyBundledDatabase();
		Intent main = chooseLanguage(2); // English
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// getFlags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so any other flag on the intent
		// fails this.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		// Building the main screen from the returned intent shows its title in the newly chosen
		// language.
		assertEquals("Health Facilities", Robolectric.buildActivity(MainActivity.class, main).setup().get().getTitle());
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("pref_app_language", null));
		assertEquals("Al Noor Hospital", firstHospitalShownInRiyadh());

		// Choosing Arabic again writes the preference back. The intent it returns is not checked
		// here.
		chooseLanguage(1); // Arabic
		assertEquals("مستشفى النور", firstHospitalShownInRiyadh());
	}
}
