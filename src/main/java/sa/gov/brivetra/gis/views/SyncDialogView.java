/*
 * Inflates a sync-progress layout and caches its five child views. Update then fills two progress
 * bars with their labels, one for the whole sync and one for the item currently being processed.
 */
package sa.gov.brivetra.gis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.common.Helper;

public class SyncDialogView extends LinearLayout {

	TextView tvCurrentItemTitle = null;
	ProgressBar pbCurrentItem = null;
	ProgressBar pbTotal = null;
	TextView tvTotalState = null;
	TextView tvCurrentItemState = null;

	public SyncDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_sync_dialog, this);

		tvCurrentItemTitle = (TextView) findViewById(R.id.tvCurrentItemTitle);
		pbCurrentItem = (ProgressBar) findViewById(R.id.pbCurrentItem);
		pbTotal = (ProgressBar) findViewById(R.id.pbTotal);
		tvTotalState = (TextView) findViewById(R.id.tvTotalState);
		tvCurrentItemState = (TextView) findViewById(R.id.tvCurrentItemState);

	}

	/**
	 * Percentages use float division truncated to int. For example, totalCount 8 and currentIndex
	 * 2 give 25 and the text "25 %   2/8". With a count of 0 and an index of 0, the division
	 * yields NaN, which casts to 0. A nonzero index over 0 gives infinity, which casts to
	 * Integer.MAX_VALUE.
	 */
	public void Update(int totalCount, int currentIndex, int elementCount,
			int elementCurrentIndex, String elementName) {
		// When Helper.getContext() returns null, no view is touched.
		if (Helper.getContext() == null)
			return;

		tvCurrentItemTitle.setText(elementName);
		/** Set max and progress for the current item and total progress bars */
		pbCurrentItem.setMax(elementCount);
		pbTotal.setMax(totalCount);
		pbCurrentItem.setProgress(elementCurrentIndex);
		pbTotal.setProgress(currentIndex);
		// The percent sign is passed as a %s argument, so it needs no escaping in the pattern.
		String stateFormat = "%d %s   %d/%d";
		int totalPercent = (int) ((((float) currentIndex) / totalCount) * 100);
		int CurrentItemPercent = (int) ((((float) elementCurrentIndex) / elementCount) * 100);
		tvTotalState.setText(String.format(Locale.getDefault(), stateFormat,
				totalPercent, "%", currentIndex, totalCount));
		tvCurrentItemState
				.setText(String.format(Locale.getDefault(), stateFormat,
						CurrentItemPercent, "%", elementCurrentIndex,
						elementCount));

	}
}
