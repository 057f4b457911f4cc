/*
 * Gson-mapped reply with a comment list and a commentsCapacity flag that reads false when the key
 * is absent.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommentsResponse {

    @SerializedName("comments")
    public ArrayList<Comment> comments;

    @SerializedName("comments_capacity")
    public boolean commentsCapacity;

}
