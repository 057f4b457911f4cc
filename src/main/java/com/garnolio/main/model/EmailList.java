/*
 * Holds one primary email and a list of secondary emails.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EmailList {
    @SerializedName("primary")
    public String primaryEmail;
    @SerializedName("secondary")
    public ArrayList<String> secondaryEmails;

}
