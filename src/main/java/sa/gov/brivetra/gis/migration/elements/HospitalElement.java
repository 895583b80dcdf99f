/*
 * Downloads hospitals changed since _LastUpdateDate page by page and applies each one to the local
 * Hospital store. For live records, it also adds the hospital's city to the City store when that
 * city is missing. For every record, including deleted ones, it inserts the hospital's type into
 * HospitalType. Progress and stopping follow MigrationElement: one report before the first page,
 * then one after each record.
 */
package sa.gov.brivetra.gis.migration.elements;

import android.content.Context;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.bll.HospitalBLL;
import sa.gov.brivetra.gis.dal.City;
import sa.gov.brivetra.gis.dal.Hospital;
import sa.gov.brivetra.gis.dal.HospitalType;
import sa.gov.brivetra.gis.model.CityInfo;
import sa.gov.brivetra.gis.model.HospitalInfo;
import sa.gov.brivetra.gis.services.WebService;

public class HospitalElement extends MigrationElement {
    public HospitalElement(Context context, int TotalCounts, String LastUpdateDate, UpdateProgressStateListener updateProgressState) throws ParseException {
        super(context, TotalCounts, LastUpdateDate, updateProgressState);
        setMigrationElementType(MigrationElementTypes.Hospital);
    }

    @Override
    public void sync() throws Exception {
        // Nothing is fetched or reported when the expected total is zero or less.
        if(_TotalCounts > 0) {
            updateProgress(false);
            // Page numbers start at _PageIndex and rise by one per page. The loop exits on a null
            // or empty page.
            while (true) {
                List<HospitalInfo> HospitalList = WebService.getInstance().GetLastUpdatedHospitals(_PageIndex, _PageSize, _LastUpdateDate);
                if (HospitalList == null || HospitalList.size() == 0) {
                    break;
                }
                for (HospitalInfo hospital : HospitalList) {
                    if (isSyncIsStopping()) {
                        return;
                    }
                        // Deletion uses the building id. The upsert lookup goes through
                        // HospitalBLL by hospital id rather than through the Hospital store.
                        if (hospital.isDeleted()) {
                            // Delete
                            Hospital.getInstance(getContext()).deleteById(hospital.getBuildingId());
                        } else {
                            // Insert or update
                            HospitalInfo currentHospital = HospitalBLL.getByHospitalID(getContext(), hospital.getHospitalId());
                            if (currentHospital == null) {
                                Hospital.getInstance(getContext()).insert(hospital);
                            } else {
                                Hospital.getInstance(getContext()).update(hospital);
                            }
                            // The city is added only when no city with that id exists yet; an
                            // existing city is left unchanged.
                            CityInfo cityinfo = City.getInstance().getByID(hospital.getCity().getCityId());
                            if (cityinfo == null) {
                                City.getInstance().insert(hospital.getCity());

                            }
                        }
                    // This sits outside the delete branch, so it runs for deleted hospitals as
                    // well, before the second stop check.
                    HospitalType.getInstance(getContext()).insert(hospital.getHospitalType());

                    // Stopping here skips the count, so the record just written is not reflected
                    // in progress.
                    if (isSyncIsStopping()) {
                        return;
                    }

                    increaseIndex();
                    updateProgress(true);
                }
                // This advances only after the whole page has been processed.
                _PageIndex++;
            }
        }
    }
}
