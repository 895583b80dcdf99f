/*
 * Robolectric tests of the detail screens against the bundled database, reached the way a user
 * reaches them, by tapping the first row of a search. They check the fields shown for a hospital,
 * that its favourite button writes to the database and toggles back, and which call, website,
 * route and map intents it starts. A hospital with no coordinates gets a toast instead of a map.
 * The kidney-centre and blood-bank details are opened from their searches over region 11.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sa.gov.brivetra.gis.dal.Hospital;
import sa.gov.brivetra.gis.dal.KidneyCenter;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from a fresh copy of the bundled database, in English, with the GPS
		// provider reported as enabled.
		TestSupport.copyBundledDatabase();
		Context app = RuntimeEnvironment.getApplication();
		TestSupport.useEnglish();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent tapFirstRow(Activity search) {
		// Runs the search's queued main-thread work so the grid has rows before the click.
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) search.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// Returns the intent the row click started; Robolectric launches nothing, so the caller
		// builds the detail activity itself.
		return shadowOf(search).getNextStartedActivity();
	}

	private static String started(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Joins the action and the data with a space, so one assertEquals checks both.
		return intent.getAction() + " " + intent.getDataString();
	}

	@Test
	public void hospitalFromSearchShowsItsDataAndItsButtonsAct() throws Exception {
		Intent intent = tapFirstRow(Robolectric.buildActivity(HospitalSearchActivity.class).setup().get());
		assertEquals(1001, intent.getIntExtra("HospitalId", -1));
		HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class, intent).setup().get();

		assertEquals("Al Noor Hospital", text(detail, R.id.tvHospitalName));
		assertEquals("Riyadh", text(detail, R.id.tvDirectorate));
		assertEquals("0114000001", text(detail, R.id.tvHospitalPhone));
		assertEquals("Governmental", text(detail, R.id.tvType));
		// isShown is false because the sub-directorate row is hidden for this hospital.
		assertFalse(detail.findViewById(R.id.llSubDirectorate).isShown());

		detail.findViewById(R.id.llFavoriteButton).performClick();
		// The flag is read back through the data layer, so the click must have reached the
		// database, and the second click must clear it again.
		assertTrue(Hospital.getInstance(detail).getByHospitalID(1001).getIsFavorite());
		detail.findViewById(R.id.llFavoriteButton).performClick();
		assertFalse(Hospital.getInstance(detail).getByHospitalID(1001).getIsFavorite());

		detail.findViewById(R.id.llCallButton).performClick();
		assertEquals(Intent.ACTION_CALL + " tel:0114000001", started(detail));
		detail.findViewById(R.id.tvWebsite).performClick();
		assertEquals(Intent.ACTION_VIEW + " http://hospital-a.example", started(detail));
		detail.findViewById(R.id.llRouteButton).performClick();
		// The coordinates appear with four decimals as the destination of a directions URL.
		assertEquals(Intent.ACTION_VIEW + " http://maps.google.com/maps?f=d&daddr=24.7200,46.6800", started(detail));
		detail.findViewById(R.id.llMapButton).performClick();
		// The geo URI percent-encodes the comma and the space of the label, and asks for zoom 16.
		assertEquals(Intent.ACTION_VIEW + " geo:24.7200,46.6800?q=24.7200%2C46.6800(Al%20Noor%20Hospital)&z=16",
				started(detail));
	}

	@Test
	public void hospitalWithNoStoredCoordinatesSaysSoOnItsMapButton() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Writes straight to the database file to clear hospital 1002's coordinates before its
		// detail screen reads them.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(InitializeDataBaseTask.DBName).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("update Hospitals set Lat = null, Lng = null where HospitalID = ?", new Object[] { 1002 });
		db.close();
		HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class,
				new Intent().putExtra("HospitalId", 1002)).setup().get();

		detail.findViewById(R.id.llMapButton).performClick();
		// When no coordinates are stored, the result is a toast, not a started intent.
		assertEquals(app.getString(R.string.NoCoordinateAvailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void kidneyCentreAndBloodBankDetailsAreReachedFromTheirSearch() throws Exception {
		Intent intent = tapFirstRow(Robolectric.buildActivity(KidneyCenterSearchActivity.class,
				new Intent().putExtra("RegionId", 11)).setup().get());
		// The row click chooses the detail activity by building type, which is checked here by
		// class name.
		assertEquals(KidneyCenterDetailActivity.class.getName(), intent.getComponent().getClassName());
		KidneyCenterDetailActivity kidney = Robolectric.buildActivity(KidneyCenterDetailActivity.class, intent)
				.setup().get();
		assertEquals("Al Rahma Kidney Center", text(kidney, R.id.tvKidneyCenterName));
		assertEquals("0114000031", text(kidney, R.id.tvKidneyCenterPhone));
		kidney.findViewById(R.id.llFavoriteButton).performClick();
		assertTrue(KidneyCenter.getInstance().getByKidneyCenterID(4001).getIsFavorite());

		intent = tapFirstRow(Robolectric.buildActivity(BloodBankSearchActivity.class,
				new Intent().putExtra("RegionId", 11)).setup().get());
		assertEquals(BloodBankDetailActivity.class.getName(), intent.getComponent().getClassName());
		BloodBankDetailActivity bank = Robolectric.buildActivity(BloodBankDetailActivity.class, intent).setup().get();
		assertEquals("Central Blood Bank", text(bank, R.id.tvHealthCenterName));
		assertEquals("Governmental", text(bank, R.id.tvHealthCenterBloodBankType));
	}
}
