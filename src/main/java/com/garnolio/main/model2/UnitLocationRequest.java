/*
 * Carries a unit id with its latitude and longitude, all held as strings, set through setters and
 * never read back here.
 */
package com.garnolio.main.model2;

/**
 * Body of saving a unit's map location.
 */
public class UnitLocationRequest {
    private String unit_id;
    private String latitude;
    private String longitude;

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
