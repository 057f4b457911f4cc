package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class FinancialCategory {
    @SerializedName("_id")
    public String id;
    /**
     * The "comm_id" key fills communityId, and "author" is a full MemberSummary object.
     */
    @SerializedName("comm_id")
    public String communityId;
    @SerializedName("title")
    public String title;
    @SerializedName("images")
    public ImageSet images;
    @SerializedName("author")
    public MemberSummary author;
}
