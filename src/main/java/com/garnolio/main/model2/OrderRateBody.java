/*
 * rate is a primitive int, so it is 0 unless set, and the class does not bound its range.
 */
package com.garnolio.main.model2;

/**
 * Body of an order rating.
 */
public class OrderRateBody {
    private String id;
    private int rate;
    private String comment;

    public void setId(String id) {
        this.id = id;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
