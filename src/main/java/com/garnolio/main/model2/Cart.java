/*
 * Mutable order draft that round-trips through Gson JSON. Every field has a getter and a setter,
 * so the stored form can be rebuilt field for field. items starts as an empty list, and getItems
 * hands out that same list, so edits act on the cart directly. serviceScheduleItems has no initial
 * value, and creditCardAvaliable may hold true, false or null.
 */
package com.garnolio.main.model2;

import java.util.ArrayList;
import java.util.List;

/**
 * The service order being put together, kept as Gson JSON in the prefs (CartHelper2). The
 * fragment fills the unit, category and vendor; the cart screen fills the items.
 */
public class Cart {
    private String categoryId;
    private String categoryName;
    private String unitId;
    private String unitName;
    private String latitude;
    private String longitude;
    private String vendorId;
    private String vendorName;
    /**
     * Starts empty, so a new Cart, or one read from JSON without an items key, never returns null
     * from getItems; setItems(null) or a JSON null can still make it null.
     */
    private ArrayList<CartItem> items = new ArrayList<>();
    /**
     * Has no initializer, unlike items, so it is null until set.
     */
    private List<ServiceSchedule> serviceScheduleItems;
    /**
     * A boxed Boolean, so it has three states: true, false and unset (null).
     */
    private Boolean creditCardAvaliable;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * Returns the live list, not a copy: adding or removing lines changes this cart in memory, and
     * the change reaches the stored JSON only when the cart is written back.
     */
    public ArrayList<CartItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<CartItem> items) {
        this.items = items;
    }

    public List<ServiceSchedule> getServiceScheduleItems() {
        return serviceScheduleItems;
    }

    public void setServiceScheduleItems(List<ServiceSchedule> serviceScheduleItems) {
        this.serviceScheduleItems = serviceScheduleItems;
    }

    /** An unset flag reads as false. */
    public boolean isCreditCardAvaliable() {
        // Boolean.TRUE.equals avoids unboxing a null, which would throw NullPointerException.
        return Boolean.TRUE.equals(creditCardAvaliable);
    }

    public void setCreditCardAvaliable(Boolean creditCardAvaliable) {
        this.creditCardAvaliable = creditCardAvaliable;
    }

    /** One service line of the cart; all values are text, as the order request sends them. */
    public static class CartItem {
        private String id;
        private String name;
        /**
         * quantity and price are Strings, so totals need parsing; a blank or non-numeric value is
         * not rejected here.
         */
        private String quantity;
        private String price;
        /**
         * Kept next to id; the class never relates the two.
         */
        private String external_id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getExternal_id() {
            return external_id;
        }

        public void setExternal_id(String external_id) {
            this.external_id = external_id;
        }
    }
}
