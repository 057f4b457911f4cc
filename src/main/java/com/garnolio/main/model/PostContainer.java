/*
 * Wraps an EventDetail post with a comments_capacity flag; 'post' has no annotation.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class PostContainer {
    @SerializedName("comments_capacity")
    public boolean commentsCapacity;
    public EventDetail post;
}
