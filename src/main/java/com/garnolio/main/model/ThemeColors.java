/*
 * Gson-mapped theme colours kept as raw strings. Keys such as nav_color and buttom_text land in
 * header and bottom field names, while menu_color and menu_text keep their key names.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class ThemeColors {

    @SerializedName("nav_color")
    public String headerBackgroundColor;

    @SerializedName("nav_text")
    public String headerTextColor;

    @SerializedName("buttom_color")
    public String bottomBackgroundColor;

    @SerializedName("buttom_text")
    public String bottomTextColor;

    @SerializedName("plus_button")
    public String plusMenuColor;

    @SerializedName("menu_color")
    public String menu_color;

    @SerializedName("menu_text")
    public String menu_text;
}
