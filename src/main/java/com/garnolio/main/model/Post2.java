/*
 * Post record with title, description, location, cost and dates as strings, a MemberSummary
 * author, comments, images, a user status, and raw going, maybe and reporters lists.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Post2 {
    @SerializedName("_id")
    public String postId;

    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("location")
    public String location;
    @SerializedName("cost")
    public String cost;
    @SerializedName("start_date")
    public String start_date;
    @SerializedName("end_date")
    public String end_date;
    @SerializedName("author")
    public MemberSummary author;

    @SerializedName("comments")
    public ArrayList<Comment> commentItems;
    @SerializedName("images")
    public ArrayList<ImageSet> images;
    @SerializedName("user_status")
    public String userStatus;
    /**
     * The '__v' key is kept as a string in version.
     */
    @SerializedName("__v")
    public String version;
    /**
     * Raw Object lists, so Gson fills them with its generic maps, strings or numbers.
     */
    @SerializedName("going")
    public ArrayList<Object> going;
    @SerializedName("maybe")
    public ArrayList<Object> maybe;
    @SerializedName("reporters")
    public ArrayList<Object> reporters;

}
