/*
 * Gson-mapped announcement with its own id, a comm_id, a title, images and text content.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class Announcement {
    @SerializedName("_id")
    public String id;
    @SerializedName("comm_id")
    public String comm_id;
    @SerializedName("title")
    public String title;
    @SerializedName("images")
    public ImageSet images;
    @SerializedName("content")
    public String content;
}
