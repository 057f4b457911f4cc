/*
 * Wraps a single ImageSet read from the 'images' key.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class ImageContainer {
    @SerializedName("images")
    public ImageSet images;
}
