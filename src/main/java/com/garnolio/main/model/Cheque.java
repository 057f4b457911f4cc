/*
 * Gson-mapped cheque record whose date string arrives in yyyy-MM-dd form and is turned into a day,
 * short month and year text by getDate.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Cheque {

    @SerializedName("_id")
    public String id;

    @SerializedName("value")
    public String value;

    @SerializedName("bankName")
    public String bankName;

    @SerializedName("chequeNumber")
    public String chequeNumber;

    @SerializedName("date")
    public String date;

    @SerializedName("firstReminder")
    public String firstReminder;

    @SerializedName("secondReminder")
    public String secondReminder;

    // Reformats the server date (yyyy-MM-dd) for display; null if it cannot be parsed.
    public String getDate(){
        // Both formatters are created on each call, so concurrent calls share no SimpleDateFormat
        // state, and both follow the device locale, which sets the month abbreviation.
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat targetFormatDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String dateVal = null;
        try {
            // parse reads from the start and ignores trailing text, so a value with extra
            // characters after the date still yields that date.
            dateVal = targetFormatDate.format(serverDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateVal;
    }
}
