/*
 * Reply with a message and one UnitUser read from the unit key.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class UnitInfoResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("unit")
    public UnitUser unitInfo;
}
