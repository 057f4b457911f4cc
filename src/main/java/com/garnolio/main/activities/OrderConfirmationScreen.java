/*
 * Shows a checkout summary built from the cart JSON that CartHelper supplies, lets the user apply
 * a voucher, and then submits the order. onCreate sets the layout and calls initViews, which
 * parses the cart into orderDetails, fills the views, seeds originalTotal and grandTotal, and
 * wires the two buttons. The apply button calls applyVoucher, which asks the server about the code
 * and, if the order meets the minimum, updates discountAmount, grandTotal and appliedVoucherCode;
 * resetVoucher undoes this. The place button calls submitOrder, which logs analytics, builds an
 * OrderRequest from orderDetails plus the voucher state, and sends it; on success the global cart
 * is cleared and a dialog appears whose dismissal reaches onDismiss.
 */
package com.garnolio.main.activities;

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

import com.google.gson.Gson;
import com.garnolio.main.R;
import com.garnolio.main.adapters.OrderSummaryAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.CartHelper;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PriceFormatter;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.VoucherResponse;
import com.garnolio.main.model2.AdItem;
import com.garnolio.main.model2.OrderRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.network.ErrorResponse;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.state.AppState;
import com.garnolio.main.ui.dialog.DialogHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;


import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * Implements DialogHelper.DismissListener so the order-success dialog can call back onDismiss on
 * this screen, which then opens the main screen.
 */
public class OrderConfirmationScreen extends BaseActivity implements DialogHelper.DismissListener {
    LinearLayoutManager layoutManager;
    private OrderSummaryAdapter ordersAdapter;
    /**
     * Cart total before any voucher. applyVoucher always subtracts from this value rather than
     * from grandTotal, so each computed discount starts from the undiscounted price, and
     * resetVoucher copies it back into grandTotal.
     */
    String originalTotal;

    /**
     * Set to this activity in onCreate and handed to the DialogHelper that shows the success
     * dialog.
     */
    DialogHelper.DismissListener dialogListener;

    TextView repeatOrderView2;
    LinearLayout repeatOrderView;
    LinearLayout deliveryNotesLayout;
    EditText voucherCodeInput;
    Button applyCodeButton;
    LinearLayout discountLayout;
    TextView discountView;
    TextView discountAddedView;
    TextView merchantName, unitAddressView, preferredDateView, preferredTimeSlotView;
    TextView mobileView, deliveryNotesView, totalPriceView, grandTotalView;
    RecyclerView ordersList;
    ProgressBar progressBar;
    LinearLayout contactUsLayout;
    Button placeOrderButton;
    Button contactUsButton;
    /**
     * Formatted discount string, "0.00" whenever no voucher is applied; it is sent as the order's
     * discount field.
     */
    String discountAmount = "0.00";
    /**
     * Total after discount. It equals originalTotal until a voucher is accepted and is sent as
     * grand_total.
     */
    String grandTotal;
    /**
     * Null when no voucher is applied. It is set only after the server accepts the code and the
     * order meets its minimum, and submitOrder's error path checks it to decide whether to reset
     * the voucher.
     */
    String appliedVoucherCode;
    /**
     * Analytics properties for the purchase event. It is cleared at the start of each submit so it
     * holds only the current attempt's keys; the three maps below are written with fixed keys, so
     * each holds one entry.
     */
    HashMap<String, Object> orderParams = new HashMap<>();
    HashMap<String, String> firstOrderDates = new HashMap<>();
    HashMap<String, String> lastOrderDates = new HashMap<>();
    HashMap<String, Integer> lifetimeOrderCounts = new HashMap<>();
    /**
     * Cart contents parsed in initViews; the getString and getBoolean calls on it throw
     * JSONException when a key is absent.
     */
    JSONObject orderDetails;
    private TextView vipPriceView;
    private TextView vipDescriptionView;
    private LinearLayout vipDeliveryLayout;


