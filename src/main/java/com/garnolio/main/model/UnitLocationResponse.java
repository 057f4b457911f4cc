/*
 * Gson fills the private fields by reflection, so no setters exist; the nested UnitLocation keeps
 * latitude and longitude as Strings.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the unit location calls: the message ("success") and the unit's saved coordinates.
 */
public class UnitLocationResponse {
    @SerializedName("message")
    private String message;
    @SerializedName("unit")
    private UnitLocation unit;

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply has no unit object, so check it before calling getLatitude.
     */
    public UnitLocation getUnit() {
        return unit;
    }

    public static class UnitLocation {
        @SerializedName("latitude")
        private String latitude;
        @SerializedName("longitude")
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
