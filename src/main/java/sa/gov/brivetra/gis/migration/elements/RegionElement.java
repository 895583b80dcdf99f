package sa.gov.brivetra.gis.migration.elements;

import android.content.Context;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.model.RegionInfo;
import sa.gov.brivetra.gis.services.WebService;

public class RegionElement extends MigrationElement {
    public RegionElement(Context context, int TotalCounts, String LastUpdateDate, UpdateProgressStateListener updateProgressState) throws ParseException {
        super(context, TotalCounts, LastUpdateDate, updateProgressState);
        setMigrationElementType(MigrationElementTypes.Region);
    }

    @Override
    public void sync() throws Exception {
        // Unlike the paged elements, this reports progress even when _TotalCounts is zero, because
        // there is no total check.
        updateProgress(false);

        // A single request returns all changed regions, with no paging.
        List<RegionInfo> regionsList = WebService.getInstance().GetLastUpdatedDirectorates(_LastUpdateDate);
        for (RegionInfo region : regionsList) {
            // This uses break rather than return, but nothing follows the loop, so the effect is
            // the same.
            if(isSyncIsStopping()){
                break;
            }

            // There is no delete branch: each returned region is inserted or updated by region id.
            RegionInfo currentRegion = Region.getInstance().getByRegionID(region.getRegionId());
            if( currentRegion == null) {
                Region.getInstance().insert(region);
            }
            else {
                Region.getInstance().update(region);
            }

            increaseIndex();
            updateProgress(true);

        }

    }
}
