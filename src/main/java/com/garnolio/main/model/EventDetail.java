/*
 * Gson model of a single post as listed by PostListResponse; one class carries fields for events
 * (dates, location, going and maybe), likes and comments, and request-style entries (unit, items,
 * rate, status, prices, planned date). Field names often differ from their JSON keys, so search by
 * the @SerializedName value, not the field name.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventDetail {

    @SerializedName("_id")
    public String postId;
    @SerializedName("author")
    public MemberSummary author;
    @SerializedName("title")
    public String postTitle;
    @SerializedName("description")
    public String description;
    @SerializedName("comments_count")
    public String commentsCount;
    @SerializedName("category")
    public String category;
    @SerializedName("category_name")
    public String category_name;
    @SerializedName("liked")
    public boolean likeFlag;
    @SerializedName("user_status")
    public String eventStatus;
    @SerializedName("likes")
    public ArrayList<MemberInfo> likes;
    /**
     * Typed as Object, so Gson fills these lists with its generic maps, lists, strings, numbers or
     * booleans rather than model objects.
     */
    @SerializedName("going")
    public ArrayList<Object> going;
    @SerializedName("maybe")
    public ArrayList<Object> maybe;
    @SerializedName("start_date")
    public String startDate;
    @SerializedName("end_date")
    public String endDate;
    @SerializedName("approved_start_date")
    public String approved_start_date;
    @SerializedName("approved_end_date")
    public String approved_end_date;
    @SerializedName("time_range")
    public String timeRange;
    @SerializedName("location")
    public String location;
    /**
     * Primitive doubles, so a missing coordinate reads as 0.0 rather than null.
     */
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
    @SerializedName("images")
    public ArrayList<ImageSet> images;
    @SerializedName("public_id")
    public String publicId;
    @SerializedName("reported")
    public boolean reported;
    @SerializedName("reporters")
    public ArrayList<Object> reportersList;
    @SerializedName("cost")
    public String eventCost;
    @SerializedName("comments")
    public ArrayList<Comment> comments;
    @SerializedName("project_id")
    public String project_id;
    @SerializedName("type")
    public String postType;
    @SerializedName("ref_id")
    public String referenceId;
    @SerializedName("unit")
    public Unit unit;
    @SerializedName("items")
    public ArrayList<ServiceOrderDto> serviceOrderItems;
    /**
     * Primitive int; 0 when the rate key is absent.
     */
    @SerializedName("rate")
    public int rate;
    @SerializedName("request_time")
    public String requestTime;
    @SerializedName("status")
    public String status;
    @SerializedName("status_last_updated")
    public String statusLastUpdated;
    /**
     * The _ts key lands here as an unparsed string despite the field name; the other dates in this
     * class are raw strings too.
     */
    @SerializedName("_ts")
    public String requestDate;
    @SerializedName("final_price")
    public String requestTotalPrice;
    @SerializedName("mobile")
    public ArrayList<String> requestMobile;
    @SerializedName("planned_date")
    public String plannedDate;
    @SerializedName("vendor_images")
    public ImageSet vendor_images;
    /**
     * p_type is a separate key from type, which fills postType.
     */
    @SerializedName("p_type")
    public String postDetailType;


}
