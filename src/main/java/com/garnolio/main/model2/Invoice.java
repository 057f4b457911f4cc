/*
 * Gson-mapped invoice record whose annotated fields take values from JSON keys such as amount,
 * due_date and line_items. Two getters turn amounts into display strings through PriceFormatter,
 * and isDueDateInPast compares the parsed due date with the current time.
 */
package com.garnolio.main.model2;

import com.google.gson.annotations.SerializedName;
import com.garnolio.main.helpers.PriceFormatter;
import com.garnolio.main.model.Unit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Invoice {
  @SerializedName("_id")
  public String invoiceId;

  @SerializedName("unit")
  public Unit propertyItem;

  /**
   * Private, unlike the other fields, so callers see the amount only as formatted text from
   * getInvoiceAmount; Gson still fills it through reflection.
   */
  @SerializedName("amount")
  private double invoiceAmount;

  @SerializedName("remaining_amount")
  public double invoiceRemainingAmount;

  @SerializedName("due_date")
  public String invoiceDueDate;

  @SerializedName("invoice_date")
  public String invoiceDate;

  @SerializedName("last_extract_date")
  public String last_extract_date;

  @SerializedName("line_items")
  public ArrayList<ChargeItem> invoiceLineItems;

  @SerializedName("payments")
  public ArrayList<PaymentRecord> invoicePaymentItems;

  @SerializedName("invoice_description")
  public String invoiceDescription;

  @SerializedName("settlement")
  public int isSettled;

  @SerializedName("invoice_number")
  public String invoiceNumber;

  @SerializedName("additional_remarks")
  public String additionalRemarks;

  @SerializedName("allow_partial_payment")
  public int allowPartialPayment;

  @SerializedName("paid")
  public ArrayList<Object> paidItems;

  @SerializedName("beneficiary_name")
  public String beneficiary_name;

  @SerializedName("beneficiary_id")
  public String beneficiary_id;

  public String getInvoiceAmount() {
    return PriceFormatter.formatPrice(invoiceAmount);
  }

  public String getRemainingAmount() {
    return PriceFormatter.formatPrice(invoiceRemainingAmount);
  }

  public boolean isDueDateInPast() throws ParseException {
    // Expects year-month-day, a literal T, time with milliseconds, then a literal Z; since Z is
    // matched as a plain letter and no zone is set on the format, the time is read in the device's
    // default time zone.
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    // Text that does not match the pattern throws ParseException to the caller instead of
    // returning a result.
    Date dueDate = isoDateFormat.parse(this.invoiceDueDate);
    Date today = new Date();
    // Strictly before: a due date equal to the current instant counts as not past.
    return dueDate.before(today);
  }
}
