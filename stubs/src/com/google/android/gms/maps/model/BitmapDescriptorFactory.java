/*
 * Stand-in for the Google Maps Android library, which cannot run here: the default marker icons by hue (degrees on the colour wheel).
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static final float HUE_RED = 0f;
	public static final float HUE_ORANGE = 30f;
	public static final float HUE_YELLOW = 60f;
	public static final float HUE_BLUE = 240f;

	/**
	 * Accepts any hue; the real one rejects values outside 0 to under 360.
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
