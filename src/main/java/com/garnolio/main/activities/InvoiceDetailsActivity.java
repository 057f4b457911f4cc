/*
 * Shows one invoice, fetched by the id passed in the launching intent, and lets the user pay it
 * online. onCreate binds views, requests the details and creates the PaymentLauncher; the response
 * fills the views and adapter and stores the invoice the pay flow reads. The pay button opens a
 * bottom sheet with the remaining amount, editable only when partial payment is allowed. A first
 * tap on the sheet's button moves it to a confirm stage, and a second tap converts the amount,
 * fetches a payment key and launches payment. Dunning extras open a dialog at start, and payment
 * results come back as toasts.
 */
package com.garnolio.main.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.garnolio.main.R;
import com.garnolio.main.adapters.InvoiceDetailsAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PaymentLauncher;
import com.garnolio.main.helpers.PriceFormatter;
import com.garnolio.main.model2.Invoice;
import com.garnolio.main.model2.OnlinePayment2;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;
import com.paymob.acceptsdk.ToastMaker;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Objects;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InvoiceDetailsActivity extends BaseActivity {

    TextView invoiceDateView;
    TextView descriptionView;
    TextView invoiceNumberView;
    TextView dueDateView;
    TextView remainingAmountView;
    Button payButton;
    InvoiceDetailsAdapter adapter;
    RecyclerView detailsList;
    TextView remarksView;
    TextView beneficiaryView;
    BottomSheetDialog payAmountSheet;
    /**
     * Tracks the pay sheet's stage. The pay button resets it to false each time it opens the
     * sheet, and the first tap on the sheet's button sets it to true.
     */
    boolean payAmountConfirmed = false;
    String invoiceId;
    /**
     * The amount captured at the confirm stage; startOnlinePayment parses it, so it must hold a
     * number by then.
     */
    String enteredAmount="";
    /**
     * Null until the invoice details load, and the pay button ignores taps while it is null.
     */
    Invoice invoice;
    TextView lastUpdatedView;
    PaymentLauncher paymentLauncher;

    /**
     * Both dunning fields are read from intent extras in bindViews.
     */
    String dunningMessage =null;
    String dunningValue =null;
    private void showDunningDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.invoice_dunning_custom_view);
        TextView outstandingTextView=dialog.findViewById(R.id.invoice_outstanding);
        TextView infoMessageTextView=dialog.findViewById(R.id.invoice_dunning_message);
        // An absent or empty value shows "0 EGP"; otherwise the formatted value gets "EGP"
        // appended with no space.
        String outstandingValue=(dunningValue == null || dunningValue.equals("")) ? "0 EGP" : PriceFormatter.formatPrice(dunningValue)+"EGP";
        outstandingTextView.setText(outstandingValue);
        infoMessageTextView.setText(dunningMessage);
        // Copies the window's current attributes so that only width and height change, letting the
        // dialog span the screen width.
        WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height=  WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        // A transparent window background lets the custom layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Reuses the single sheet created in bindViews, so both bindViews and a loaded invoice are
     * needed first. Each call resets the title and the amount to the remaining amount and attaches
     * new click listeners, which replace the earlier ones.
     */
    private BottomSheetDialog buildPayAmountSheet(){
        EditText amountText = (EditText)payAmountSheet.findViewById(R.id.invoice_amount);
        ImageButton closeButton = (ImageButton)payAmountSheet.findViewById(R.id.close_button);
        TextView title=(TextView)payAmountSheet.findViewById(R.id.invoice_pay_amount_title);
        title.setText(getString(R.string.enter_amount));
        amountText.setText(invoice.getRemainingAmount());
        // Only allowPartialPayment equal to 1 lets the user edit the amount; any other value locks
        // it to the full remaining amount.
        if (invoice.allowPartialPayment ==1){
            amountText.setEnabled(true);
        }else{
            amountText.setEnabled(false);
        }
        amountText.setTextColor(ContextCompat.getColor(this,R.color.lyve_primary));
        Button payButton = (Button) payAmountSheet.findViewById(R.id.next_button);

        closeButton.setOnClickListener(v -> {
            payAmountSheet.cancel();
        });

        // First tap asks for confirmation, second tap starts the payment
        payButton.setOnClickListener(v -> {
              if (payAmountConfirmed){
                  try {
                      // The sheet closes before the request starts, and a parse failure of
                      // enteredAmount is only printed.
                      payAmountSheet.dismiss();
                      startOnlinePayment();
                  } catch (ParseException e) {
                      e.printStackTrace();
                  }
              }else{
                  // Closes and reopens the sheet, then captures the typed amount into
                  // enteredAmount and switches the title and text colour to the confirm stage.
                  payAmountSheet.cancel();
                  payAmountSheet.show();
                  if (payAmountSheet.isShowing()){
                      title.setText(getString(R.string.confirm_amount));
                      enteredAmount=amountText.getText().toString();
                      amountText.setText(enteredAmount);
                      amountText.setTextColor(ContextCompat.getColor(this,R.color.lyve_black));
                  }
                  payAmountConfirmed=true;
              }
        });

        return payAmountSheet;
    }

    /**
     * Fetches on an IO thread and updates views on the main thread. A response without an invoice
     * leaves the screen as it was and invoice null, and errors go only to the shared handler.
     */
    private void loadInvoiceDetails() {
        ApiClient.getUser().getInvoiceDetails(UserPrefs.getAccessToken(), invoiceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(invoiceDetailResponse -> {
                  if (invoiceDetailResponse.invoice != null){


                      // When there is no invoice date, both its label and its value are hidden.
                      if (invoiceDetailResponse.invoice.invoiceDate ==null){
                          findViewById(R.id.invoiceDateText).setVisibility(View.GONE);
                          invoiceDateView.setVisibility(View.GONE);
                      }else{
                          invoiceDateView.setText(DateHelper.formatDisplayDate(invoiceDetailResponse.invoice.invoiceDate));
                      }

                      invoiceNumberView.setText(invoiceDetailResponse.invoice.invoiceNumber);
                      beneficiaryView.setText(invoiceDetailResponse.invoice.beneficiary_name);
                      remainingAmountView.setText(invoiceDetailResponse.invoice.getRemainingAmount());
                      dueDateView.setText(DateHelper.formatDisplayDate(invoiceDetailResponse.invoice.invoiceDueDate));
                      descriptionView.setText(invoiceDetailResponse.invoice.invoiceDescription);
                      lastUpdatedView.setText(String.format("%s %s", getString(R.string.financial_detail_lastUpdated), DateHelper.formatDisplayDate(invoiceDetailResponse.invoice.last_extract_date)));
                      remarksView.setText(invoiceDetailResponse.invoice.additionalRemarks);
                      adapter.setInvoiceItems(invoiceDetailResponse.invoice.invoiceLineItems);
                      adapter.setPayments(invoiceDetailResponse.invoice.invoicePaymentItems);
                      adapter.setTotalPrice(invoiceDetailResponse.invoice.getInvoiceAmount());
                      // Settled invoices hide the pay button here, and onResume recomputes this on
                      // later resumes.
                      if (invoiceDetailResponse.invoice.isSettled==1){
                          payButton.setVisibility(View.GONE);
                      }
                      // Stored last, so the pay button starts working only once all views are
                      // filled.
                      invoice = invoiceDetailResponse.invoice;
                  }
                }, error -> {
                    ApiErrorHandler.handelErrorCodes(error,getApplicationContext(),false,false,false,false);
                });
    }

    /**
     * Reads the unit and beneficiary from invoice, so it needs the loaded invoice that the pay
     * button's null check guarantees.
     */
    private void startOnlinePayment() throws ParseException {
        // The charged value is the amount confirmed in the sheet (enteredAmount), multiplied by 100.
        // For example, "1,250.50" becomes 125050 after rounding to whole minor units.
        // Locale.US keeps '.' as the decimal point whatever the device locale is.
        Number amount = Math.round(NumberFormat.getInstance(Locale.US).parse(enteredAmount).doubleValue()*100.0);
        OnlinePayment2 onlinePayment = new OnlinePayment2(
                amount.toString(),
                "invoice",
                invoiceId,
                invoice.propertyItem.unit_id,
                invoice.propertyItem.unit_name,
                invoice.beneficiary_id
        );

        // The server returns a payment token, which is handed to the launcher before it opens the
        // payment screen with false as its second argument.
        ApiClient.getOnlinePayment().onlinePaymentKey(UserPrefs.getAccessToken(), onlinePayment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    paymentLauncher.setPaymentKey(result.paymentToken);
                    paymentLauncher.launchPayment(this, false);
                }, error -> {
                    ApiErrorHandler.handelErrorCodes(error,getApplicationContext(),false,false,false,false);
                });
    }

    private void bindViews(){
        invoiceDateView = (TextView)findViewById(R.id.invoice_date);
        descriptionView = (TextView)findViewById(R.id.invoice_description);
        invoiceNumberView = (TextView)findViewById(R.id.invoice_number);
        dueDateView = (TextView)findViewById(R.id.invoice_due_date);
        remainingAmountView = (TextView)findViewById(R.id.invoice_remaining_amount);
        payButton = (Button)findViewById(R.id.pay_button);
        remarksView = (TextView)findViewById(R.id.additionalRemarks);
        beneficiaryView=(TextView)findViewById(R.id.beneficiary_name);
        lastUpdatedView= (TextView)findViewById(R.id.last_update);

        // requireNonNull throws when the activity starts without extras, so callers must always
        // pass extras with "invoice_id".
        invoiceId = Objects.requireNonNull(getIntent().getExtras()).getString("invoice_id");


        dunningMessage=getIntent().getExtras().getString("dunning_message");
        dunningValue=getIntent().getExtras().getString("dunning_value");
        // Either extra alone opens the dialog; a missing message just leaves that text empty.
        if (dunningMessage!=null || dunningValue !=null){
            showDunningDialog();
        }


        adapter = new InvoiceDetailsAdapter(this);
        detailsList=(RecyclerView)findViewById(R.id.invoice_details_list);
        detailsList =(RecyclerView)findViewById(R.id.invoice_details_list);
        detailsList.setAdapter(adapter);
        detailsList.setLayoutManager(new LinearLayoutManager(this));

        payButton.setOnClickListener(payButtonView -> {
            if (invoice == null){
                return;
            }
            // Each opening of the sheet starts at the first, unconfirmed stage.
            payAmountConfirmed=false;
            buildPayAmountSheet().show();
        });

        // Created after the click listener is attached, but only a tap reads it, so the sheet
        // exists before it is needed.
        payAmountSheet=new BottomSheetDialog(this);
        payAmountSheet.setContentView(R.layout.invoice_pay_amount_dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String msg;
        Bundle extras = data != null ? data.getExtras() : null;
        // Only request code 10 is handled; results with other codes pass through without a toast.
        if (requestCode == 10){
            // Result codes returned by the Accept SDK payment screen
            if (resultCode == 1){
                msg="User canceled!!";
            }else if (resultCode == 0){
                msg= "No ACCEPT_RESULT_CODE returned!!";
            }else if (resultCode == 4){
                msg =  extras.getString("data.message");
            }else if (resultCode == 6){
                msg =  extras.getString("data.message");
            }else if (resultCode == 8){
                msg =  "Token == "+ extras.getString("token");
            }else if (resultCode == 5){
                msg =  extras.getString("raw_pay_response");
            }else if (resultCode == 7){
                msg =  extras.getString("raw_pay_response");
            }else if (resultCode== 2){
                msg= "Missing Argument == "+extras.getString("missing_argument_value");
            }else if (resultCode == 3){
                msg= "Reason == "+extras.getString("transaction_error_reason");
            }else {
                return;
            }

            ToastMaker.displayShortToast(this, msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_details);
        setupDrawer(false);
        setupPageHeader(getString(R.string.invoice_details_screen_title), false);
        bindViews();
        loadInvoiceDetails();
        // Created after the details request starts; the launcher is used only once a payment key
        // arrives after the user taps pay.
        paymentLauncher = new PaymentLauncher(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed from bit 28 of the community settings and the invoice's settled state every
        // time the screen resumes.
        payButton.setVisibility(BitFlags.isBit28Set(UserPrefs.getCommSettings()) && (invoice == null || invoice.isSettled != 1) ? View.VISIBLE : View.GONE);
    }

}
