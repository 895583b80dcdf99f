/*
 * Stand-in for the Google Maps Android library, which cannot run here: a line added to the map, holding its options and width.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
	private final PolylineOptions options;
	/**
	 * Starts at 0; a real polyline defaults to a width of 10.
	 */
	private float width;

	public Polyline(PolylineOptions options) {
		this.options = options;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getWidth() {
		return width;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public int getColor() {
		return options.getColor();
	}
}
