/*
 * Serializable set of image URLs for one picture, original and resized versions, with dimensions
 * kept as strings and an int imageType defaulting to 0.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageSet implements Serializable {

    @SerializedName("original")
    public String original;
    @SerializedName("resized_160")
    public String resized_160Url;
    @SerializedName("resized_300")
    public String resized_300Url;
    @SerializedName("height")
    public String height;
    @SerializedName("width")
    public String width;
    @SerializedName("imageType")
    public int imageType;
}
