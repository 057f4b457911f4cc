/*
 * Setter-only body: id names the order and comment carries the text, and both stay null until set.
 */
package com.garnolio.main.model2;

/**
 * Body of a comment to a merchant about an order.
 */
public class ContactRequest {
    private String id;
    private String comment;

    public void setId(String id) {
        this.id = id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
