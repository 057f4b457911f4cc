/*
 * Single post reply: an Event2 read from post and a boolean comments_capacity.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class PostDetailResponse {
    @SerializedName("comments_capacity")
    public boolean commentsCapacity;
    public Event2 post;
}
