/*
 * Base record for a mapped facility, holding ids, bilingual names, region, city, contact details,
 * coordinate and flags. Subclasses fix the building kind by overwriting the protected type after
 * calling the full constructor. Favorite state and distance are the only fields that can change
 * after construction.
 */
package sa.gov.brivetra.gis.model;

import sa.gov.brivetra.gis.BuildingType;
import sa.gov.brivetra.gis.common.Helper;

public class BuildingInfo {

    private int _id;
    private int _buildingId;
    private String _arabicName;
    private String _englishName;
    private RegionInfo _region;
    private CityInfo _city;
    private String _phoneNumber;
    private String _website;
    private boolean _isFavorite;
    private CoordinateInfo _coordinate;
    /**
     * Both constructors set this to NoBuilding; subclasses assign their own kind afterwards.
     */
    protected BuildingType _type;
    /**
     * No constructor sets this, so it reads 0.0 until setDistance is called.
     */
    private double _distance;
    private boolean _isDeleted;

    /**
     * Every field apart from the type keeps its Java default (null, 0 or false).
     */
    public BuildingInfo()
    {
        _type = BuildingType.NoBuilding;
    }

    public BuildingInfo(int id, int buildingId, String arabicName, String englishName, RegionInfo region, CityInfo city, String phoneNumber, String website, boolean isFav, CoordinateInfo coordinate, boolean isDeleted) {
        _id = id;
        _buildingId = buildingId;
        _arabicName = arabicName;
        _englishName = englishName;
        _region = region;
        _city = city;
        _phoneNumber = phoneNumber;
        _website = website;
        _isFavorite = isFav;
        _coordinate = coordinate;
        _type = BuildingType.NoBuilding;
        _isDeleted = isDeleted;
    }

    public int getId() {
        return _id;
    }

    public int getBuildingId() {
        return _buildingId;
    }

    /**
     * When the current language is Arabic, the Arabic name is always returned. Otherwise the
     * English name is used unless it equals the empty string, in which case the Arabic name is the
     * fallback. Outside Arabic the English name must be non-null, because equals is called on it.
     */
    public String getName() {
        return Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic ? _arabicName : (_englishName.equals("") ? _arabicName : _englishName);
    }

    public String getArabicName() {
        return _arabicName;
    }

    public String getEnglishName() {
        return _englishName;
    }

    public RegionInfo getRegion() {
        return _region;
    }

    public CityInfo getCity() {
        return _city;
    }

    public String getPhoneNumber() {
        return _phoneNumber;
    }

    public String getWebsite() {
        return _website;
    }

    public boolean getIsFavorite() {
        return _isFavorite;
    }

    public void setIsFavorite(boolean isFav) {
        _isFavorite = isFav;
    }

    public CoordinateInfo getCoordinate() {
        return _coordinate;
    }

    public void setDistance(double distance) {
        _distance = distance;
    }


    public double getDistance() {
        return _distance;
    }

    public BuildingType getBuildingType() {
        return _type;
    }

    public boolean isDeleted() { return _isDeleted; }
}
