/*
 * Turns an encoded polyline string into a list of map points. It reads two values per point and
 * adds them to running latitude and longitude totals, and an empty string gives an empty list.
 */
package sure.android.direction;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the encoded polyline format: each coordinate is the difference from the previous one,
 * in 1e-5 degrees, written as 5-bit chunks offset by 63.
 */
public class PolylineDecoder {
	public static List<LatLng> decodePolyline(String encoded) {
		List<LatLng> points = new ArrayList<LatLng>();
		int index = 0;
		int lat = 0;
		int lng = 0;

		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int i = 0; i < 2; i++) {
				int result = 0;
				int shift = 0;
				int b;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// The low bit carries the sign: a result of 2 gives 1, and a result of 1 gives ~0,
				// which is -1.
				delta[i] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			points.add(new LatLng(lat / 1e5, lng / 1e5));
		}

		return points;
	}
}
