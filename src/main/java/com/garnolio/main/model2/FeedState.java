/*
 * Mutable holder of string fields with paired getters and setters and no logic of its own. The
 * fields cover scroll ids for the issue and request lists, the recent issue and request ids, and a
 * date, type, flag, post id and status.
 */
package com.garnolio.main.model2;

public class FeedState {

    /**
     * Every field starts null and changes only through its own setter; nothing here validates or
     * converts the strings, so callers own any format rules.
     */
    private String lastIssueScrollId;
    private String lastRequestScrollId;
    private String recentIssuesId;
    private String recentRequestId;
    /**
     * These five fields are independent of the scroll and recent ids above, and no setter touches
     * more than one field.
     */
    private String date;
    private String type;
    private String flag;
    private String postId;
    private String status;

    public String getDate() {
        return date;
    }

    public String getFlag() {
        return flag;
    }

    public String getLastIssueScrollId() {
        return lastIssueScrollId;
    }

    public String getLastRequestScrollId() {
        return lastRequestScrollId;
    }

    public String getPostId() {
        return postId;
    }

    public String getRecentIssuesId() {
        return recentIssuesId;
    }

    public String getRecentRequestId() {
        return recentRequestId;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setLastIssueScrollId(String lastIssueScrollId) {
        this.lastIssueScrollId = lastIssueScrollId;
    }

    public void setLastRequestScrollId(String lastRequestScrollId) {
        this.lastRequestScrollId = lastRequestScrollId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setRecentIssuesId(String recentIssuesId) {
        this.recentIssuesId = recentIssuesId;
    }

    public void setRecentRequestId(String recentRequestId) {
        this.recentRequestId = recentRequestId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }
}
