/*
 * Wraps one BusinessDetail; with no @SerializedName, Gson's default naming reads it from the post
 * key.
 */
package com.garnolio.main.model;

public class BusinessDetailResponse {
    public BusinessDetail post;
}
