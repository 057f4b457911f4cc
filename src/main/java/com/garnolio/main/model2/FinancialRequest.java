/*
 * Shares its simple name with the response type model.FinancialRequest, so imports must pick the
 * right package. It holds seven text fields that nothing validates, and unset ones stay null.
 */
package com.garnolio.main.model2;

/**
 * Body of a new financial request. The response item is model.FinancialRequest.
 */
public class FinancialRequest {
    /**
     * Carries both the id and the name of the category and of the unit, plus member_id with
     * username; nothing keeps each pair consistent.
     */
    private String category_id;
    private String category_name;
    private String message;
    private String member_id;
    private String username;
    private String unit_id;
    private String unit_name;

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }
}
