/*
 * Downloads health centers changed since _LastUpdateDate in pages of _PageSize and applies each
 * one to the local HealthCenter store as a delete, insert or update. The paging index, the
 * processed count and the stop flag are inherited from MigrationElement. Progress is reported once
 * before the first page and once after each stored record.
 */
package sa.gov.brivetra.gis.migration.elements;

import android.content.Context;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.dal.HealthCenter;
import sa.gov.brivetra.gis.model.HealthCenterInfo;
import sa.gov.brivetra.gis.services.WebService;

public class HealthCenterElement extends MigrationElement {

    public HealthCenterElement(Context context, int TotalCounts, String LastUpdateDate, UpdateProgressStateListener updateProgressState) throws ParseException {
        super(context, TotalCounts, LastUpdateDate, updateProgressState);
        setMigrationElementType(MigrationElementTypes.HealthCenter);
    }


    @Override
    public void sync() throws Exception {

        // A non-positive total skips the whole download, including the initial progress report.
        if(_TotalCounts > 0) {
            updateProgress(false);

        // This repeats until the service returns a null or empty page. A stop request or a thrown
        // exception also leaves it.
        while (true) {
            List<HealthCenterInfo> HealthCenterList = WebService.getInstance().GetLastUpdatedHealthCenters(_PageIndex, _PageSize, _LastUpdateDate);

            if (HealthCenterList == null || HealthCenterList.size() == 0) {
                break;
            }

            for (HealthCenterInfo healthCenter : HealthCenterList) {
                // Returning here keeps _PageIndex on the current page and the count at the last
                // finished record.
                if( isSyncIsStopping()){return;}

                // Deleted records are removed by building id. Live ones are matched by health
                // center id: a missing match is inserted and an existing one is updated.
                if(healthCenter.isDeleted()) {
                    // Delete
                    HealthCenter.getInstance(getContext()).deleteById(healthCenter.getBuildingId());
                }
                else  {
                    // Insert or update
                    HealthCenterInfo currentHealthCenter = HealthCenter.getInstance(getContext()).getByHealthCenterID(healthCenter.getHealthCenterId());
                    if(currentHealthCenter == null) {
                        HealthCenter.getInstance(getContext()).insert(healthCenter);
                    }
                    else {
                        HealthCenter.getInstance(getContext()).update(healthCenter);
                    }
                }

                if( isSyncIsStopping()){return;}

                increaseIndex();
                // true tells the listener to advance its value, unlike the earlier false report.
                updateProgress(true);

            }
            // This moves to the next page only once every record in this one has been handled.
            _PageIndex++;
        }
      }
    }
}
