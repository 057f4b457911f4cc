/*
 * Setter-only body with four text fields; member_id and member_name both name the member, and
 * nothing keeps them consistent.
 */
package com.garnolio.main.model2;

/**
 * Body of a new private message.
 */
public class MessageRequest {
    private String id;
    private String member_id;
    private String member_name;
    private String text;

    public void setId(String id) {
        this.id = id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setText(String text) {
        this.text = text;
    }
}
