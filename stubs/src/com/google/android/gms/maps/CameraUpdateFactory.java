/*
 * Stand-in for the Google Maps Android library, which cannot run here: makes camera moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
	/**
	 * Works with no set-up here; the real factory throws until the Maps library is initialized.
	 */
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom);
	}
}
