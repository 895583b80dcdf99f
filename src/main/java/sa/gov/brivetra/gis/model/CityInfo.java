/*
 * Holds a city's id, Arabic name, English name, region id and coordinate. The four constructors
 * fill different subsets, and any field a constructor skips stays null or 0.
 */
package sa.gov.brivetra.gis.model;

public class CityInfo {

    private int _cityId;
    private String _cityName;
    private int _regionId;
    private CoordinateInfo _coordinate;
    private String _cityNameEn;

    public CityInfo(int cityId, String cityName, int regionId, CoordinateInfo coordinate) {
        _cityId = cityId;
        _cityName = cityName;
        _regionId = regionId;
        _coordinate = coordinate;
    }
    /**
     * Region id stays 0 here. The coordinate is created with both longitude and latitude set to
     * the string "0" rather than left null.
     */
    public CityInfo(int cityId, String cityNameAr, String cityNameEn) {
        _cityId = cityId;
        this._cityNameEn = cityNameEn;
        this._coordinate = new CoordinateInfo("0", "0");
        _cityName = cityNameAr;
    }
    public CityInfo(int cityId, String cityName, String cityNameEn, int regionId, CoordinateInfo coordinate) {
        _cityId = cityId;
        _cityName = cityName;
        _regionId = regionId;
        _coordinate = coordinate;
        _cityNameEn = cityNameEn;
    }

    /**
     * Only the id is set; the names and coordinate are null and the region id is 0.
     */
    public CityInfo(int cityId) {
        _cityId = cityId;
    }
    public int getCityId() {
        return _cityId;
    }

    public int getRegionId() {
        return _regionId;
    }

    public String getCityName() { return _cityName; }

    public CoordinateInfo getCoordinate() {
        return _coordinate;
    }

    public String getCityNameEn() {
        return _cityNameEn;
    }
}
