/*
 * Wraps the version info that arrives under the reply's 'result' key.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class AppVersionResponse {

    @SerializedName("result")
    public AppVersionInfo appResult;
}
