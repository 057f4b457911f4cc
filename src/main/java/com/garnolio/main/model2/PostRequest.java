/*
 * Setter-only body; rate is an int that defaults to 0, so a body whose rate is never set still
 * holds a zero rate.
 */
package com.garnolio.main.model2;

/**
 * Body of the service request calls: status, closing, rating and deleting.
 */
public class PostRequest {
    private String id;
    private String type;
    private String status;
    private int rate;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
