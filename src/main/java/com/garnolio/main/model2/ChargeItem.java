/*
 * Gson-mapped charge line that keeps the raw "value" string in amount and passes it through
 * PriceFormatter when it is read via getAmount.
 */
package com.garnolio.main.model2;

import com.google.gson.annotations.SerializedName;
import com.garnolio.main.helpers.PriceFormatter;

public class ChargeItem {
    @SerializedName("description")
    public String description;

    @SerializedName("value")
    public String amount;

    @SerializedName("_id")
    public String lineId;

    public String getAmount(){
        return PriceFormatter.formatPrice(amount);
    }
}
