/*
 * Region record with a separate id and region id, bilingual names, a parent region id and a
 * coordinate, and no setters. The short constructors leave the names, parent id and coordinate
 * null or 0.
 */
package sa.gov.brivetra.gis.model;

public class RegionInfo {

    private int _regionId;
    private int _id;
    private String _regionArabicName;
    private String _regionEnglishName;
    private int _parentId;
    private CoordinateInfo _coordinate;

    public RegionInfo() {

    }

    public RegionInfo(int id, int regionId, String arabicName, String englishName, int parentId, CoordinateInfo coordinate) {
        _id = id;
        _regionId = regionId;
        _regionArabicName = arabicName;
        _regionEnglishName = englishName;
        _parentId = parentId;
        _coordinate = coordinate;
    }

    public RegionInfo(int regionId){
        _regionId = regionId;
    }

    public int getRegionId() {
        return _regionId;
    }

    public String getRegionArabicName() {
        return _regionArabicName;
    }

    public String getRegionEnglishName() {
        return _regionEnglishName;
    }

    public int getParentRegionId() {
        return _parentId;
    }

    public CoordinateInfo getCoordinate() {
        return _coordinate;
    }

    /**
     * Returns the Arabic name, which is null for regions built by the default or id-only
     * constructor.
     */
    @Override
    public String toString()
    {
        return this.getRegionArabicName();
    }
}
