/*
 * Gson-mapped payment entry whose getters format the raw amount and the date string for display.
 */
package com.garnolio.main.model2;

import com.google.gson.annotations.SerializedName;
import com.garnolio.main.helpers.PriceFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentRecord {

    @SerializedName("payment_type")
    public String paymentType;

    @SerializedName("payment_amount")
    public double paymentAmount;

    @SerializedName("payment_date")
    public String paymentDate;

    public String getPaymentAmount(){
        return PriceFormatter.formatPrice(paymentAmount);
    }
    
    /**
     * Parses the stored text with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' and reformats it as MMM
     * dd yyyy in the device locale. Text that does not match prints a stack trace and returns
     * null.
     */
    public String getPaymentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        String output = null;
        SimpleDateFormat spf = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
        
        try {
            Date newDate = sdf.parse(paymentDate);
            output = spf.format(newDate);
        } catch (ParseException e) { e.printStackTrace(); }
        
        return output;
    }

}
