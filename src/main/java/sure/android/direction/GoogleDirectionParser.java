/*
 * Converts a directions JSON response into the DirectionResponse model. Only the first route and
 * that route's first leg are read, while every step of the leg is kept in order. The route's
 * overview polyline is decoded into LatLng points here, so callers get both the encoded string and
 * the coordinate list. Any missing required key makes org.json throw JSONException, which
 * propagates to the caller.
 */
package sure.android.direction;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sure.android.direction.model.DirectionResponse;
import sure.android.direction.model.Distance;
import sure.android.direction.model.Duration;
import sure.android.direction.model.Leg;
import sure.android.direction.model.Location;
import sure.android.direction.model.PolyLinePoint;
import sure.android.direction.model.Route;
import sure.android.direction.model.Step;

public class GoogleDirectionParser
{
	public static DirectionResponse parse(JSONObject jObject) throws JSONException
	{
		// valueOf throws IllegalArgumentException when the status text is not exactly the name of
		// a Status constant.
		DirectionResponse.Status status = DirectionResponse.Status.valueOf(jObject.getString("status"));
		List<Route> routes = new ArrayList<Route>();
		// An empty routes array throws JSONException here, so a response with no routes never
		// yields a DirectionResponse.
		JSONObject jRoute = jObject.getJSONArray("routes").getJSONObject(0);
		Route route = parseRoute(jRoute);
		routes.add(route);

		return new DirectionResponse(status, routes);
	}

	private static Route parseRoute(JSONObject jRoute) throws JSONException
	{
		String copyRight = jRoute.getString("copyrights");
		String summary = jRoute.getString("summary");
		List<Leg> legs = parseLeg(jRoute.getJSONArray("legs"));		
		PolyLinePoint points = parsePolyline(jRoute.getJSONObject("overview_polyline"));
		// Only the overview polyline is decoded. Step polylines stay in their encoded form.
		List<LatLng> decodedPoints = PolylineDecoder.decodePolyline(points.getEncodedPoint());
		
		return new Route(summary, copyRight, legs, points, decodedPoints);
	}

	private static List<Leg> parseLeg(JSONArray jLegs) throws JSONException
	{
		// The returned list always holds exactly one leg. An empty legs array throws
		// JSONException.
		List<Leg> legs = new ArrayList<Leg>();
		// Only the first leg is parsed
		JSONObject jLeg = jLegs.getJSONObject(0);
		legs.add(parseLeg(jLeg));

		return legs;
	}

	private static Leg parseLeg(JSONObject jObject) throws JSONException
	{
		String startAddress = jObject.getString("start_address");
		String endAddress = jObject.getString("end_address");
		Duration duration = parseDuration(jObject.getJSONObject("duration"));
		Distance distance = parseDistance(jObject.getJSONObject("distance"));
		Location startLocation = parseLocation(jObject.getJSONObject("start_location"));
		Location endLocation = parseLocation(jObject.getJSONObject("end_location"));

		List<Step> steps = parseSteps(jObject.getJSONArray("steps"));

		return new Leg(steps, distance, duration, startLocation, endLocation, startAddress, endAddress);
	}

	private static PolyLinePoint parsePolyline(JSONObject jObject) throws JSONException
	{
		return new PolyLinePoint(jObject.getString("points"));
	}

	private static Duration parseDuration(JSONObject jObject) throws JSONException
	{
		String text = jObject.getString("text");
		// Android's JSONObject.getString coerces numbers to text, so a numeric value such as 1234
		// is stored as "1234".
		String value = jObject.getString("value");

		return new Duration(value, text);
	}

	private static Distance parseDistance(JSONObject jObject) throws JSONException
	{
		String text = jObject.getString("text");
		String value = jObject.getString("value");

		return new Distance(value, text);
	}

	private static Location parseLocation(JSONObject jObject) throws JSONException
	{
		// Coordinates are kept as strings, coerced the same way as the duration and distance
		// values.
		String lat = jObject.getString("lat");
		String lng = jObject.getString("lng");
		return new Location(lat, lng);
	}

	private static List<Step> parseSteps(JSONArray jSteps) throws JSONException
	{
		List<Step> steps = new ArrayList<Step>();
		for (int i = 0; i < jSteps.length(); i++)
		{
			Step s = parseStep(jSteps.getJSONObject(i));
			steps.add(s);
		}

		return steps;
	}

	private static Step parseStep(JSONObject jObject) throws JSONException
	{
		String travelMode = jObject.getString("travel_mode");
		// The instruction text is stored as returned, HTML markup included.
		String htmlInstruction = jObject.getString("html_instructions");
		Location startLocation = parseLocation(jObject.getJSONObject("start_location"));
		Location endLocation = parseLocation(jObject.getJSONObject("end_location"));
		PolyLinePoint points = parsePolyline(jObject.getJSONObject("polyline"));
		Duration duration = parseDuration(jObject.getJSONObject("duration"));
		Distance distance = parseDistance(jObject.getJSONObject("distance"));

		return new Step(travelMode, startLocation, endLocation, points, duration, distance, htmlInstruction);
	}
}
