/*
 * Request body with two constructors: the empty one leaves every object field null, and the
 * five-argument one fills title, description, category, type and unit_name. Everything else, id,
 * unit_id, location and the coordinates included, comes through setters.
 */
package com.garnolio.main.model2;

/**
 * Body of the issue calls: creating, closing and deleting.
 */
public class IssueRequest {
    private String id;
    private String title;
    private String description;
    private String category;
    private String type;
    private String unit_id;
    private String unit_name;
    private String location;
    private String location_flag;
    /**
     * Primitive doubles default to 0.0, so an unset coordinate can't be told apart from a real
     * 0.0.
     */
    private double latitude;
    private double longitude;

    public IssueRequest() {
    }

    /**
     * The parameter order is title, description, category, type, unit_name; all are Strings, so a
     * swap still compiles.
     */
    public IssueRequest(String title, String description, String category, String type, String unit_name) {
        this.title = title;
        this.description = description;
        this.category = category;
        this.type = type;
        this.unit_name = unit_name;
    }

    /**
     * location and location_flag are the only fields with getters, so they are the only values
     * that can be read back from this object.
     */
    public String getLocation() {
        return location;
    }

    public String getLocation_flag() {
        return location_flag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocation_flag(String location_flag) {
        this.location_flag = location_flag;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
