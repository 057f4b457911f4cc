/*
 * Finance reply holding categories, requests and cheques, with a helper that orders cheques by
 * date.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FinancesResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("categories")
    public ArrayList<FinancialCategory> financialCategories;
    @SerializedName("requests")
    public ArrayList<FinancialRequest> requests;
    @SerializedName("cheques")
    public ArrayList<Cheque> cheques;

    /**
     * Sorts the cheques list itself, not a copy, oldest first, and returns that same list; cheques
     * must be non-null.
     */
    public List<Cheque> getSortedCheques() {
        ArrayList<Cheque> items = this.cheques;
        // Parses day, short month and year in the device locale, e.g. 05 Mar 2021 under English.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Collections.sort(items, (t1, t2) -> {
            try {
                return formatter.parse(t1.getDate()).compareTo(formatter.parse(t2.getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Reached only after a ParseException: the pair compares as equal.
            return 0;
        });
        return items;
    }
}
