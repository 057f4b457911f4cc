/*
 * Callback receiving one DealsResponse.DealListing, passed in as the selected option.
 */
package com.garnolio.main.adapters.holders;

import com.garnolio.main.model.DealsResponse;

public interface OptionListener {
    void onOptionSelected(DealsResponse.DealListing option);
}
