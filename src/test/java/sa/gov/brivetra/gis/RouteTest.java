/*
 * Tests the map screen's route drawing. open builds MapActivity with a fixed "EndLocation", and
 * fix feeds a GPS location through the shadow LocationManager, then returns the fragment's map.
 * The tests then check the markers, the polyline, the camera and the directions request that went
 * to the local server. AsyncTasks run in place, so the request and the drawing finish within the
 * idle calls.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Route: the map screen asks the directions stand-in for the way from the user's place to the facility. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	private static Location at(double lat, double lng) {
		// The location carries a provider name, which the shadow LocationManager uses to deliver
		// the fix to that provider's listeners.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	private static void assertAt(double lat, double lng, LatLng point) {
		// A tolerance of 1e-5 degrees absorbs rounding from parsing "24.7200,46.6800" and from
		// LatLng.
		assertEquals(lat, point.latitude, 1e-5);
		assertEquals(lng, point.longitude, 1e-5);
	}

	private static ActivityController<MapActivity> open() {
		// The directions task's background part runs on the calling thread, so its request is made
		// before the next idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// No screen starts MapActivity; a caller hands it the facility as "lat,lng".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("EndLocation", "24.7200,46.6800");
		return Robolectric.buildActivity(MapActivity.class, intent).setup();
	}

	/** Gives the screen a fix and returns its map. */
	private static GoogleMap fix(MapActivity activity, double lat, double lng) {
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(at(lat, lng));
		// Idling runs the location callbacks and any drawing they post before the map is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void theFirstFixDrawsTheRouteToTheFacility() throws Exception {
		Process server = TestSupport.startServer();
		try {
			MapActivity activity = open().get();
			fix(activity, 24.6500, 46.7100);
			// Only the first fix counts. This second fix, far off at 21.5, 39.2, must leave the
			// markers, line and camera where the first put them.
			GoogleMap map = fix(activity, 21.5000, 39.2000);
			// The user's place is marker 0 and the facility is marker 1.
			assertEquals(2, map.getMarkers().size());
			assertAt(24.65, 46.71, map.getMarkers().get(0).getOptions().getPosition());
			assertAt(24.72, 46.68, map.getMarkers().get(1).getOptions().getPosition());
			List<LatLng> line = map.getPolylines().get(0).getPoints();
			// The route has two points, from the first fix to the facility.
			assertEquals(2, line.size());
			assertAt(24.65, 46.71, line.get(0));
			assertAt(24.72, 46.68, line.get(1));
			assertAt(24.65, 46.71, map.getCameraPosition().getTarget());
			// The camera centres on the user's first fix at zoom 15.
			assertEquals(15f, map.getCameraPosition().getZoom(), 0f);
			// The directions URL is https, so TestSupport's handler sees it and records it in
			// secureRequest before sending it to the server as plain http.
			assertEquals("maps.googleapis.com/maps/api/directions/json",
					TestSupport.secureRequest.getHost() + TestSupport.secureRequest.getPath());
		} finally {
			// The server process is destroyed in finally, so it does not outlive a failing
			// assertion.
			server.destroy();
		}
	}

	@Test
	public void leavingBeforeTheFirstFixAsksAgainOnReturn() throws Exception {
		Process server = TestSupport.startServer();
		try {
			// The user leaves to turn location on, as the dialog asks, and comes back.
			MapActivity activity = open().pause().stop().restart().resume().get();
			assertEquals(2, fix(activity, 24.6500, 46.7100).getMarkers().size());
		} finally {
			server.destroy();
		}
	}
}
