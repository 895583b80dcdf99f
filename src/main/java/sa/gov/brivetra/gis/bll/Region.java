/*
 * Static wrapper over the data-layer Region singleton that lists child regions by parent id,
 * inserts a region, and tells whether a region has children.
 */
package sa.gov.brivetra.gis.bll;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.model.RegionInfo;

public class Region {

	public static List<RegionInfo> getAll(int parentRegionId) throws ParseException {
		return sa.gov.brivetra.gis.dal.Region.getInstance().getAll(parentRegionId);
	}

	public static void insert(RegionInfo region) throws ParseException {
		sa.gov.brivetra.gis.dal.Region.getInstance().insert(region);
	}

    public static boolean haveChild(int regionId) throws ParseException {
        // Negative ids return false without querying, for example -1, the parent id of a top-level
        // region.
        if(regionId < 0) return false;
        List<RegionInfo> regionInfos = getAll(regionId);
        return regionInfos.size() > 0;
    }
}
