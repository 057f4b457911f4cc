/*
 * Pairs one unit's id with its name in two public, mutable fields.
 */
package com.garnolio.main.model2;

public class UnitProperty {

    public String unit_id;
    public String unit_name;

    public UnitProperty(String unit_id, String unit_name) {
        this.unit_id = unit_id;
        this.unit_name = unit_name;
    }
}
