/*
 * Drives the region map end to end under Robolectric. Each test copies the bundled database, opens
 * the map from a main-screen tile, turns a bitmap pixel into a view point through the image's
 * matrix, and sends a tap there. It then reads the intent the map started. The search cases also
 * build the started screen from that intent and count its grid rows.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The region map: a tap on a region's colour opens its sub-regions or the kind's search. */
@RunWith(RobolectricTestRunner.class)
// Room for the 480x560 map at its own size: Robolectric's drawing cache of the hotspot image is not
// scaled, so the tap's view pixel must be the bitmap pixel, as it is at scale 1.
@Config(qualifiers = "w480dp-h1000dp-mdpi")
public class RegionMapTest {

	/**
	 * Opens the map from a main-screen tile, taps it where the bitmap pixel (x, y) shows and returns
	 * what the tap started, or null.
	 */
	static Intent tapMap(int tileId, int x, int y) {
		// The database is copied before any screen is built, so the main screen, the map and the
		// search screens all read the same bundled rows.
		TestSupport.copyBundledDatabase();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tile's click only records the intent it starts. The map is then built from that
		// intent, so it gets the tile's extras, such as the building type checked later.
		main.findViewById(tileId).performClick();
		Activity map = Robolectric.buildActivity(RegionMapActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// Empties main's record of started intents. The tap's result is read from the map's own
		// shadow, not from main's.
		shadowOf(main).clearNextStartedActivities();
		ImageView mapImg = (ImageView) map.findViewById(R.id.mapImg);
		float[] point = { x, y };
		mapImg.getImageMatrix().mapPoints(point); // where fitCenter draws that bitmap pixel
		long now = SystemClock.uptimeMillis();
		// Both events share one down time and one point, with no meta state, so the view handles
		// them as a single tap rather than a drag.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			mapImg.dispatchTouchEvent(MotionEvent.obtain(now, now, action, point[0], point[1], 0));
		// Idling runs whatever the tap posted, so a started activity is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the tap hit no region, which aTapBetweenTheRegionsStartsNothing relies
		// on.
		return shadowOf(map).getNextStartedActivity();
	}

	@Test
	public void riyadhHasSubRegionsSoItsTapOpensThem() {
		// Pixel (240, 280) is in Riyadh's colour. Because that region has sub-regions, the map
		// opens HealthRegionActivity with RegionParentId 11 and the hospital tile's building type.
		Intent next = tapMap(R.id.rlHospital, 240, 280);
		assertEquals(HealthRegionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(11, next.getIntExtra("RegionParentId", 0));
		assertEquals(BuildingType.Hospital.getValue(), next.getIntExtra("BuildingType", 0));
	}

	/** Checks that next opens screen over the region alone, and that the screen lists count facilities. */
	static void assertSearchOver(Intent next, Class<? extends Activity> screen, int regionId, int count) {
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(regionId, next.getIntExtra("RegionId", 0));
		// RegionParentId -1 means no parent filter, so RegionId alone picks the region, and
		// RegionId -1 picks every region.
		assertEquals(-1, next.getIntExtra("RegionParentId", 0));
		// The search screen is built from the same intent. Idling lets its load fill the grid
		// before the rows are counted.
		Activity search = Robolectric.buildActivity(screen, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(count, ((GridView) search.findViewById(R.id.gridview)).getCount());
	}

	@Test
	public void easternHasNoSubRegionsSoItsTapOpensTheKindsSearchOverIt() {
		assertSearchOver(tapMap(R.id.rlKidneyCenter, 396, 280), KidneyCenterSearchActivity.class, 12, 1);
	}

	@Test
	public void allRegionsOpensTheKindsSearchOverEveryRegion() {
		// Pixel (318, 500) is the all-regions spot. It gives RegionId -1, and the hospital search
		// over every region lists 4 rows.
		assertSearchOver(tapMap(R.id.rlHospital, 318, 500), HospitalSearchActivity.class, -1, 4);
	}

	@Test
	public void aTapBetweenTheRegionsStartsNothing() {
		// Pixel (161, 280) lies between region colours, so no intent is started.
		assertNull(tapMap(R.id.rlHospital, 161, 280));
	}
}
