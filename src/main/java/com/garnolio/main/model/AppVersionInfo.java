/*
 * Server-reported minimum and current Android versions, kept as strings; comparing them needs
 * parsing.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class AppVersionInfo {

    @SerializedName("min_android_version")
    public String minSupportedAppVersion;
    @SerializedName("current_android_version")
    public String currentPlayStoreVersion;
}
