/*
 * Mutable value for one online payment: amount, type, id, unit id, unit name and beneficiary id,
 * all strings set by the constructor and changeable through setters.
 */
package com.garnolio.main.model2;

public class OnlinePayment2 {

     private String amount;
     String id;
     String type;
     String beneficiary_id;
     String unit_id;
     String unit_name;

    /**
     * The argument order differs from the toString order: type comes before id here, and
     * beneficiary_id comes last. A swapped call still compiles because every parameter is a
     * String.
     */
    public OnlinePayment2(String amount, String type, String id, String unit_id, String unit_name, String beneficiary_id) {
        this.amount = amount;
        this.type = type;
        this.id = id;
        this.unit_id = unit_id;
        this.unit_name = unit_name;
        this.beneficiary_id = beneficiary_id;
    }



    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBeneficiary_id(String beneficiary_id) {
        this.beneficiary_id = beneficiary_id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * The label reads OnlinePayment without the 2, and null fields print as null inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "OnlinePayment{" +
                "amount='" + amount + '\'' +
                ", type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", unit_id='" + unit_id + '\'' +
                ", unit_name='" + unit_name + '\'' +
                ", beneficiary_id='" + beneficiary_id + '\'' +
                '}';
    }
}
