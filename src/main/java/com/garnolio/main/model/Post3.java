/*
 * Gson-mapped post record listed by both PostsResponse and IssuesResponse, carrying text,
 * category, author, dates, images, comments, likes, vendor and unit data; Serializable so a whole
 * post can be passed along.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Post3 implements Serializable {

    @SerializedName("comments")
    public ArrayList<Comment> commentItems;

    @SerializedName("_id")
    public String id;

    @SerializedName("type")
    public String type;

    /**
     * end_date, start_date, the approved and planned dates and _ts are raw strings; nothing here
     * parses or compares them.
     */
    @SerializedName("end_date")
    public String end_date;

    @SerializedName("start_date")
    public String start_date;

    /**
     * A boxed Integer, so a post without a rate key reads null.
     */
    @SerializedName("rate")
    public Integer rate;

    /**
     * likeFlag and reported are primitive booleans and read false when their keys are absent.
     */
    @SerializedName("liked")
    public boolean likeFlag;

    @SerializedName("category")
    public String category;

    @SerializedName("category_id")
    public String category_id;

    @SerializedName("category_name")
    public String category_name;

    @SerializedName("images")
    public ArrayList<ImageSet> images;

    @SerializedName("public_id")
    public String publicId;

    /**
     * postType comes from p_type and is separate from type, which comes from the type key.
     */
    @SerializedName("p_type")
    public String postType;

    @SerializedName("description")
    public String description;

    @SerializedName("title")
    public String title;

    @SerializedName("status")
    public String status;

    /**
     * The author key is stored in the field named from.
     */
    @SerializedName("author")
    public MemberSummary from;

    @SerializedName("approved_start_date")
    public String approved_start_date;

    @SerializedName("approved_end_date")
    public String approved_end_date;

    /**
     * Typed List<Object>, so Gson fills it with generic maps, lists and primitives.
     */
    @SerializedName("history")
    public ArrayList<Object> history;

    @SerializedName("_ts")
    public String _ts;

    @SerializedName("vendor_name")
    public String vendorName;

    @SerializedName("vendor_images")
    public ImageSet vendorImage;

    @SerializedName("planned_date")
    public String plannedDate;

    @SerializedName("unit")
    public PropertyInfo unit;

    @SerializedName("reported")
    public boolean reported;

    /**
     * Filled independently of likeFlag; nothing in this class keeps the list and the flag in step.
     */
    @SerializedName("likes")
    public ArrayList<MemberInfo> likes;
}
