/*
 * Nested reference giving a user id and an email.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class PrimaryContact {
    @SerializedName("user_id")
    public String userId;
  @SerializedName("email")
  public String email;
}
