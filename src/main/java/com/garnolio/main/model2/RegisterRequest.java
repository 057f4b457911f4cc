/*
 * Carries the values of a sign-up form: names, email, mobile, date of birth, password, gender,
 * flag, unit and community ids and names, and the platform, device token and app id. Every field
 * is a String with one setter and no getter, so nothing here checks, converts or reads the values
 * back. A setter called twice keeps the last value.
 */
package com.garnolio.main.model2;

/**
 * Body of the sign-up calls (owner and invited user).
 */
public class RegisterRequest {
    /**
     * Any field whose setter is never called stays null.
     */
    private String firstname;
    private String lastname;
    private String email;
    private String mobile;
    private String dob;
    private String password;
    private String gender;
    private String flag;
    private String unit;
    private String unit_id;
    private String unit_name;
    private String community_id;
    private String community_name;
    private String platform;
    private String device_token;
    private String app_id;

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

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }
}
