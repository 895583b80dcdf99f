/*
 * Hospital record that adds a bed count and a hospital type to the base fields. The full
 * constructor marks the type Hospital, while the no-argument one keeps NoBuilding, zero beds and a
 * null hospital type.
 */
package sa.gov.brivetra.gis.model;

import sa.gov.brivetra.gis.BuildingType;

public class HospitalInfo extends BuildingInfo {

    private int _numberOfBeds;
    private HospitalTypeInfo _hospitalType;

    public HospitalInfo()
    {

    }

    public HospitalInfo(int id, int hospitalId, String arabicName, String englishName, RegionInfo region,
                        CityInfo city, String phoneNumber, String website, boolean isFav, CoordinateInfo coordinate,
                        int numberOfBeds, boolean isDeleted, HospitalTypeInfo hospitalType) {
        super(id, hospitalId, arabicName, englishName, region, city, phoneNumber, website, isFav, coordinate, isDeleted);
        _numberOfBeds = numberOfBeds;
        _type = BuildingType.Hospital;

        _hospitalType = hospitalType;
    }

    public int getNumberOfBeds() {
        return _numberOfBeds;
    }

    public int getHospitalId() {
        return this.getBuildingId();
    }

    public HospitalTypeInfo getHospitalType() {
        return _hospitalType;
    }

    public void setHospitalType(HospitalTypeInfo hospitalType) {
        _hospitalType = hospitalType;
    }

    /**
     * Returns the Arabic name whatever the current language is, unlike getName in the base class.
     */
    @Override
    public String toString()
    {
        return this.getArabicName();
    }
}
