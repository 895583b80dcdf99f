/*
 * Tests the content update path against the local server. setUp starts the server, copies the
 * database and builds the main screen, and updateContent clicks the menu item and returns the
 * latest toast. The main test confirms the dialog, runs MigrationBackService by hand until it
 * stops itself, and then checks through each DAO which rows were updated, deleted or added. It
 * also checks that the favourite survived and the last sync date was saved. Other tests cover an
 * unreachable server and the precision of the stored date.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sa.gov.brivetra.gis.common.AppConstants;
import sa.gov.brivetra.gis.dal.BloodBank;
import sa.gov.brivetra.gis.dal.HealthCenter;
import sa.gov.brivetra.gis.dal.Hospital;
import sa.gov.brivetra.gis.dal.KidneyCenter;
import sa.gov.brivetra.gis.dal.MigrationLastDates;
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.dal.RehabCenter;
import sa.gov.brivetra.gis.migration.MigrationBackService;
import sa.gov.brivetra.gis.model.HospitalInfo;
import sa.gov.brivetra.gis.model.MigrationLastInfo;

/** Update content: the manual check, the confirm dialog and the sync service against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Process server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// The server starts first, so its proxy properties are set before any request is made.
		server = TestSupport.startServer();
		TestSupport.copyBundledDatabase();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.destroy();
	}

	private String updateContent() {
		shadowOf(main).clickMenuItem(R.id.miUpdateContent);
		shadowOf(Looper.getMainLooper()).idle();
		// The check's outcome is read from the latest toast. In the main test the first call's
		// toast is ignored and the confirm dialog is used instead.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void updateContentSyncsTheServersChangesAndKeepsStars() throws Exception {
		// Starring hospital 1001 before the sync lets the test show that its favourite flag
		// survives the server's changes to that row.
		Hospital.getInstance(app).setFavorite(true, 1001);
		// The start time is cut to whole seconds because the stored date is read back to the
		// second. For example, a start at x.750 s becomes x.000, so a date saved in that same
		// second still passes.
		long started = System.currentTimeMillis() / 1000 * 1000;
		updateContent();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming only records the started service. The test resolves and runs it itself.
		Intent intent = shadowOf(app).getNextStartedService();
		// resolveService checks that the intent matches the service declared in the manifest.
		assertEquals(MigrationBackService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		IntentServiceController<MigrationBackService> service = Robolectric.buildIntentService(MigrationBackService.class, intent).create();
		// onStartCommand hands the intent to the service's worker thread, which is why the test
		// waits below.
		service.get().onStartCommand(intent, 0, 1);
		// The test polls up to 600 times at 50 ms each, 30 seconds in all, for the service to call
		// stopSelf.
		for (int i = 0; i < 600 && !shadowOf(service.get()).isStoppedBySelf(); i++)
			Thread.sleep(50);
		service.destroy();
		// Idling delivers the toast the service posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(main.getString(R.string.HasBeenSuccess), ShadowToast.getTextOfLatestToast());
		HospitalInfo noor = Hospital.getInstance(app).getByHospitalID(1001);
		assertEquals("Al Noor Hospital (Updated)", noor.getEnglishName());
		assertEquals("0114999999", noor.getPhoneNumber());
		assertTrue(noor.getIsFavorite());
		// A hospital the server removed comes back null.
		assertNull(Hospital.getInstance(app).getByHospitalID(1003));
		assertEquals("", Hospital.getInstance(app).getByHospitalID(1006).getWebsite());
		assertEquals("Al Nakheel Health Centre (Updated)", HealthCenter.getInstance(app).getByHealthCenterID(2002).getEnglishName());
		assertNull(HealthCenter.getInstance(app).getByHealthCenterID(2003));
		assertEquals("Al Yasmin Health Centre", HealthCenter.getInstance(app).getByHealthCenterID(2004).getEnglishName());
		assertEquals("0114555555", RehabCenter.getInstance(app).getByRehabCenterID(3001).getPhoneNumber());
		assertNull(RehabCenter.getInstance(app).getByRehabCenterID(3002));
		assertEquals("Social", RehabCenter.getInstance(app).getByRehabCenterID(3003).getTypeEnglishName());
		assertEquals("Riyadh Kidney Centre (Updated)", KidneyCenter.getInstance().getByKidneyCenterID(4001).getEnglishName());
		assertNull(KidneyCenter.getInstance().getByKidneyCenterID(4002));
		assertEquals("New Kidney Centre", KidneyCenter.getInstance().getByKidneyCenterID(4003).getEnglishName());
		assertEquals("0114888888", BloodBank.getInstance(app).getByID(5001).getPhoneNumber());
		assertNull(BloodBank.getInstance(app).getByID(5002));
		assertEquals("Private", BloodBank.getInstance(app).getByID(5003).getBloodBankTypeEn());
		assertEquals("North Riyadh (Updated)", Region.getInstance().getByRegionID(111).getRegionEnglishName());
		assertEquals(11, Region.getInstance().getByRegionID(113).getParentRegionId());
		Date last = MigrationLastDates.getInstance().GetByUserName(AppConstants.Anonymous).getLastDate();
		// The saved date must lie between the start, rounded down to the second, and now.
		assertTrue(last.getTime() >= started && last.getTime() <= System.currentTimeMillis());

		// A second check right after the sync finds nothing new.
		assertEquals(main.getString(R.string.NoNeedForUpdated), updateContent());
	}

	@Test
	public void serverOutOfReachEndsTheCheckInTheErrorToast() throws Exception {
		// The proxy's port is closed now: each of WebService's six tries is refused at once.
		server.destroy();
		// waitFor makes sure the process has exited and its port is closed. The proxy properties
		// still point at that port.
		server.waitFor();
		assertEquals(main.getString(R.string.ThereErrorInCommunicationPleaseTryAgainLater), updateContent());
	}

	@Test
	public void theLatestSyncDateIsReadBackToTheSecond() throws Exception {
		// An afternoon hour, read back over the bundled database's older 2024-01-01 row.
		Date afternoon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse("2025-03-04 17:06:07.890");
		// A newer row is inserted for the same user, and the read must return it rather than the
		// bundled row.
		MigrationLastInfo info = new MigrationLastInfo();
		info.setUserName(AppConstants.Anonymous);
		info.setLastDate(afternoon);
		MigrationLastDates.getInstance().insert(info);
		// The date is kept to whole seconds, so the 890 ms are dropped and the read equals the
		// written time minus 890.
		assertEquals(afternoon.getTime() - 890, MigrationLastDates.getInstance().GetByUserName(AppConstants.Anonymous).getLastDate().getTime());
	}
}
