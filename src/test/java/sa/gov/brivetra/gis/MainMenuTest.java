/*
 * Builds the main screen and drives its menu. The Exit item must kill the process. With no
 * hardware menu key, an overflow button must be visible, must pop up Update content, Settings and
 * Exit in that order, and must open the settings screen from its second item.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowViewConfiguration;

/** The main screen's menu: Exit, and the on-screen overflow button of devices without a menu key. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void exitKillsTheAppsProcess() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shadowOf(main).clickMenuItem(R.id.miExit));
		// ShadowProcess records the kill instead of ending the test run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void withoutAMenuKeyTheOverflowButtonPopsTheMenuUpAndItsSettingsOpenTheSettings() {
		// Set before the screen is built, so the screen sees a device without a menu key.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View button = main.findViewById(R.id.overlow_menu_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();

		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(popup).isShowing());
		Menu menu = popup.getMenu();
		assertEquals(3, menu.size());
		assertEquals(R.id.miUpdateContent, menu.getItem(0).getItemId());
		assertEquals(R.id.miSettings, menu.getItem(1).getItemId());
		assertEquals(R.id.miExit, menu.getItem(2).getItemId());

		// Calls the popup's click listener directly with the Settings item, as a tap on that item
		// would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(1));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		// Building the settings screen from that intent checks that it sets up without throwing.
		Robolectric.buildActivity(SettingsActivity.class, next).setup();
	}
}
