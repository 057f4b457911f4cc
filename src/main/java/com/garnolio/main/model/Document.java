/*
 * Named, linked document with an index; index is a boxed Integer, so a missing key leaves it null
 * rather than 0.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Document implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("url")
    public String url;

    @SerializedName("index")
    public Integer index;
}
