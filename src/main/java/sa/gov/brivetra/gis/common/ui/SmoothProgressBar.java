/*
 * A ProgressBar subclass that adds no behaviour. Its three constructors pass straight to
 * ProgressBar's, and the two-argument one is the one layout inflation calls.
 */
package sa.gov.brivetra.gis.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The busy indicator of the search screens, declared in their layouts.
 */
public class SmoothProgressBar extends ProgressBar {

	public SmoothProgressBar(Context context) {
		super(context);
	}

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmoothProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
