/*
 * Java-serializable author summary with user id, name, member type, email and mobile numbers.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberSummary  implements Serializable {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("name")
    public String username;
    @SerializedName("member_type")
    public String memberType;
    @SerializedName("email")
    public String email;
    /**
     * mobile is a list, so one member can carry several numbers.
     */
    @SerializedName("mobile")
    public ArrayList<String> mobile;


}
