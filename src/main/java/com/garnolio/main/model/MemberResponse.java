/*
 * Reply with a message and one MemberProfile read from member.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class MemberResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("member")
    public MemberProfile member;
}
