/*
 * Setter-only body shared by three pass calls; each call sets just the fields it needs, and the
 * rest stay null.
 */
package com.garnolio.main.model2;

import java.util.Date;

/**
 * Body of the beach pass, gate pass and entry pass calls.
 */
public class BeachPassRequest {
    private String id;
    private String name;
    private String pass_type;
    private String remarks;
    /**
     * day is a java.util.Date while start_date is text, so they are written differently: the Date
     * is formatted by whatever serializes the body, and start_date goes out exactly as given.
     */
    private Date day;
    private String start_date;
    private String unit_id;
    private String unit_name;
    private String device_token;
    private String platform;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPass_type(String pass_type) {
        this.pass_type = pass_type;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setDay(Date day) {
        this.day = day;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
