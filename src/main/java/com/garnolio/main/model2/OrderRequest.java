/*
 * Mutable order payload with one setter per field and no getters or logic, so it holds whatever a
 * caller sets, unchanged. Field names are snake_case except paymentMethod, and strings left unset
 * stay null.
 */
package com.garnolio.main.model2;

public class OrderRequest {
    private String type;
    private String order_date;
    private String time_range;
    private String unit_id;
    private String unit_name;
    private String mobile;
    private String alternative_mobile_number;
    private String alternative_user_name;
    /**
     * Stays false unless setDelivery_option is called, so an order built without that call carries
     * false rather than a missing value.
     */
    private boolean delivery_option;
    private String delivery_notes;
    /**
     * Coordinates are strings, so no range or number check happens here and a caller may pass any
     * text.
     */
    private String latitude;
    private String longitude;
    private String repeated_day;
    /**
     * Items are held as a single string, so the caller must already have encoded any list of items
     * into it.
     */
    private String items;
    /**
     * Total, discount and grand total are separate strings and no arithmetic links them here, so
     * the caller must keep grand_total consistent with the other two.
     */
    private String total;
    private String discount;
    private String grand_total;
    private String voucher_code;
    private String merchant_id;
    private String option_price;
    private String option_description;
    /**
     * Unlike the other fields this is an int in camelCase, and it is 0 when never set.
     */
    private int paymentMethod;

    public void setAlternative_mobile_number(String alternative_mobile_number) {
        this.alternative_mobile_number = alternative_mobile_number;
    }

    public void setAlternative_user_name(String alternative_user_name) {
        this.alternative_user_name = alternative_user_name;
    }

    public void setDelivery_notes(String delivery_notes) {
        this.delivery_notes = delivery_notes;
    }

    public void setDelivery_option(boolean delivery_option) {
        this.delivery_option = delivery_option;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setGrand_total(String grand_total) {
        this.grand_total = grand_total;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOption_description(String option_description) {
        this.option_description = option_description;
    }

    public void setOption_price(String option_price) {
        this.option_price = option_price;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setRepeated_day(String repeated_day) {
        this.repeated_day = repeated_day;
    }

    public void setTime_range(String time_range) {
        this.time_range = time_range;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setVoucher_code(String voucher_code) {
        this.voucher_code = voucher_code;
    }
}
