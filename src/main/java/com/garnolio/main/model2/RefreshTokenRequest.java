/*
 * Setter-only body for the refresh call. Every field, the client credentials included, starts null
 * and must be set one by one, unlike AccountRequest, whose constructor fills the login
 * credentials.
 */
package com.garnolio.main.model2;

/**
 * Body of the token refresh call.
 */
public class RefreshTokenRequest {
    private String client_id;
    private String client_secret;
    private String grant_type;
    /**
     * Held as plain text in this object; the class neither checks it nor masks it.
     */
    private String refresh_token;
    private String device_token;
    /**
     * community_id and community_name are set separately, and nothing keeps them consistent.
     */
    private String community_id;
    private String community_name;
    private String platform;

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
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
}
