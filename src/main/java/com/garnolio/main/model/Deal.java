/*
 * Deal body with separate front and details images, terms text and a status string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class Deal {
    @SerializedName("front_image")
    public ImageSet frontImage;
    @SerializedName("details_image")
    public ImageSet detailImage;
    @SerializedName("terms")
    public String terms;
    @SerializedName("status")
    public String status;
}
