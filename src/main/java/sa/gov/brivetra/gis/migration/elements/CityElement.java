/*
 * Has no download step for cities: sync() only counts one step of progress when the given total is
 * positive.
 */
package sa.gov.brivetra.gis.migration.elements;

import android.content.Context;

import java.text.ParseException;

public class CityElement extends MigrationElement {
    public CityElement(Context context, int TotalCounts, String LastUpdateDate, UpdateProgressStateListener updateProgressState) throws ParseException {
        super(context, TotalCounts, LastUpdateDate, updateProgressState);
        setMigrationElementType(MigrationElementTypes.City);
    }


    @Override
    public void sync() throws Exception {
        if(_TotalCounts > 0) {
            // One increment against the total. For example, with a total of 5 the listener sees 1
            // of 5 and the bar never fills.
            increaseIndex();
            updateProgress(true);
        }
    }

}
