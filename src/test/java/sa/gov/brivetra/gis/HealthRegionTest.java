/*
 * Opens the region list through a map tap, then checks which regions it shows and which search
 * each choice starts. A parent region is listed first only when it holds buildings of the tapped
 * kind itself, and its sub-regions follow it. The menu's all-regions item starts a search over the
 * parent instead of over a single region.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sa.gov.brivetra.gis.model.RegionInfo;

/** The sub-regions of a region tapped on the map, and "all in this region". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1000dp-mdpi")
public class HealthRegionTest {

	/**
	 * The intent comes from RegionMapTest.tapMap for the given tile and pixel position; the fixed
	 * screen qualifiers keep those positions on the same regions.
	 */
	private static HealthRegionActivity open(int tileId, int x, int y) {
		return Robolectric.buildActivity(HealthRegionActivity.class, RegionMapTest.tapMap(tileId, x, y)).setup().get();
	}

	private static List<Integer> regionIds(HealthRegionActivity regions) {
		GridView grid = (GridView) regions.findViewById(R.id.gridview);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < grid.getCount(); i++)
			ids.add(((RegionInfo) grid.getItemAtPosition(i)).getRegionId());
		return ids;
	}

	@Test
	public void riyadhHoldsHospitalsItselfSoItComesFirstAndASubRegionOpensItsSearch() {
		HealthRegionActivity regions = open(R.id.rlHospital, 240, 280);
		assertEquals(Arrays.asList(11, 111, 112), regionIds(regions));
		((GridView) regions.findViewById(R.id.gridview)).performItemClick(null, 1, 0); // North Riyadh
		RegionMapTest.assertSearchOver(shadowOf(regions).getNextStartedActivity(), HospitalSearchActivity.class, 111, 1);
	}

	@Test
	public void makkahHoldsNoHealthCentreItselfSoOnlyJeddahIsListed() {
		assertEquals(Arrays.asList(21), regionIds(open(R.id.rlHealthCenter, 82, 280)));
	}

	@Test
	public void allInTheRegionOpensTheBloodBankSearchOverTheParent() {
		HealthRegionActivity regions = open(R.id.rlBloodBank, 240, 280);
		assertTrue(shadowOf(regions).clickMenuItem(R.id.miAllHealthRegion));
		Intent next = shadowOf(regions).getNextStartedActivity();
		assertEquals(BloodBankSearchActivity.class.getName(), next.getComponent().getClassName());
		// Region -1 together with parent 11 makes the search cover the parent instead of one
		// region.
		assertEquals(-1, next.getIntExtra("RegionId", 0));
		assertEquals(11, next.getIntExtra("RegionParentId", 0));
		Activity search = Robolectric.buildActivity(BloodBankSearchActivity.class, next).setup().get();
		// Idling lets the search load its rows; one blood bank lies under region 11.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((GridView) search.findViewById(R.id.gridview)).getCount());
	}
}
