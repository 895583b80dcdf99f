/*
 * Stand-in for the Google Maps Android library, which cannot run here: a marker added to the map, holding its options.
 */
package com.google.android.gms.maps.model;

public class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	/**
	 * Not in the real Marker, which has a getter per property instead.
	 */
	public MarkerOptions getOptions() {
		return options;
	}
}
