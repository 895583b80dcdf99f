/*
 * Health center record that passes every field to the base constructor and then marks its type as
 * HealthCenter. Its own id getter returns the base building id.
 */
package sa.gov.brivetra.gis.model;

import sa.gov.brivetra.gis.BuildingType;

public class HealthCenterInfo extends BuildingInfo {

    public HealthCenterInfo(int id, int healthCenterId, String arabicName, String englishName, RegionInfo region,
                            CityInfo city, String phoneNumber, String website, boolean isFav, CoordinateInfo coordinate, boolean isDeleted) {
        super(id, healthCenterId, arabicName, englishName, region, city, phoneNumber, website, isFav, coordinate,isDeleted);
        _type = BuildingType.HealthCenter;
    }

    public int getHealthCenterId() {
        return this.getBuildingId();
    }
}
