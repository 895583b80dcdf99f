/*
 * Robolectric tests of the nearby search. A tile on the facility screen starts the building list
 * with a building type, and a simulated GPS fix next to hospital 1001 triggers the query. The grid
 * then shows the nearest buildings, nearest first, with rounded approximate distances. The tests
 * also cover returning to the screen before the first fix, and the location-settings prompt shown
 * when every provider is off.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sa.gov.brivetra.gis.model.BuildingInfo;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	/**
	 * The application's location manager; its shadow enables providers and feeds in fixes.
	 */
	private LocationManager locations;

	@Before
	public void setUp() throws Exception {
		TestSupport.copyBundledDatabase();
		TestSupport.useEnglish();
		locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Taps a tile of the nearby screen, opens the screen it starts and gives it a location fix;
	 * with leaveFirst the user leaves the screen and comes back before the fix.
	 */
	private NearbyBuildingActivity nearbyFrom(int tile, int expectedType, boolean leaveFirst) {
		NearbyFacilityActivity facility = Robolectric.buildActivity(NearbyFacilityActivity.class).setup().get();
		facility.findViewById(tile).performClick();
		Intent intent = shadowOf(facility).getNextStartedActivity();
		assertEquals(NearbyBuildingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(expectedType, intent.getIntExtra("BuildingType", -1));
		// setup takes the screen to resumed before any fix exists.
		ActivityController<NearbyBuildingActivity> controller = Robolectric.buildActivity(NearbyBuildingActivity.class, intent).setup();
		if (leaveFirst)
			controller.pause().stop().restart().resume();
		NearbyBuildingActivity nearby = controller.get();
		// The fix is at 24.7201, 46.6802, and hospital 1001 is at 24.7200, 46.6800. That is
		// 0.0001° north-south (about 11 m) and 0.0002° east-west (about 20 m at this latitude), so
		// about 23 m away.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(24.7201);
		here.setLongitude(46.6802);
		shadowOf(locations).simulateLocation(here);
		// Idling delivers the fix and runs the search before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		return nearby;
	}

	/** A listed facility's id and the distance its row shows. */
	private static String row(GridView grid, int position) {
		// The row is built fresh by the adapter, so its distance text can be read without laying
		// out the grid.
		View row = grid.getAdapter().getView(position, null, grid);
		return ((BuildingInfo) grid.getAdapter().getItem(position)).getBuildingId() + " "
				+ ((TextView) row.findViewById(R.id.tvDistance)).getText();
	}

	@Test
	public void hospitalTileListsTheNearestHospitalsNearestFirstUpToTheSetCount() {
		// The count is stored as text, and a value of 2 caps the hospital list at two.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_nearest_hospital_count", "2").commit();
		NearbyBuildingActivity nearby = nearbyFrom(R.id.rlNearestHospitals, BuildingType.Hospital.getValue(), false);
		GridView grid = (GridView) nearby.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("1001 23 m (approx.)", row(grid, 0));
		// Nearest comes first, 23 m and then 5 km; longer distances are shown in whole kilometres.
		assertEquals("1003 5 km (approx.)", row(grid, 1));
		// The toast states the count and the search distance in force, which is 100 km here.
		assertEquals("Showing the nearest 2 hospitals within 100 km", ShadowToast.getTextOfLatestToast());

		grid.performItemClick(null, 1, 0);
		// Row 1 is hospital 1003, so the click opens its detail by HospitalId.
		assertEquals(1003, shadowOf(nearby).getNextStartedActivity().getIntExtra("HospitalId", -1));
	}

	@Test
	public void kidneyCentreTileListsTheNearbyKidneyCentreAndOpensItsDetail() {
		NearbyBuildingActivity nearby = nearbyFrom(R.id.rlNearestKidneyCenter, BuildingType.KidneyCenter.getValue(), false);
		GridView grid = (GridView) nearby.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("4001 3 km (approx.)", row(grid, 0));

		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(nearby).getNextStartedActivity();
		assertEquals(KidneyCenterDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(4001, open.getIntExtra("KidneyCenterId", -1));
	}

	@Test
	public void leavingBeforeTheFirstFixStillListsOnReturn() {
		// leaveFirst pauses, stops and resumes the screen before the fix, and the list must still
		// fill afterwards.
		NearbyBuildingActivity nearby = nearbyFrom(R.id.rlNearestBloodBank, BuildingType.BloodBank.getValue(), true);
		GridView grid = (GridView) nearby.findViewById(R.id.gridview);
		assertEquals("5001 5 km (approx.)", row(grid, 0));
	}

	@Test
	public void withLocationOffATileOnlyOffersTheLocationSettings() {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With both providers off, the tile cannot get a location at all.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		NearbyFacilityActivity facility = Robolectric.buildActivity(NearbyFacilityActivity.class).setup().get();
		facility.findViewById(R.id.rlNearestBloodBank).performClick();
		// No list screen starts; a dialog asks instead.
		assertNull(shadowOf(facility).getNextStartedActivity());

		// The dialog's positive button opens the system location settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(facility).getNextStartedActivity().getAction());
	}
}
