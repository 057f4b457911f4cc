/*
 * Mutable row bean for the contacts table. The no-argument constructor with setters can fill every
 * column, id included; the seven-argument constructor fills every column except id, which stays 0
 * until setId is called.
 */
package com.garnolio.main.database;

/**
 * One row of the contacts table (neighbors saved for offline lookups).
 */
public class ContactItem {

    private int id;
    private String name;
    private String image;
    private String property;
    private String propertyId;
    private String userId;
    private String userType;
    /**
     * Kept apart from name; the class never derives one from the other, so callers must set both.
     */
    private String normName;

    public ContactItem() {
    }

    /**
     * The argument order is name, image, property, propertyId, userId, userType, normName; all are
     * Strings, so swapped arguments still compile and land in the wrong fields.
     */
    public ContactItem(String name, String image, String property, String propertyId, String userId,
                       String userType, String normName) {
        this.name = name;
        this.image = image;
        this.property = property;
        this.propertyId = propertyId;
        this.userId = userId;
        this.userType = userType;
        this.normName = normName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getProperty() {
        return property;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getNormName() {
        return normName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setNormName(String normName) {
        this.normName = normName;
    }
}
