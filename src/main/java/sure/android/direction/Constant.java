/*
 * Holds the base URL of the directions JSON service, onto which encoded request queries are
 * appended.
 */
package sure.android.direction;

class Constant {
	public static final String GoogleDirectionServiceURL = "https://maps.googleapis.com/maps/api/directions/json";
}
