/*
 * Fetches rehab centers changed since _LastUpdateDate in pages of _PageSize and applies each one
 * to the local RehabCenter store by deleting, inserting or updating it. The position, the
 * processed count and the stop flag live in MigrationElement. One progress report is made before
 * paging begins, and one after each record is stored.
 */
package sa.gov.brivetra.gis.migration.elements;

import android.content.Context;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.dal.RehabCenter;
import sa.gov.brivetra.gis.model.RehabCenterInfo;
import sa.gov.brivetra.gis.services.WebService;

public class RehabCenterElement extends MigrationElement {
    public RehabCenterElement(Context context, int TotalCounts, String LastUpdateDate, UpdateProgressStateListener updateProgressState) throws ParseException {
        super(context, TotalCounts, LastUpdateDate, updateProgressState);
        setMigrationElementType(MigrationElementTypes.RehabCenter);
    }


    @Override
    public void sync() throws Exception {

        // With no expected records, neither the service nor the listener is called.
        if(_TotalCounts > 0) {
            updateProgress(false);


        // Pages are fetched until one comes back null or empty. For example, 450 changed rows at
        // 200 per page means requests 1 to 4, with the fourth empty.
        while (true) {
            List<RehabCenterInfo> RehabCenterList = WebService.getInstance().GetLastUpdatedRehabCenters(_PageIndex, _PageSize, _LastUpdateDate);
            if (RehabCenterList == null || RehabCenterList.size() == 0) {
                break;
            }

            for (RehabCenterInfo rehabCenter : RehabCenterList) {
                // Checking here and after the write lets a stop request end sync() between
                // records.
                if(isSyncIsStopping()){return;}

                // Deleted entries go by building id. Others are matched by rehab center id to
                // decide between insert and update.
                if(rehabCenter.isDeleted()) {
                    // Delete
                    RehabCenter.getInstance(getContext()).deleteById(rehabCenter.getBuildingId());
                }
                else  {
                    // Insert or update
                    RehabCenterInfo currentRehabCenter = RehabCenter.getInstance(getContext()).getByRehabCenterID(rehabCenter.getRehabCenterId());
                    if(currentRehabCenter == null) {
                        RehabCenter.getInstance(getContext()).insert(rehabCenter);
                    }
                    else {
                        RehabCenter.getInstance(getContext()).update(rehabCenter);
                    }
                }

                if( isSyncIsStopping()){return;}

                increaseIndex();
                updateProgress(true);

            }
            // This moves to the next page only once the current one has been fully applied.
            _PageIndex++;
        }
     }
    }
}
