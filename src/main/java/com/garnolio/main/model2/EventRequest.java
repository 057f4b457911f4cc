/*
 * Setter-only body reused across the event calls; each caller sets the subset its call needs, and
 * every other field stays null.
 */
package com.garnolio.main.model2;

import java.util.Date;

/**
 * Body of the event calls: listing, joining, creating and deleting posts.
 */
public class EventRequest {
    private String id;
    private String title;
    private String description;
    private String cost;
    private String location;
    /**
     * start_date and end_date are text stored as given, while date is a java.util.Date whose
     * written form depends on whatever serializes the body.
     */
    private String start_date;
    private String end_date;
    private Date date;
    /**
     * flag and paramFlag are separate fields; setting one leaves the other unchanged.
     */
    private String flag;
    private String paramFlag;
    /**
     * postId is separate from id, and setPostId never touches id.
     */
    private String postId;
    private String status;
    private String type;
    private String issue_type;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setParamFlag(String paramFlag) {
        this.paramFlag = paramFlag;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIssue_type(String issue_type) {
        this.issue_type = issue_type;
    }
}
