/*
 * Pulls blood bank records changed since _LastUpdateDate from the web service one page at a time
 * and mirrors each one into the local BloodBank store. Each record is deleted, inserted or updated
 * as flagged. Paging, progress and the stop flag come from MigrationElement: sync() reports once
 * without advancing, then once more for every record stored.
 */
package sa.gov.brivetra.gis.migration.elements;

import android.content.Context;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.dal.BloodBank;
import sa.gov.brivetra.gis.model.BloodBankInfo;
import sa.gov.brivetra.gis.services.WebService;

public class BloodBankElement extends MigrationElement {
    public BloodBankElement(Context context, int TotalCounts, String LastUpdateDate, UpdateProgressStateListener updateProgressState) throws ParseException {
        super(context, TotalCounts, LastUpdateDate, updateProgressState);
        setMigrationElementType(MigrationElementTypes.BloodBank);
    }


    @Override
    public void sync() throws Exception {

        // With a total of zero or less, the server is never called and no progress is reported.
        if(_TotalCounts > 0) {
            updateProgress(false);

            // Pages are requested from _PageIndex upward (1, 2, 3 and so on), with _PageSize rows
            // each. The loop ends on a null or empty page, on a stop request, or when a call
            // throws.
            while (true) {
                List<BloodBankInfo> BloodBankList = WebService.getInstance().GetLastUpdatedBloodBanks(_PageIndex, _PageSize, _LastUpdateDate);
                if (BloodBankList == null || BloodBankList.size() == 0) {
                    break;
                }

                for (BloodBankInfo bloodBank : BloodBankList) {
                    // The stop flag is checked before and after each record, so stopping leaves
                    // _CurrentIndex counting only records that were fully stored.
                    if(isSyncIsStopping()){return;}

                    // Flagged records are removed by building id. The others are looked up by
                    // blood bank id to choose between insert and update.
                    if(bloodBank.isDeleted()) {
                        // Delete
                        BloodBank.getInstance(getContext()).deleteById(bloodBank.getBuildingId());
                    }
                    else  {
                        // Insert or update
                        BloodBankInfo currentBloodBank = BloodBank.getInstance(getContext()).getByID(bloodBank.getBloodBankId());
                        if(currentBloodBank == null) {
                            BloodBank.getInstance(getContext()).insert(bloodBank);
                        }
                        else {
                            BloodBank.getInstance(getContext()).update(bloodBank);
                        }
                    }

                    if(isSyncIsStopping()){return;}

                    increaseIndex();
                    updateProgress(true);

                }
                // This advances only after the whole page has been stored, so the next request
                // asks for the following block of rows.
                _PageIndex++;
            }
        }


    }

}
