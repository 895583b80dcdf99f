/*
 * Ministry corporate record built on the base class, with the phone number fixed to an empty
 * string. Its type stays NoBuilding from the base constructor, and its id getter returns the base
 * building id.
 */
package sa.gov.brivetra.gis.model;

public class MinistryCorporateInfo extends BuildingInfo {

    public MinistryCorporateInfo(int id, int ministryCorporateId, String arabicName, String englishName, RegionInfo region,
                                 CityInfo city, String website, boolean isFav, CoordinateInfo coordinate, int numberOfBeds, boolean isDeleted) {
        super(id, ministryCorporateId, arabicName, englishName, region, city, "", website, isFav, coordinate, isDeleted);
    }

    public int getMinistryCorporateId() {
        return this.getBuildingId();
    }
}
