/*
 * Kidney center record that passes every field to the base constructor and then marks its type as
 * KidneyCenter. Its own id getter returns the base building id.
 */
package sa.gov.brivetra.gis.model;

import sa.gov.brivetra.gis.BuildingType;

public class KidneyCenterInfo extends BuildingInfo {

    public KidneyCenterInfo(int id, int kidneyCenterId, String arabicName, String englishName, RegionInfo region,
                            CityInfo city, String phoneNumber, String website, boolean isFav, CoordinateInfo coordinate, boolean isDeleted) {
        super(id, kidneyCenterId, arabicName, englishName, region, city, phoneNumber, website, isFav, coordinate,isDeleted);
        _type = BuildingType.KidneyCenter;
    }

    public int getKidneyCenterId() {
        return this.getBuildingId();
    }
}
