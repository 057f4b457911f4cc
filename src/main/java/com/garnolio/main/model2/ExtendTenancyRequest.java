/*
 * Setter-only body shared by the invitation and extension calls; each call fills what it needs,
 * and the rest stay null.
 */
package com.garnolio.main.model2;

/**
 * Body of the household, tenant and neighbor invitations and of tenancy extension.
 */
public class ExtendTenancyRequest {
    private String id;
    private String firstname;
    private String lastname;
    private String email;
    private String mobile;
    private String message;
    private String unit_id;
    private String unit_name;
    /**
     * The body carries both community_id and community_name, and both unit_id and unit_name;
     * nothing keeps either pair consistent.
     */
    private String community_id;
    private String community_name;
    /**
     * Stored as given; the class checks neither the format nor whether start_date comes before
     * end_date.
     */
    private String start_date;
    private String end_date;
    /**
     * An Integer, not an int, so type can stay null when a call does not set it; every other field
     * is text.
     */
    private Integer type;

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
