/*
 * Full user profile: identity and names, images, gender, profession, description, properties,
 * contact details, notification settings, visibility switches, secondary accounts, a post count,
 * device ids, tags, date of birth, external id and messages.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserProfile {
    @SerializedName("_id")
    public String id;
    @SerializedName("images")
    public ImageSet images;
    /**
     * name, firstname and lastname are separate keys; username is not built from the other two
     * here.
     */
    @SerializedName("name")
    public String username;
    @SerializedName("firstname")
    public String firstName;
    @SerializedName("lastname")
    public String lastName;
    @SerializedName("gender")
    public String gender;
    @SerializedName("profession")
    public String profession;
    @SerializedName("description")
    public String description;
    @SerializedName("properties")
    public PropertyInfo properties;
    @SerializedName("contact_details")
    public ContactDetails contactDetailsData;
    @SerializedName("notification_settings")
    public NotificationSettings notificationSettings;
    @SerializedName("type")
    public String type;
    /**
     * Visibility switches are boxed Boolean, so a missing key leaves null, which callers must tell
     * apart from false; unboxing a null one throws NullPointerException.
     */
    @SerializedName("show_email")
    public Boolean show_email;
    @SerializedName("show_mobile")
    public Boolean show_mobile;
    @SerializedName("show_lastname")
    public Boolean show_lastname;
    @SerializedName("show_profession")
    public Boolean show_profession;
    @SerializedName("show_default_property")
    public Boolean show_default_property;
    @SerializedName("show_description")
    public Boolean show_description;
    @SerializedName("secondary_accounts")
    public ArrayList<Member> secondryAccounts;
    /**
     * post_c is a primitive int, so a missing key reads as 0 posts.
     */
    @SerializedName("post_c")
    public int postsNumber;
    @SerializedName("public_profile")
    public Boolean public_profile;

    @SerializedName("device_ids")
    public ArrayList<String> deviceIds;
    @SerializedName("tags")
    public ArrayList<String> tags;
    @SerializedName("dob")
    public String dob;
    @SerializedName("external_id")
    public String externalId;
    @SerializedName("messages")
    public ArrayList<Object> messages;

}
