/*
 * Loads typefaces from the assets fonts folder, taking the file names from string resources. It
 * needs Helper's context set first and builds a new Typeface on every call.
 */
package sa.gov.brivetra.gis.common;

import android.graphics.Typeface;

import sa.gov.brivetra.gis.R;

public class Fonts {

	private static Typeface getFont(String whichOne) {
		return Typeface.createFromAsset(Helper.getContext().getAssets(), String.format("fonts/%s", whichOne));
    }
	  public static Typeface getBoldFont() {
		  	return getFont(Helper.getContext().getString(R.string.font_bold));	  	
	  }

	  public static Typeface getLightFont() {
		  return getFont(Helper.getContext().getString(R.string.font_light));
	  }
}
