/*
 * Stores a point as unparsed longitude and latitude strings; the constructor takes longitude
 * first, then latitude.
 */
package sa.gov.brivetra.gis.model;

public class CoordinateInfo {

    private String _lng;
    private String _lat;

    public CoordinateInfo(String longitude, String latitude) {
        _lng = longitude;
        _lat = latitude;
    }

    public String getLongitude() {
        return _lng;
    }

    public String getLatitude() {
        return _lat;
    }
}
