/*
 * Tests the first-launch check and the database re-copy that follows it. The first-launch flag
 * holds until a launch is recorded, and it comes back when the package version code grows. Running
 * InitializeDataBaseTask again replaces the database with the bundled file while keeping
 * favourites of all three building kinds.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.BloodBank;
import sa.gov.brivetra.gis.dal.Hospital;
import sa.gov.brivetra.gis.dal.KidneyCenter;

import sure.android.util.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	@Test
	public void firstLaunchUntilRecordedAndAgainAfterAnUpgrade() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(AppUtil.isAppLaunchForFirstTime(context));
		AppUtil.updateAppLaunchTime(context);
		assertFalse(AppUtil.isAppLaunchForFirstTime(context));
		// Raising versionCode makes the recorded launch belong to an older version, so the next
		// check counts as a first launch again.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode++;
		assertTrue(AppUtil.isAppLaunchForFirstTime(context));
	}

	@Test
	public void recopyAfterAnUpgradeKeepsFavouritesOfEveryKind() throws Exception {
		TestSupport.copyBundledDatabase();
		Context context = Helper.getContext();
		assertTrue(context.getDatabasePath(InitializeDataBaseTask.DBName).isFile());
		Hospital.getInstance(context).setFavorite(true, 1001);
		KidneyCenter.getInstance().setFavorite(true, 4001);
		BloodBank.getInstance(context).setFavorite(true, 5001);
		// Hospital 1003 is deleted so that its return shows the bundled file really replaced the
		// database.
		Hospital.getInstance(context).deleteById(1003);

		new InitializeDataBaseTask(context).execute();
		// Idling the main looper lets the task finish before the checks run.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(Hospital.getInstance(context).getByHospitalID(1003)); // the bundled file was copied again
		assertTrue(Hospital.getInstance(context).getByHospitalID(1001).getIsFavorite());
		assertFalse(Hospital.getInstance(context).getByHospitalID(1002).getIsFavorite());
		assertEquals(4001, KidneyCenter.getInstance().getFavorites().get(0).getKidneyCenterId());
		assertEquals(5001, BloodBank.getInstance(context).getFavorites().get(0).getBloodBankId());
	}
}
