/*
 * Rehab center record that adds Arabic and English type names to the base fields. The constructor
 * marks the type RehabCenter after calling the base constructor, and setters can replace the type
 * names later.
 */
package sa.gov.brivetra.gis.model;

import sa.gov.brivetra.gis.BuildingType;

public class RehabCenterInfo extends BuildingInfo {

    private String _TypeArabicName;
    private String _TypeEnglishName;

    /**
     * The type names come before isDeleted here, unlike in the base constructor's order, so
     * positional callers must follow this signature.
     */
    public RehabCenterInfo(int id, int rehabCenterId, String arabicName, String englishName, RegionInfo region,
                           CityInfo city, String phoneNumber, String website, boolean isFav, CoordinateInfo coordinate, String typeArabicName, String typeEnglishName, boolean isDeleted) {
        super(id, rehabCenterId, arabicName, englishName, region, city, phoneNumber, website, isFav, coordinate,isDeleted);
        _type = BuildingType.RehabCenter;

        _TypeArabicName = typeArabicName;
        _TypeEnglishName = typeEnglishName;
    }

    public int getRehabCenterId() {
        return this.getBuildingId();
    }

    public String getTypeArabicName() {
        return _TypeArabicName;
    }

    public void setTypeArabicName(String typeArabicName) {
        _TypeArabicName = typeArabicName;
    }

    public String getTypeEnglishName() {
        return _TypeEnglishName;
    }

    public void setTypeEnglishName(String typeEnglishName) {
        _TypeEnglishName = typeEnglishName;
    }



}
