/*
 * Receives the id of the invoice whose card was tapped.
 */
package com.garnolio.main.adapters.holders;

public interface InvoiceClickListener {
    void onInvoiceSelected(String invoiceId);
}
