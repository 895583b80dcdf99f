/*
 * Checks HaversineFormula against known great-circle distances, and DistanceHelper's nearby box
 * and circle tests around one centre. PointF x holds latitude and y longitude throughout.
 */
package sure.android.distance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DistanceTest {

	private static final double DEGREE = 111195; // metres in one degree of a great circle

	@Test
	public void haversineGivesKnownGreatCircleDistances() {
		assertEquals(DEGREE, HaversineFormula.haversine(24, 46, 25, 46), 1);
		assertEquals(DEGREE, HaversineFormula.haversine(0, 0, 0, 1), 1);
		// DEGREE is rounded, so its error grows with the multiple, hence 50 m here rather than 1
		// m.
		assertEquals(90 * DEGREE, HaversineFormula.haversine(0, 0, 90, 0), 50);
		// Longitudes 179 and -1 are 180 degrees apart on the equator, so the two points are
		// opposite each other on the globe.
		assertEquals(180 * DEGREE, HaversineFormula.haversine(0, 179, 0, -1), 50);
		assertEquals(849000, HaversineFormula.haversine(24.7136, 46.6753, 21.4858, 39.1925), 5000);
	}

	@Test
	public void nearbyBoxTouchesTheCircleAtItsFourEdgesAndQueriesStrictBounds() {
		PointF center = new PointF(24.72f, 46.68f);
		RectBoundary box = DistanceHelper.getNearbyRectBoundary(center, 5000);
		PointF[] edges = {box.getP1(), box.getP2(), box.getP3(), box.getP4()};
		for (PointF p : edges)
			assertEquals(5000, HaversineFormula.haversine(center.x, center.y, p.x, p.y), 2);
		// P1 is the north edge and P3 the south; P2 is east and P4 west.
		assertTrue(box.getP1().x > center.x && box.getP3().x < center.x);
		assertTrue(box.getP2().y > center.y && box.getP4().y < center.y);

		assertEquals("Lat > " + box.getP3().x + " and Lat < " + box.getP1().x + " and Lng > " + box.getP4().y
				+ " and Lng < " + box.getP2().y, RectBoundary.getQueryBoundary("Lat", "Lng", box));
		assertTrue(box.isPointInsideBoundary(new LatLng(24.72, 46.68)));
		assertFalse(box.isPointInsideBoundary(new LatLng(24.72 + 5100 / DEGREE, 46.68)));
		// Dividing by cos(24.72°), about 0.908, turns 5100 m into about 0.0505 degrees of
		// longitude, just west of the box.
		assertFalse(box.isPointInsideBoundary(new LatLng(24.72, 46.68 - 5100 / DEGREE / Math.cos(Math.toRadians(24.72)))));
	}

	@Test
	public void pointInCircleUpToTheRadiusOnly() {
		PointF center = new PointF(24.72f, 46.68f);
		assertTrue(DistanceHelper.isPointInCircle(new PointF(24.72f + (float) (4900 / DEGREE), 46.68f), center, 5000));
		assertFalse(DistanceHelper.isPointInCircle(new PointF(24.72f + (float) (5100 / DEGREE), 46.68f), center, 5000));
		// a box corner is inside the box but outside the circle
		RectBoundary box = DistanceHelper.getNearbyRectBoundary(center, 5000);
		// About 0.001 degrees in from the north-east corner, some 4890 m north and 4900 m east of
		// the centre. That puts it roughly 6920 m away, beyond the 5000 m radius.
		PointF corner = new PointF(box.getP1().x - 0.001f, box.getP2().y - 0.001f);
		assertTrue(box.isPointInsideBoundary(new LatLng(corner.x, corner.y)));
		assertFalse(DistanceHelper.isPointInCircle(corner, center, 5000));
	}
}
