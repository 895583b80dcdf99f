/*
 * Stand-in for the Google Maps Android library, which cannot run here: a marker icon, kept as its hue.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	/**
	 * Not in the real class, which exposes no hue.
	 */
	public float getHue() {
		return hue;
	}
}
