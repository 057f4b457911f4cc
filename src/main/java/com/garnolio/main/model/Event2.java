/*
 * Event record with title, description, location, cost kept as a string, date strings, public id,
 * author, comments, images, and the 'user_status' string held as eventStatus.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Event2 {
    @SerializedName("_id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("location")
    public String location;
    @SerializedName("cost")
    public String price;
    @SerializedName("start_date")
    public String start_date;
    @SerializedName("end_date")
    public String end_date;
    @SerializedName("public_id")
    public String publicId;
    @SerializedName("author")
    public MemberInfo2 creator;
    @SerializedName("comments")
    public ArrayList<Comment> comments;
    @SerializedName("images")
    public ArrayList<ImageSet> images;
    @SerializedName("user_status")
    public String eventStatus;
    /**
     * going, maybe and reporters are lists of raw Object, so Gson fills them with its generic
     * maps, lists, strings or doubles; counting them needs only size().
     */
    @SerializedName("going")
    public ArrayList<Object> going;
    @SerializedName("maybe")
    public ArrayList<Object> maybe;
    @SerializedName("reporters")
    public ArrayList<Object> reporters;

}
