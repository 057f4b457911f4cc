/*
 * One request body reused by many account calls. Each caller sets only the fields its call needs,
 * and every other field stays null. Login goes through the seven-argument constructor; the other
 * calls start from the empty constructor and use setters. No getters exist, so the values are only
 * read reflectively, by whatever turns the object into a request.
 */
package com.garnolio.main.model2;

/**
 * Body of the account calls: login, logout (revokeToken), forgot password, adding a community,
 * removing an invited user or pending tenant, opening a message thread and blocking a member.
 */
public class AccountRequest {
    /**
     * client_id, client_secret and grant_type have no setters, so only the seven-argument
     * constructor can give them values; after the empty constructor they stay null.
     */
    private String client_id;
    private String client_secret;
    private String grant_type;
    private String username;
    private String password;
    private String device_token;
    private String platform;
    private String app_id;
    private String app_version;
    private String email;
    private String community_id;
    private String community_name;
    private String member_id;
    private String member_name;
    private String reg_unit;
    private String unit_id;
    private String user_type;
    private String flag;

    /**
     * Used by the non-login calls; every field starts null.
     */
    public AccountRequest() {
    }

    /** Login: client credentials and the password grant; the setters can replace any value. */

    public AccountRequest(String client_id, String client_secret, String password, String username,
                          String grant_type, String device_token, String platform) {
        // The parameter order is client_id, client_secret, password, username, grant_type,
        // device_token, platform. Password comes before username, unlike the field order, and all
        // are Strings, so a swap still compiles.
        this.client_id = client_id;
        this.client_secret = client_secret;
        this.password = password;
        this.username = username;
        this.grant_type = grant_type;
        this.device_token = device_token;
        this.platform = platform;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setReg_unit(String reg_unit) {
        this.reg_unit = reg_unit;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