    /**
     * Logs the purchase analytics first and only then sends the request, so a submit that later
     * fails has still been tracked as a purchase. A JSONException from any missing cart key
     * escapes before the request is sent, and the click handler catches it and re-enables the
     * button.
     */
    private void submitOrder() throws JSONException {
        progressBar.bringToFront();
        progressBar.setVisibility(View.VISIBLE);

        //tracking For Order Placed
        if (orderParams.size() > 0) {
            orderParams.clear();
        }
        firstOrderDates.put("First Shop Order", String.valueOf(new Date()));
        lastOrderDates.put("Last Shop Ordered", String.valueOf(new Date()));
        lifetimeOrderCounts.put("Total Lifetime Orders", 1);

        orderParams.put("Shop Name", orderDetails.getString("merchant_name"));
        orderParams.put("Cart List", orderDetails.getString("items"));
        orderParams.put("Unit Number", orderDetails.getString("unitName"));
        orderParams.put("Preferred Delivery Date", orderDetails.getString("orderDate"));
        orderParams.put("Preferred Delivery Time", orderDetails.getString("orderTime"));
        orderParams.put("Notes written for service request", orderDetails.getString("delivery_notes"));
        orderParams.put("Mobile Number", orderDetails.getString("mobile"));
        // Formats repeated_day into the repeat-order text even for one-time orders, so the cart
        // must carry that key or the submit stops here.
        orderParams.put("Repeat Order", getString(R.string.merchant_order_summary_repeated_order_repeated, orderDetails.getString("repeated_day")));

        Analytics.trackEventWithProperties("SHOP", "Purchase", orderParams, lifetimeOrderCounts, firstOrderDates, lastOrderDates);
        Analytics.trackPlaceholder("SHOP", "Purchase");
        Analytics.logUnusedEvent("fb_mobile_purchase", "", "", "product", getString(R.string.currency));
        Analytics.logFirebaseEvent(getApplicationContext(), "SHOP", "Purchase");

        OrderRequest orderRequest = new OrderRequest();


        orderRequest.setType(orderDetails.getString("orderType"));
        orderRequest.setDelivery_notes(orderDetails.getString("delivery_notes"));
        orderRequest.setItems(orderDetails.getString("items"));
        orderRequest.setMerchant_id(orderDetails.getString("merchant_id"));
        orderRequest.setMobile(orderDetails.getString("mobile"));
        orderRequest.setOrder_date(orderDetails.getString("orderDate"));
        orderRequest.setTime_range(orderDetails.getString("orderTime"));
        orderRequest.setTotal(orderDetails.getString("orderTotalPrice"));
        orderRequest.setUnit_id(orderDetails.getString("unitId"));
        orderRequest.setUnit_name(orderDetails.getString("unitName"));
        orderRequest.setAlternative_mobile_number(orderDetails.getString("alternative_mobile"));
        orderRequest.setAlternative_user_name(orderDetails.getString("alternative_name"));
        // payment_method is read as an int, unlike the other cart fields, which are passed through
        // as strings.
        orderRequest.setPaymentMethod(orderDetails.getInt("payment_method"));
        orderRequest.setLatitude(orderDetails.getString("latitude"));
        orderRequest.setLongitude(orderDetails.getString("longitude"));
        // The voucher fields come from the current screen state: with no voucher this sends
        // "0.00", the undiscounted total and a null code.
        orderRequest.setDiscount(discountAmount);
        orderRequest.setGrand_total(grandTotal);
        orderRequest.setVoucher_code(appliedVoucherCode);

        // The VIP option, description and price are attached only when the cart flag is true;
        // otherwise these request fields are left unset.
        if (orderDetails.getBoolean("vip_delivery")) {
            orderRequest.setDelivery_option(orderDetails.getBoolean("vip_delivery"));
            orderRequest.setOption_description(orderDetails.getString("vip_description"));
            orderRequest.setOption_price(orderDetails.getString("vip_price"));
        }

        if (orderDetails.getString("repeated_day") != null) {
            orderRequest.setRepeated_day(orderDetails.getString("repeated_day"));

        }

        // The request runs on the io scheduler, and results are delivered on the main thread
        // because every callback below touches views.
        ApiClient.getMerchant().sendOrder(UserPrefs.getAccessToken(), orderRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the spinner and re-enables the place button so the user can retry
                        // after a failed submit.
                        progressBar.setVisibility(View.GONE);
                        placeOrderButton.setEnabled(true);
                        // A failed submit discards any applied voucher. resetVoucher restores
                        // grandTotal to originalTotal, so the user must apply the code again
                        // before retrying.
                        if(appliedVoucherCode != null && !appliedVoucherCode.isEmpty()) {
                            if(discountAddedView.getVisibility() == View.VISIBLE) {
                                discountAddedView.setVisibility(View.GONE);
                            }
                            resetVoucher();
                        }
                        Analytics.logFirebaseEvent(getApplicationContext(), "Merchant", "Merchant Order Failed");
                        // The handler returns a status code. Only 404 gets extra handling here:
                        // the error body is parsed as an ErrorResponse, and its message is shown
                        // if it is longer than one character. A parse failure or a missing body
                        // falls back to the generic voucher error text.
                        int errorCodes = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                        if (errorCodes == 404) {
                            ResponseBody errorBody = ((HttpException) e).response().errorBody();
                            ErrorResponse error;

                            if(errorBody != null) {
                                try {
                                    error = new Gson().fromJson(errorBody.charStream(), ErrorResponse.class);
                                    if (error.message().length() > 1) {
                                        DialogHelper.showWarningDialog(OrderConfirmationScreen.this, getString(R.string.merchant_order_summary_discountCodeErrorDialog), error.message(), getString(R.string.shop_voucherErrorDialogCloseButton), null);
                                    }
                                } catch (Exception ignored) {
                                    DialogHelper.showWarningDialog(OrderConfirmationScreen.this, getString(R.string.merchant_order_summary_discountCodeErrorDialog), getString(R.string.shop_voucherErrorMessage), getString(R.string.shop_voucherErrorDialogCloseButton), null);
                                }
                            } else {
                                DialogHelper.showWarningDialog(OrderConfirmationScreen.this, getString(R.string.merchant_order_summary_discountCodeErrorDialog), getString(R.string.shop_voucherErrorMessage), getString(R.string.shop_voucherErrorDialogCloseButton), null);
                            }
                        }
                    }

                    @Override
                    public void onNext(ApiResponse post) {
                        progressBar.setVisibility(View.GONE);
                        Analytics.logFirebaseEvent(getApplicationContext(), "Merchant", "Merchant Order Success");
                        // The call counts as successful only when the message is exactly
                        // "success". Any other message re-enables the button and shows a generic
                        // toast.
                        if (post.message.equals("success")) {
                            //clear local cart
                            AppState.itemList.clear();
                            AppState.emitItems();
                            List<AdItem> adsItems = AdItem.fromPostDTO(post.adsItems);
                            // The dialog is given dialogListener, so dismissing it runs onDismiss
                            // and leaves this screen.
                            DialogHelper dialog = new DialogHelper(dialogListener);
                            dialog.showOrderSubmitDialog(OrderConfirmationScreen.this, adsItems, getString(R.string.merchant_order_success_title),
                                    getString(R.string.merchant_order_success_message), "shop", true);
                        } else {
                            placeOrderButton.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }



    /**
     * Restores the voucher input and apply button to their editable state and resets both totals
     * to the undiscounted values. Callers hide discountAddedView themselves when they need to.
     */
    private void resetVoucher() {
        applyCodeButton.setEnabled(true);
        applyCodeButton.setText(getString(R.string.shop_applyDiscountButtonText));
        voucherCodeInput.setEnabled(true);
        voucherCodeInput.getText().clear();
        grandTotal = originalTotal;
        grandTotalView.setText(getString(R.string.merchant_order_price, grandTotal));
        discountAmount = "0.00";
        discountView.setText(getString(R.string.merchant_order_price, discountAmount));
        appliedVoucherCode = null;
    }

    /**
     * The caller passes a trimmed, upper-cased code. The server response decides whether the code
     * is valid, and the order-total check below decides whether it applies to this cart.
     */
    private void applyVoucher(String voucherCode, String unitId, String merchantId) {
        ApiClient.getMerchant().checkVoucherCode(UserPrefs.getAccessToken(), unitId, voucherCode, merchantId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<VoucherResponse>() {
                    @Override
                    public void onNext(VoucherResponse voucherResponse) {
                        progressBar.setVisibility(View.GONE);
                        Analytics.logFirebaseEvent(getApplicationContext(), "Merchant", "Merchant Voucher Success");
                        if (voucherResponse.status.equals("success")) {
                            try {
                                if (orderDetails.getString("orderTotalPrice") != null) {
                                    // The cart total is truncated to an int before being compared
                                    // with the voucher minimum. For example, "49.99" becomes 49,
                                    // so a minimum of 50 is not met and the minimum-order dialog
                                    // is shown.
                                    int orderTotal = (int) Double.parseDouble(orderDetails.getString("orderTotalPrice"));
                                    if (orderTotal >= voucherResponse.shopVoucherData.minimumDiscountOrder) {
                                        // Locks the input and button so a second code cannot be
                                        // applied while this one is active; only resetVoucher
                                        // unlocks them.
                                        applyCodeButton.setEnabled(false);
                                        voucherCodeInput.setEnabled(false);
                                        appliedVoucherCode = voucherCode;
                                        discountAddedView.setVisibility(View.VISIBLE);
                                        discountLayout.setVisibility(View.VISIBLE);
                                        applyCodeButton.setText(getString(R.string.shop_appliedDiscountButtonText));
                                        // The server discount is formatted by PriceFormatter and
                                        // stored as a string. The next steps parse that string
                                        // back to compute the total: for example, originalTotal
                                        // "120.50" with a discount of 20 gives 120.50 - 20 = 100.5
                                        // before formatting.
                                        discountAmount = PriceFormatter.formatPrice(Double.parseDouble(String.valueOf(voucherResponse.shopVoucherData.discount)));
                                        discountView.setText(getString(R.string.merchant_order_summary_discountValue, discountAmount));
                                        grandTotal = PriceFormatter.formatPrice(Double.parseDouble(originalTotal) - Double.parseDouble(discountAmount));
                                        grandTotalView.setText(getString(R.string.merchant_order_price, grandTotal));
                                        // Each return here skips the generic invalid-code dialog
                                        // at the end of onNext.
                                        return;
                                    } else {
                                        DialogHelper.showWarningDialog(OrderConfirmationScreen.this, getString(R.string.merchant_order_summary_discountCodeErrorDialog), getString(R.string.merchant_order_summary_discountCodeMinErrorDialog, PriceFormatter.formatPrice(Double.valueOf(Double.parseDouble(String.valueOf(voucherResponse.shopVoucherData.minimumDiscountOrder))))), getString(R.string.shop_voucherErrorDialogCloseButton), null);
                                        return;
                                    }
                                }
                                return;
                            } catch (JSONException e) {
                                // A JSON error while reading the cart total falls through to the
                                // generic voucher error dialog below.
                                e.printStackTrace();
                            }
                        }
                        // Reached when the status is not "success" or the cart total could not be
                        // read.
                        DialogHelper.showWarningDialog(OrderConfirmationScreen.this, getString(R.string.merchant_order_summary_discountCodeErrorDialog), getString(R.string.shop_voucherErrorMessage), getString(R.string.shop_voucherErrorDialogCloseButton), null);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed voucher check clears the typed code and uses the same 404
                        // handling as submitOrder, showing the server's message when one can be
                        // parsed.
                        progressBar.setVisibility(View.GONE);
                        placeOrderButton.setEnabled(true);
                        voucherCodeInput.getText().clear();
                        Analytics.logFirebaseEvent(getApplicationContext(), "Merchant", "Merchant Voucher Error");
                        int errorCodes = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                        if (errorCodes == 404) {
                            ResponseBody errorBody = ((HttpException) e).response().errorBody();
                            ErrorResponse error;
                            if(errorBody != null) {
                                try {
                                    error = new Gson().fromJson(errorBody.charStream(), ErrorResponse.class);
                                    if (error.message().length() > 1) {
                                        DialogHelper.showWarningDialog(OrderConfirmationScreen.this, getString(R.string.merchant_order_summary_discountCodeErrorDialog), error.message(), getString(R.string.shop_voucherErrorDialogCloseButton), null);
                                    }
                                } catch (Exception ignored) {
                                    DialogHelper.showWarningDialog(OrderConfirmationScreen.this, getString(R.string.merchant_order_summary_discountCodeErrorDialog), getString(R.string.shop_voucherErrorMessage), getString(R.string.shop_voucherErrorDialogCloseButton), null);
                                }
                            } else {
                                DialogHelper.showWarningDialog(OrderConfirmationScreen.this, getString(R.string.merchant_order_summary_discountCodeErrorDialog), getString(R.string.shop_voucherErrorMessage), getString(R.string.shop_voucherErrorDialogCloseButton), null);
                            }

                        }
                    }
                });
    }

    /**
     * Must run after setContentView, since every view is looked up here, and before either button
     * can be pressed, because it is where orderDetails is loaded.
     */
    private void initViews() {
        // init toolbar
        String title = getString(R.string.merchant_order_summary_title);
        setupPageHeader(title,false);

        // init views
        merchantName = findViewById(R.id.merchantName);
        unitAddressView = findViewById(R.id.unitAddress);
        preferredDateView = findViewById(R.id.preferred_date);
        preferredTimeSlotView = findViewById(R.id.preferred_timeSlot);
        mobileView = findViewById(R.id.mobile);
        deliveryNotesView = findViewById(R.id.deliveryNotes);
        totalPriceView = findViewById(R.id.totalPrice);
        placeOrderButton = findViewById(R.id.placeOrder);
        repeatOrderView2 = findViewById(R.id.repeatOrder);
        progressBar = findViewById(R.id.progress_bar);
        repeatOrderView = findViewById(R.id.repeatOrderView);
        deliveryNotesLayout = findViewById(R.id.deliveryNotesLayout);
        contactUsButton = findViewById(R.id.contactUsButton);
        contactUsLayout = findViewById(R.id.contactUsLinearLayout);
        voucherCodeInput = findViewById(R.id.voucherCode);
        applyCodeButton = findViewById(R.id.applyCode);
        discountAddedView = findViewById(R.id.discountAddedView);
        discountLayout = findViewById(R.id.discountLinearLayout);
        discountView = findViewById(R.id.discount);
        grandTotalView = findViewById(R.id.grandTotal);

        // The contact section is hidden on this screen.
        contactUsButton.setVisibility(View.GONE);
        contactUsLayout.setVisibility(View.GONE);

        // setup layout manager & recycler view
        layoutManager = new LinearLayoutManager(getApplicationContext());
        ordersList = findViewById(R.id.ordersList);
        ordersList.setLayoutManager(layoutManager);
        try {
            // Any missing cart key throws and skips the rest of this block. In that case the later
            // views stay unfilled and originalTotal and grandTotal are never set.
            orderDetails = CartHelper.getCartJsonObject();
            merchantName.setText(orderDetails.getString("merchant_name"));
            unitAddressView.setText(getString(R.string.shop_order_confirmation_address, orderDetails.getString("unitName")));
            preferredDateView.setText(getString(R.string.merchant_order_summary_preferredDate_value, DateHelper.formatWeekdayDayMonth(orderDetails.getString("orderDate"))));
            preferredTimeSlotView.setText(getString(R.string.merchant_order_summary_preferredTimeSlot_value, orderDetails.getString("orderTime")));
            mobileView.setText(orderDetails.getString("mobile"));
            // An empty notes string hides the whole notes row rather than showing a blank value.
            if (orderDetails.getString("delivery_notes").isEmpty()) {
                deliveryNotesLayout.setVisibility(View.GONE);
            } else {
                deliveryNotesLayout.setVisibility(View.VISIBLE);
                deliveryNotesView.setText(orderDetails.getString("delivery_notes"));
            }
            totalPriceView.setText(getString(R.string.merchant_order_price, orderDetails.getString("orderTotalPrice")));
            // Both totals start at the cart price; they only diverge once a voucher is accepted.
            originalTotal = orderDetails.getString("orderTotalPrice");
            grandTotal = orderDetails.getString("orderTotalPrice");

            // Only the "repeat" order type shows the repeat-day text; every other type hides the
            // entire repeat row.
            if (orderDetails.getString("orderType").equals("repeat")) {
                repeatOrderView2.setText(getString(R.string.merchant_order_summary_repeated_order_repeated, orderDetails.getString("repeated_day")));
            } else {
                repeatOrderView.setVisibility(View.GONE);
            }
            // The cart stores items as a JSON array string, which is parsed here into the
            // adapter's data.
            ordersAdapter = new OrderSummaryAdapter(getApplicationContext(), new JSONArray(orderDetails.getString("items")));
            ordersList.setAdapter(ordersAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        placeOrderButton.setOnClickListener(v -> {
            // Disabling the button before submitting prevents a double tap from sending two
            // orders. Any failed submit enables it again.
            placeOrderButton.setEnabled(false);
            // Every JSONException from submitOrder is thrown before the network call, so restoring
            // the spinner and button here lets the user try again.
            try {
                submitOrder();
            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                placeOrderButton.setEnabled(true);
            }
        });

        applyCodeButton.setOnClickListener(v -> {
            // The emptiness check uses the untrimmed text; trimming and upper-casing happen only
            // when the code is passed to applyVoucher.
            if(!Objects.requireNonNull(voucherCodeInput.getText()).toString().isEmpty()) {
                try {
                    applyVoucher(voucherCodeInput.getText().toString().trim().toUpperCase(), orderDetails.getString("unitId"), orderDetails.getString("merchant_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.shop_voucherEmptyCodeError), Toast.LENGTH_LONG).show();
            }
        });

        vipDeliveryLayout = findViewById(R.id.vipDeliverLayout);
        vipDescriptionView = findViewById(R.id.vipDescription);
        vipPriceView = findViewById(R.id.vipPrice);

        try {
            // The VIP section is shown only when the cart flag is true, though its description and
            // price text are filled in either way.
            vipDeliveryLayout.setVisibility(orderDetails.getBoolean("vip_delivery") ? View.VISIBLE : View.GONE);
            vipDescriptionView.setText(orderDetails.getString("vip_description"));
            vipPriceView.setText(orderDetails.getString("vip_price"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the order-success dialog closes, and returns the user to the main screen using
     * the application context.
     */
    @Override
    public void onDismiss() {
        UiHelper.openMain(getApplicationContext());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_order_confirmation_screen);
        // dialogListener is set before initViews so it is ready before any order can be submitted.
        dialogListener = this;
        initViews();
    }
}
