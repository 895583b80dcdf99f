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
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Route: the map screen asks the directions stand-in for the way from the user's place to the facility. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	private static Location at(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	private static void assertAt(double lat, double lng, LatLng point) {
		assertEquals(lat, point.latitude, 1e-5);
		assertEquals(lng, point.longitude, 1e-5);
	}

	@Test
	public void theFirstFixDrawsTheRouteToTheFacility() throws Exception {
		Process server = TestSupport.startServer();
		try {
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			// No screen starts MapActivity; a caller hands it the facility as "lat,lng".
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("EndLocation", "24.7200,46.6800");
			MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
			LocationManager locations = activity.getSystemService(LocationManager.class);
			shadowOf(locations).simulateLocation(at(24.6500, 46.7100));
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(locations).simulateLocation(at(21.5000, 39.2000));
			shadowOf(Looper.getMainLooper()).idle();

			GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
			assertEquals(2, map.getMarkers().size());
			assertAt(24.65, 46.71, map.getMarkers().get(0).getOptions().getPosition());
			assertAt(24.72, 46.68, map.getMarkers().get(1).getOptions().getPosition());
			List<LatLng> line = map.getPolylines().get(0).getPoints();
			assertEquals(2, line.size());
			assertAt(24.65, 46.71, line.get(0));
			assertAt(24.72, 46.68, line.get(1));
			assertAt(24.65, 46.71, map.getCameraPosition().getTarget());
			assertEquals(15f, map.getCameraPosition().getZoom(), 0f);
			assertEquals("maps.googleapis.com/maps/api/directions/json",
					TestSupport.secureRequest.getHost() + TestSupport.secureRequest.getPath());
		} finally {
			server.destroy();
		}
	}
}
