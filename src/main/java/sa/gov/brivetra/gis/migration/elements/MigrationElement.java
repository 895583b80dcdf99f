/*
 * Holds the shared state and helpers for each sync element: the context, the paging position and
 * the expected total. It also holds the last-update filter, the processed count and the listener.
 * Subclasses set their type in the constructor, then in sync() call updateProgress(false) once,
 * followed by increaseIndex() and updateProgress(true) per record, while polling
 * isSyncIsStopping().
 */
package sa.gov.brivetra.gis.migration.elements;

import android.content.Context;

import java.text.ParseException;

import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.common.Helper;

/**
 * <h1>MigrationElement</h1>
 *
 * This class is the base class for all sync elements
 */
public abstract class MigrationElement {
	private Context context;
	/**
	 * This is set from outside through setSyncIsStopping. Subclasses poll it between records and
	 * abandon sync() when it is true.
	 */
	private boolean syncIsStopping;
	
	protected MigrationElementTypes _MigrationElementType;
	/**
	 * The number of records processed so far. It starts at 0 and grows only through
	 * increaseIndex().
	 */
	protected int _CurrentIndex;
	protected int _TotalCounts;
	protected int _PageSize;
	protected int _PageIndex;
	protected String _LastUpdateDate;
	protected UpdateProgressStateListener updateProgressState;

	public interface UpdateProgressStateListener {
		void onUpdate(String elementName, int totalProgressCount, int currentProgressCount, boolean increaseProgressValue);
	}

	protected MigrationElement(Context context, int TotalCounts, String LastUpdateDate, UpdateProgressStateListener updateProgressState) throws ParseException {
		this.context = context;
		// Paging is 1-based. Each request asks for 200 rows.
		_PageIndex = 1;
		_PageSize = 200;

		_TotalCounts = TotalCounts;
		_LastUpdateDate = LastUpdateDate;
		this.updateProgressState = updateProgressState;
	}

	public MigrationElementTypes getMigrationElementType() { return _MigrationElementType; }
	public void setMigrationElementType(MigrationElementTypes MigrationElementType) {_MigrationElementType = MigrationElementType;}
	public int getTotalCounts() { return _TotalCounts; }
	public int getCurrentIndex() { return  _CurrentIndex; }
	public void increaseIndex() { _CurrentIndex++; }

	public String getName() {
		// Reads names through Helper's context, not the instance context. The element's zero-based
		// type value picks the entry: Hospital (3) maps to position 2.
		String[] MigrationElements = Helper.getContext().getResources().getStringArray(R.array.MigrationElements);
		return MigrationElements[_MigrationElementType.getValue()];
	}

	public Context getContext() {
		return context;
	}

	protected void updateProgress(boolean increaseValue) {
		// With no listener attached, progress calls do nothing.
		if(updateProgressState != null) {
			updateProgressState.onUpdate(getName(), _TotalCounts, _CurrentIndex, increaseValue);
		}
	}

	public boolean isSyncIsStopping() {
		return syncIsStopping;
	}

	public void setSyncIsStopping(boolean syncIsStopping) {
		this.syncIsStopping = syncIsStopping;
	}

	public abstract void sync() throws Exception;
}
