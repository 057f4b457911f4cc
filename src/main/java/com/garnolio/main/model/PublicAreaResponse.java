/*
 * Reply whose 'result' holds the public area URL and its integer version.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class PublicAreaResponse {
    @SerializedName("result")
    public PublicAreaInfo publicAreaResultItem;


    /**
     * Static nested, so Gson can build it without an outer instance.
     */
    public static class PublicAreaInfo{

        @SerializedName("url_version")
        public int version;
        @SerializedName("url_app")
        public String publicAreaUrl;
    }
}
