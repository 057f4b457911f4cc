/*
 * Member profile with ids, type fields, names, unit and community references, property info,
 * contact details and images.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class MemberProfile {
    /**
     * Three ids differ: _id goes to memberId, member_id to userId, and primary_id holds a nested
     * PrimaryContact, so they must not be swapped.
     */
    @SerializedName("_id")
    public String memberId;
    /**
     * type and member_type are separate keys with separate fields.
     */
    @SerializedName("type")
    public String type;
    @SerializedName("member_type")
    public String memberType;
    @SerializedName("firstname")
    public String firstname;
    @SerializedName("lastname")
    public String lastname;
    @SerializedName("member_id")
    public String userId;
    @SerializedName("primary_id")
    public PrimaryContact primary_id;
    @SerializedName("unit_id")
    public String unitId;
    @SerializedName("community_id")
    public String communityId;
    @SerializedName("community_name")
    public String community_name;
    @SerializedName("properties")
    public PropertyInfo properties;
    @SerializedName("contact_details")
    public ContactDetails contact_details;
    @SerializedName("images")
    public ImageSet images;

}
