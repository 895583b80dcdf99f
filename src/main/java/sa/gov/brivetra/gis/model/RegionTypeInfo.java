/*
 * Pairs a region kind, administrative or health, with an id and Arabic and English names. Only the
 * kind is set at construction; the id and names stay 0 or null until their setters run.
 */
package sa.gov.brivetra.gis.model;

public class RegionTypeInfo {
    public enum RegionTypes {
        AdministrativeRegion,
        HealthRegion
    }

    private int _id;
    private String _nameAr;
    private String _nameEn;
    private RegionTypes _regionTypeId;

    public RegionTypeInfo(RegionTypes regionTypeId){
        _regionTypeId = regionTypeId;
    }

    public int getId() {
        return _id;
    }
    public void setId(int id) {
        _id = id ;
    }
    public RegionTypes getRegionTypeId() {
        return _regionTypeId;
    }
    public void setRegionTypeId(RegionTypes id) {
        _regionTypeId = id;
    }
    public String getArabicName(){ return _nameAr; }
    public void setArabicName(String nameAr){ _nameAr = nameAr; }
    public String getEnglishName(){ return _nameEn; }
    public void setEnglishName(String nameEn){ _nameEn = nameEn; }
}
