/*
 * Pulls kidney centres changed since the last update date from the web service, page by page, and
 * applies each one to the local kidney-centre store. A record flagged as deleted is removed. Any
 * other record is looked up by its kidney-centre id, then inserted when it is absent or updated
 * when it is present. After each applied record, increaseIndex and updateProgress(true) run, and a
 * stop request is checked both before and after every write.
 */
package sa.gov.brivetra.gis.migration.elements;

import android.content.Context;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.dal.KidneyCenter;
import sa.gov.brivetra.gis.model.KidneyCenterInfo;
import sa.gov.brivetra.gis.services.WebService;

public class KidneyCenterElement extends MigrationElement {

    /**
     * Passes the server's total count and last update date to the base class, and tags the element
     * with the kidney-centre type.
     */
    public KidneyCenterElement(Context context, int TotalCounts, String LastUpdateDate, UpdateProgressStateListener updateProgressState) throws ParseException {
        super(context, TotalCounts, LastUpdateDate, updateProgressState);
        setMigrationElementType(MigrationElementTypes.KidneyCenter);
    }


    @Override
    public void sync() throws Exception {

        // Nothing is requested when the reported total is zero or negative.
        if(_TotalCounts > 0) {
            // Shows this element in the progress display before the first page arrives.
            updateProgress(false);

        // The loop ends only on a null or empty page. Each pass asks for the next page of up to
        // 200 records, starting at page 1.
        while (true) {
            List<KidneyCenterInfo> KidneyCenterList = WebService.getInstance().GetLastUpdatedKidneyCenters(_PageIndex, _PageSize, _LastUpdateDate);

            if (KidneyCenterList == null || KidneyCenterList.size() == 0) {
                break;
            }

            for (KidneyCenterInfo kidneyCenter : KidneyCenterList) {
                // This check comes before the write, so a stop never begins a new record.
                if( isSyncIsStopping()){return;}

                if(kidneyCenter.isDeleted()) {
                    // Delete
                    KidneyCenter.getInstance().deleteById(kidneyCenter.getBuildingId());
                }
                else  {
                    // Insert or update
                    KidneyCenterInfo currentKidneyCenter = KidneyCenter.getInstance().getByKidneyCenterID(kidneyCenter.getKidneyCenterId());
                    // A lookup miss means the centre is new on this device.
                    if(currentKidneyCenter == null) {
                        KidneyCenter.getInstance().insert(kidneyCenter);
                    }
                    else {
                        KidneyCenter.getInstance().update(kidneyCenter);
                    }
                }

                // A stop seen after the write returns before increaseIndex, so that saved record
                // is left out of the count.
                if( isSyncIsStopping()){return;}

                increaseIndex();
                updateProgress(true);

            }
            // The page index moves on only after the whole page is applied; a stop in the middle
            // of a page returns without moving it.
            _PageIndex++;
        }
      }
    }
}
