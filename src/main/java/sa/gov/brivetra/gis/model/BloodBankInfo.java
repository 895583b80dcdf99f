/*
 * Holds one blood bank record. The shared building fields go to the base constructor, and the
 * class adds Arabic and English blood bank type labels that setters can replace later. Its own id
 * getter reads the base building id.
 */
package sa.gov.brivetra.gis.model;

import sa.gov.brivetra.gis.BuildingType;

public class BloodBankInfo extends BuildingInfo {

    private String _bloodBankTypeAr = "";
    private String _bloodBankTypeEn= "";

    public BloodBankInfo(int id, int bloodBankCenterId, String arabicName, String englishName, RegionInfo region,
                         CityInfo city, String phoneNumber, String website, boolean isFav, CoordinateInfo coordinate, boolean isDeleted, String bloodBankTypeAr, String bloodBankTypeEn) {
        super(id, bloodBankCenterId, arabicName, englishName, region, city, phoneNumber, website, isFav, coordinate,isDeleted);
        // The base constructor leaves the type at NoBuilding, so it is overwritten here after
        // super returns.
        _type = BuildingType.BloodBank;

        // The empty-string field defaults run before this body, so a null argument still leaves
        // the field null.
        _bloodBankTypeAr = bloodBankTypeAr;
        _bloodBankTypeEn = bloodBankTypeEn;
    }

    public int getBloodBankId() {
        return this.getBuildingId();
    }

    public String getBloodBankTypeAr() {
        return _bloodBankTypeAr;
    }

    public void setBloodBankTypeAr(String _bloodBankTypeAr) {
        this._bloodBankTypeAr = _bloodBankTypeAr;
    }

    public String getBloodBankTypeEn() {
        return _bloodBankTypeEn;
    }

    public void setBloodBankTypeEn(String _bloodBankTypeEn) {
        this._bloodBankTypeEn = _bloodBankTypeEn;
    }

    @Override
    public String toString()
    {
        // Only the two type labels appear; the names, ids and coordinate of the base record are
        // not included.
        return "BloodBankInfo{" +
                "_bloodBankTypeAr='" + _bloodBankTypeAr + '\'' +
                ", _bloodBankTypeEn='" + _bloodBankTypeEn + '\'' +
                '}';
    }
}
