/*
 * Shows the details of one order, fetched by an id from the launching intent, and lets the user
 * send a comment about that order. onCreate inflates the layout and calls initViews, which binds
 * the views, attaches the click listener, stores the "user_order_id" extra in orderId and starts
 * loadOrderDetails. On a successful response, showOrderDetails fills the text views, the item list
 * and the discount row, then rebuilds analyticsParams and logs analytics events. Tapping the
 * contact-us button opens the comment form. The submit button sends the comment for the same
 * orderId through submitContactUsComment.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.OrderSummaryAdapter2;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PriceFormatter;
import com.garnolio.main.model2.ContactRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.OrderResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class OrderHistoryDetailsScreen extends BaseActivity implements View.OnClickListener {
    RecyclerView ordersRecyclerView;
    LinearLayoutManager layoutManager;
    TextView merchantNameView, unitAddressView, preferredDateView, preferredTimeSlotView, mobileView;
    TextView totalPriceView, repeatOrderView, deliveryNotesView,discountView, grandTotalView;
    ProgressBar progressBar;
    Button placeOrderButton, contactUsButton, submitButton;
    LinearLayout contactUsLayout, deliveryNotesLayout, discountLayout;
    EditText commentEditText;
    private OrderSummaryAdapter2 itemsAdapter;
    /**
     * Set once in initViews from the intent extra and reused by submitContactUsComment, so the
     * comment is tied to the order on screen; it is null if the extra was not supplied.
     */
    String orderId;

    /**
     * Filled by showOrderDetails and passed to Analytics.trackEventWithProperties; it is cleared
     * before each fill, so one instance serves every load.
     */
    HashMap<String, Object> analyticsParams = new HashMap<>();

    /**
     * Builds a ContactRequest from the typed comment and orderId and sends it with the stored
     * access token. On a "success" message it closes the form and shows the contact button again;
     * errors go to ApiErrorHandler. onClick only calls this after checking that the comment is not
     * empty.
     */
    private void submitContactUsComment() {
        progressBar.setVisibility(View.VISIBLE);
        // bringToFront draws the spinner above its sibling views in the parent, so the rest of the
        // screen cannot hide it during the request.
        progressBar.bringToFront();
        ContactRequest contactRequest = new ContactRequest();
        contactRequest.setComment(commentEditText.getText().toString());
        contactRequest.setId(orderId);
        // subscribeOn(Schedulers.io()) runs the request off the main thread, and
        // observeOn(mainThread) delivers the callbacks on the UI thread, which they need because
        // they change views.
        ApiClient.getMerchant().sendContactUsComment(UserPrefs.getAccessToken(), contactRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<OrderResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                    }

                    @Override
                    public void onNext(OrderResponse orderResponse) {
                        progressBar.setVisibility(View.GONE);
                        // Only the exact string "success" counts as success; any other message,
                        // including a different letter case, shows the generic error. A null
                        // message would throw NullPointerException here.
                        if (orderResponse.message.equals("success")) {
                            contactUsButton.setVisibility(View.VISIBLE);
                            // Reverses what onClick did for contactUsButton, so the user can open
                            // the form again to send another comment.
                            contactUsLayout.setVisibility(View.GONE);
                            commentEditText.setText("");
                            Toast.makeText(getApplicationContext(), getString(R.string.merchant_order_contact_us_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Fetches the order with the stored access token and hands a "success" response to
     * showOrderDetails. Threading matches submitContactUsComment: the request runs on an IO thread
     * and the callbacks run on the main thread.
     */
    private void loadOrderDetails(String orderId) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        ApiClient.getMerchant().getOrderDetails(UserPrefs.getAccessToken(), orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<OrderResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both outcomes are logged to Firebase under "Merchant" before the UI
                        // changes, so a failure is recorded even if ApiErrorHandler then shows
                        // something to the user.
                        Analytics.logFirebaseEvent(getApplicationContext(), "Merchant", "Merchant View Failed");
                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                    }

                    @Override
                    public void onNext(OrderResponse orderResponse) {
                        Analytics.logFirebaseEvent(getApplicationContext(), "Merchant", "Merchant View Succeeded");
                        progressBar.setVisibility(View.GONE);
                        if (orderResponse.message.equals("success")) {
                            showOrderDetails(orderResponse);
                        } else {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Binds every view used by the other methods and starts the load last, because the callbacks
     * of loadOrderDetails write to these fields.
     */
    private void initViews() {
        setupPageHeader(getString(R.string.user_orders_details), false);

        merchantNameView = findViewById(R.id.merchantName);
        unitAddressView = findViewById(R.id.unitAddress);
        preferredDateView = findViewById(R.id.preferred_date);
        totalPriceView = findViewById(R.id.totalPrice);
        placeOrderButton = findViewById(R.id.placeOrder);
        repeatOrderView = findViewById(R.id.repeatOrder);
        progressBar = findViewById(R.id.progress_bar);
        preferredTimeSlotView = findViewById(R.id.preferred_timeSlot);
        mobileView = findViewById(R.id.mobile);
        deliveryNotesView = findViewById(R.id.deliveryNotes);
        deliveryNotesLayout = findViewById(R.id.deliveryNotesLayout);
        contactUsButton = findViewById(R.id.contactUsButton);
        commentEditText = findViewById(R.id.comment_edittext);
        submitButton = findViewById(R.id.submit_button);
        contactUsLayout = findViewById(R.id.contactUsLinearLayout);
        discountLayout = findViewById(R.id.discountLinearLayout);
        discountView = findViewById(R.id.discount);
        grandTotalView = findViewById(R.id.grandTotal);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        ordersRecyclerView = findViewById(R.id.ordersList);
        ordersRecyclerView.setLayoutManager(layoutManager);

        // The place-order button and the view with id discountView are hidden here and never shown
        // again by this class. The contact form starts collapsed until contactUsButton is tapped.
        placeOrderButton.setVisibility(View.GONE);
        contactUsLayout.setVisibility(View.GONE);
        contactUsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.discountView).setVisibility(View.GONE);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is missing, and that null is then sent to
        // getOrderDetails.
        orderId = intent.getStringExtra("user_order_id");
        loadOrderDetails(orderId);
    }

    /**
     * Dereferences userOrderDetails, orderUserData, deliveryNotes, orderType and discount without
     * null checks, so a null in any of them throws NullPointerException on the main thread.
     */
    private void showOrderDetails(OrderResponse orderResponse) {
        merchantNameView.setText(orderResponse.userOrderDetails.merchantName);
        unitAddressView.setText(orderResponse.userOrderDetails.orderUserData.unitName);
        preferredDateView.setText(getString(R.string.merchant_order_summary_preferredDate_value,
                DateHelper.formatDisplayDate(orderResponse.userOrderDetails.orderDate)));
        preferredTimeSlotView.setText(getString(R.string.merchant_order_summary_preferredTimeSlot_value, orderResponse.userOrderDetails.orderTime));
        mobileView.setText(orderResponse.userOrderDetails.orderUserData.mobile);
        // Empty notes hide the whole notes row instead of showing a blank label.
        if (orderResponse.userOrderDetails.deliveryNotes.isEmpty()) {
            deliveryNotesLayout.setVisibility(View.GONE);
        } else {
            deliveryNotesLayout.setVisibility(View.VISIBLE);
            deliveryNotesView.setText(orderResponse.userOrderDetails.deliveryNotes);
        }


        totalPriceView.setText(getString(R.string.merchant_order_price, orderResponse.userOrderDetails.orderTotalPrice));
        // Only orderType "repeat" fills the repeat text; any other value hides that view.
        if (orderResponse.userOrderDetails.orderType.equals("repeat")) {
            repeatOrderView.setText(getString(R.string.merchant_order_summary_repeated_order_repeated,
                    orderResponse.userOrderDetails.orderRepeatedDay));
        } else {
            repeatOrderView.setVisibility(View.GONE);
        }

        // A new adapter is created on each call, so a later load replaces the list instead of
        // appending to it.
        itemsAdapter = new OrderSummaryAdapter2(getApplicationContext(), orderResponse.userOrderDetails.userOrderItemDetails);
        ordersRecyclerView.setAdapter(itemsAdapter);

        // This compares the exact string "0". So "0" hides the row, while "0.00" shows it, and
        // "12.5" shows PriceFormatter.formatPrice(12.5). A non-numeric value makes parseDouble throw
        // NumberFormatException.
        if (!orderResponse.userOrderDetails.discount.equals("0")){
            discountLayout.setVisibility(View.VISIBLE);
            discountView.setText(getString(R.string.merchant_order_summary_discountValue, PriceFormatter.formatPrice(Double.parseDouble(orderResponse.userOrderDetails.discount))));
        // The grand total is written only inside the discount branch; when discount is "0",
        // grandTotalView keeps the text it had before.
        grandTotalView.setText(getString(R.string.merchant_order_price, orderResponse.userOrderDetails.grandTotal));}

        if (analyticsParams.size() > 0) analyticsParams.clear();
        analyticsParams.put("Shop Name", orderResponse.userOrderDetails.merchantName);
        // Stores the item list's toString() output, so this value depends on how that list type
        // formats itself.
        analyticsParams.put("Cart List", orderResponse.userOrderDetails.userOrderItemDetails.toString());
        analyticsParams.put("Unit Number", orderResponse.userOrderDetails.orderUserData.unitName);
        analyticsParams.put("Preferred Delivery Date", orderResponse.userOrderDetails.orderDate);
        analyticsParams.put("Preferred Delivery Time", orderResponse.userOrderDetails.orderTime);
        analyticsParams.put("Notes written for service request", orderResponse.userOrderDetails.deliveryNotes);
        analyticsParams.put("Mobile Number", orderResponse.userOrderDetails.orderUserData.mobile);
        // Formatted from orderRepeatedDay for every order, even when the on-screen repeat text was
        // hidden because orderType was not "repeat".
        analyticsParams.put("Repeat Order", getString(R.string.merchant_order_summary_repeated_order_repeated,
                orderResponse.userOrderDetails.orderRepeatedDay));

        // The same screen-open event is sent three ways: with properties, as a plain event and to
        // Firebase.
        Analytics.trackEventWithProperties("SHOP", "Open My order Details", analyticsParams,
                null, null, null);
        Analytics.trackEvent("SHOP", "Open My order Details");
        Analytics.logFirebaseEvent(getApplicationContext(), "SHOP", "Open My order Details");
    }

    /**
     * One listener serves both buttons registered in initViews; any other view id falls through
     * and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactUsButton:
                contactUsButton.setVisibility(View.GONE);
                contactUsLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.submit_button:
                // The length is not trimmed, so a comment of two spaces (length 2) passes this
                // check and is sent.
                if (commentEditText.getText().toString().length() < 1) {
                    Toast.makeText(getApplicationContext(), getString(R.string.merchant_order_contact_us_comment), Toast.LENGTH_SHORT).show();
                } else {
                    submitContactUsComment();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, because findViewById only searches the
        // inflated layout.
        setContentView(R.layout.activity_merchant_order_confirmation_screen);
        initViews();
    }
}
