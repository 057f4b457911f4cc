/*
 * Serializable single-project reply: one Organization read from project plus a message.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProjectResponse implements Serializable {
    @SerializedName("project")
    public Organization projectItem;
    @SerializedName("message")
    public String message;
}
