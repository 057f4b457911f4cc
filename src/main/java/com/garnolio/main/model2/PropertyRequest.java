/*
 * Setter-only body of seven free-text fields shared by buying and selling. budget is text, so any
 * number formatting is up to the caller, and unset fields stay null.
 */
package com.garnolio.main.model2;

/**
 * Body of the buy and sell property requests.
 */
public class PropertyRequest {
    private String unit_type;
    private String budget;
    private String region;
    private String compound;
    /**
     * contact_details and contact_time are stored as given, with no format check.
     */
    private String contact_details;
    private String contact_time;
    private String remarks;

    public void setUnit_type(String unit_type) {
        this.unit_type = unit_type;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCompound(String compound) {
        this.compound = compound;
    }

    public void setContact_details(String contact_details) {
        this.contact_details = contact_details;
    }

    public void setContact_time(String contact_time) {
        this.contact_time = contact_time;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
