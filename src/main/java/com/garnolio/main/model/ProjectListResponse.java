/*
 * Serializable reply holding the Organization list from projects and a message.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectListResponse implements Serializable {
    @SerializedName("projects")
    public ArrayList<Organization> projects;
    @SerializedName("message")
    public String message;
}
