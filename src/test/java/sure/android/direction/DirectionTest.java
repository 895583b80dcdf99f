/*
 * Checks the Directions helpers without a network. PolylineDecoder runs on a fixed encoded line,
 * and GoogleDirectionParser on a hand-built JSON reply whose first route and leg are read back
 * field by field, including the same line decoded through the route. A reply with an empty route
 * list is expected to throw JSONException rather than give a response.
 */
package sure.android.direction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sure.android.direction.model.DirectionResponse;
import sure.android.direction.model.Leg;
import sure.android.direction.model.Route;

@RunWith(RobolectricTestRunner.class)
public class DirectionTest {

	/**
	 * Shared by the decoder test and the reply, so both must decode to the three points in
	 * assertPoints.
	 */
	private static final String POLYLINE = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";

	private static void assertPoints(List<LatLng> points) {
		double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
		assertEquals(expected.length, points.size());
		for (int i = 0; i < expected.length; i++) {
			// The 1e-9 tolerance allows only floating-point rounding around the listed degrees.
			assertEquals(expected[i][0], points.get(i).latitude, 1e-9);
			assertEquals(expected[i][1], points.get(i).longitude, 1e-9);
		}
	}

	@Test
	public void decodesThePublishedPolylineExample() {
		assertPoints(PolylineDecoder.decodePolyline(POLYLINE));
	}

	@Test
	public void parsesTheFirstRouteAndLegOfAnOkReply() throws Exception {
		String loc = "{\"lat\":24.7136,\"lng\":46.6753}";
		String end = "{\"lat\":21.4858,\"lng\":39.1925}";
		String dist = "\"distance\":{\"text\":\"949 km\",\"value\":949000}";
		String dur = "\"duration\":{\"text\":\"9 hours 5 mins\",\"value\":32700}";
		String reply = "{\"status\":\"OK\",\"routes\":[{\"copyrights\":\"Map data\",\"summary\":\"Route 40\","
				+ "\"overview_polyline\":{\"points\":\"" + POLYLINE + "\"},\"legs\":[{\"start_address\":\"Riyadh\","
				+ "\"end_address\":\"Jeddah\"," + dist + "," + dur + ",\"start_location\":" + loc + ",\"end_location\":"
				+ end + ",\"steps\":[{\"travel_mode\":\"DRIVING\",\"html_instructions\":\"Head <b>west</b>\","
				+ "\"start_location\":" + loc + ",\"end_location\":" + end + ",\"polyline\":{\"points\":\"" + POLYLINE
				+ "\"}," + dist + "," + dur + "}]}]}]}";

		DirectionResponse response = GoogleDirectionParser.parse(new JSONObject(reply));

		assertEquals(DirectionResponse.Status.OK, response.getStatus());
		Route route = response.getRoutes().get(0);
		Leg leg = route.getLegs().get(0);
		assertEquals("949 km", leg.getDistance().getText());
		// Numbers in the reply come back as their text: the value 949000 is compared with the
		// string "949000", and lat 24.7136 below with "24.7136".
		assertEquals("949000", leg.getDistance().getValue());
		assertEquals("9 hours 5 mins", leg.getDuration().getText());
		assertEquals("32700", leg.getDuration().getValue());
		assertEquals("24.7136", leg.getStartLocation().getLat());
		assertEquals("46.6753", leg.getStartLocation().getLng());
		assertEquals("21.4858", leg.getEndLocation().getLat());
		assertEquals("39.1925", leg.getEndLocation().getLng());
		// The instruction keeps its HTML tags as sent.
		assertEquals("Head <b>west</b>", leg.getSteps().get(0).htmlInstruction());
		assertPoints(route.getDecodedPoints());
	}

	@Test
	public void replyWithoutRoutesFailsWithJsonException() {
		// The status alone does not decide the outcome: with no routes the parser throws, so a
		// caller must handle JSONException for such a reply.
		assertThrows(JSONException.class,
				() -> GoogleDirectionParser.parse(new JSONObject("{\"status\":\"NOT_FOUND\",\"routes\":[]}")));
	}
}
