/*
 * Turns a number into grouped two-decimal text: 1234.5 gives "1,234.50" and 0.5 gives "0.50".
 */
package com.garnolio.main.helpers;

import java.text.DecimalFormat;

public class PriceFormatter {

    public static String formatPrice(Object value) {
        // Null or empty text gives "". A value DecimalFormat cannot format, such as a String, is
        // returned as its own text.
        if (value == null || value.toString().equals("")) {
            return "";
        } else {
            try {
                DecimalFormat formatter = new DecimalFormat("###,###,##0.00");
                return formatter.format(value);
            } catch (Exception ex) {
                ex.printStackTrace();
                return String.valueOf(value);
            }
        }
    }
}
