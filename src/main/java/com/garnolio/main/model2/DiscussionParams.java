/*
 * Setter-only paging body with three text fields; nothing sets date to "0", so it stays null until
 * setDate is called.
 */
package com.garnolio.main.model2;

/**
 * Paging body of the discussion list; date holds the last post id or "0".
 */
public class DiscussionParams {
    private String date;
    private String flag;
    private String type;

    public void setDate(String date) {
        this.date = date;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setType(String type) {
        this.type = type;
    }
}
