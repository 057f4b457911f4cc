/*
 * Member list reply; with no annotations, each field reads from the JSON key of its own name.
 */
package com.garnolio.main.model;

import java.util.ArrayList;

public class MemberListResponse {
    public ArrayList<MemberProfile> members;
    public String max_capacity;
    public String message;
}
