/*
 * Shows the current shop cart for one merchant and moves the user on to delivery details.
 * setupCart reads merchant data from the launching intent and shows the order list. It keeps the
 * total price text in step with the shared AppState item list through itemListSubject, subscribed
 * from onCreate to onDestroy. A second subscription to AppState text, opened in onResume and
 * disposed in onStop, also overwrites the total. The proceed button checks the parsed total
 * against the merchant's minimum order, then either forwards the merchant extras to
 * OrderDetailsScreen or shows a minimum-order dialog.
 */
package com.garnolio.main.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.MerchantOrderAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.CartHelper;
import com.garnolio.main.helpers.PriceFormatter;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.state.AppState;

import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class CartScreen extends BaseActivity {
    LinearLayoutManager layoutManager;
    private MerchantOrderAdapter cartAdapter;
    /**
     * The formatted total as shown on screen. Both subscriptions overwrite it, and the proceed
     * button parses it back into a number, so its format must stay parseable by the default-locale
     * NumberFormat.
     */
    private String totalPrice;
    private String merchantId;
    private String merchantName;
    private String vipPrice;
    private String vipDescription;
    private boolean creditCardDelivery;
    private boolean merchantVipDelivery;
    private RecyclerView ordersRecyclerView;
    private TextView totalPriceView;
    private Button proceedButton;
    Disposable cartSubscription;
    private Disposable itemListSubscription;
    HashMap<String, Object> analyticsParams = new HashMap<>();


    @SuppressLint("CheckResult")
    private void setupCart() {
        Intent intent = getIntent();

        this.setupPageHeader(
                getString(
                        R.string.merchant_screen_title,
                        intent.getStringExtra("merchant_name")),
                false);

        // A missing extra gives a minimum of 0, which any successfully parsed total meets.
        final int minOrder = intent.getIntExtra("min_order", 0);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        ordersRecyclerView = findViewById(R.id.ordersList);
        ordersRecyclerView.setLayoutManager(layoutManager);

        merchantId = intent.getStringExtra("merchant_id");
        merchantName = intent.getStringExtra("merchant_name");
        creditCardDelivery = intent.getBooleanExtra("credit_card_delivery", false);
        merchantVipDelivery = intent.getBooleanExtra("merchant_vip_delivery", false);
        vipDescription = intent.getStringExtra("merchant_vip_description");
        vipPrice = intent.getStringExtra("merchant_vip_price");

        cartAdapter =
                new MerchantOrderAdapter(getApplicationContext());
        ordersRecyclerView.setAdapter(cartAdapter);

        totalPriceView = findViewById(R.id.totalPrice);
        // The total is first computed directly from AppState.itemList, so the view shows a price
        // before any subject emission arrives.
        totalPrice =
                String.valueOf(
                        PriceFormatter.formatPrice(CartHelper.sumTotalPrice(AppState.itemList)));
        totalPriceView.setText(getString(R.string.merchant_order_price, totalPrice));

        AppState.emitItems();
        // Each emitted item list is summed and formatted again; this subscription is disposed only
        // in onDestroy.
        itemListSubscription =
                AppState.itemListSubject.subscribe(
                        s -> {
                            totalPrice = String.valueOf(PriceFormatter.formatPrice(CartHelper.sumTotalPrice(s)));
                            totalPriceView.setText(getString(R.string.merchant_order_price, totalPrice));
                        });

        proceedButton = findViewById(R.id.proceedToDelivery);
        proceedButton.setOnClickListener(
                v -> {
                    boolean meetsMinOrder;
                    try {
                        // Parsing uses the default locale, so with comma grouping "1,250.50"
                        // parses as 1250.5. With minOrder 100, a total of "95.50" gives 95.5,
                        // which is below 100, so the dialog is shown.
                        NumberFormat format = DecimalFormat.getNumberInstance();
                        Number total = format.parse(totalPrice);
                        meetsMinOrder = total.doubleValue() >= minOrder;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        meetsMinOrder = true;
                    }
                    if (cartAdapter.hasOrders() && meetsMinOrder) {
                        proceedButton.setEnabled(true);

                        // The map is a field reused on every tap, so it is emptied before the
                        // current shop name and cart list are put in.
                        if (analyticsParams.size() > 0) analyticsParams.clear();

                        analyticsParams.put("Shop Name", merchantName);
                        analyticsParams.put("Cart List", AppState.itemList);

                        Analytics.trackEventWithProperties("SHOP", "Proceed To Shop Delivery Details", analyticsParams, null, null, null);
                        Analytics.trackPlaceholder("SHOP", "Proceed To Shop Delivery Details");
                        Analytics.logFirebaseEvent(getApplicationContext(), "SHOP", "Proceed To Shop Delivery Details");

                        Intent orderDetails = new Intent(getApplicationContext(), OrderDetailsScreen.class);

                        // Time slots and schedule items are passed through unchanged from the
                        // intent that opened this screen, along with the merchant fields read in
                        // setupCart.
                        ArrayList<String> orderTimes = intent.getStringArrayListExtra("merchant_orders_time_slot");
                        ArrayList schedules = intent.getParcelableArrayListExtra("merchant_schedule_items");

                        orderDetails.putStringArrayListExtra("merchant_orders_time_slot", orderTimes);
                        orderDetails.putParcelableArrayListExtra("merchant_schedule_items", schedules);
                        orderDetails.putExtra("merchant_id", merchantId);
                        orderDetails.putExtra("merchant_name", merchantName);
                        orderDetails.putExtra("merchant_orders_total_price", totalPrice);
                        orderDetails.putExtra("credit_card_delivery", creditCardDelivery);
                        orderDetails.putExtra("merchant_vip_delivery", merchantVipDelivery);
                        orderDetails.putExtra("merchant_vip_description", vipDescription);
                        orderDetails.putExtra("merchant_vip_price", vipPrice);

                        startActivity(orderDetails);
                    } else {
                        // The dialog is shown both for a total below the minimum and for an empty
                        // cart; its message is filled with the merchant name and the minimum.
                        DialogHelper.showInfoDialog(
                                this,
                                getString(R.string.shop_min_order_dialog_title),
                                getString(
                                        R.string.shop_min_order_dialog_message,
                                        merchantName,
                                        String.valueOf(minOrder)),
                                true);
                    }
                });
    }

    private void observeCartTotal() {
        // onResume runs this every time the screen comes back, so the previous subscription is
        // disposed first to keep subscriptions from piling up.
        if (cartSubscription != null) cartSubscription.dispose();
        cartSubscription =
                AppState.subscribeText(
                        s -> {
                            // Empty strings are skipped. Any other value is parsed as a double,
                            // formatted and shown; for example "42" is shown as the formatted
                            // price of 42.0.
                            if (!s.isEmpty()) {
                                totalPrice =
                                        String.valueOf(
                                                PriceFormatter.formatPrice(Double.parseDouble(s)));
                                totalPriceView.setText(
                                        getString(
                                                R.string.merchant_order_price,
                                                String.valueOf(
                                                        PriceFormatter.formatPrice(
                                                                Double.parseDouble(s)))));
                            }
                        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_orders_screen);
        setupCart();
    }

    @Override
    public void onResume() {
        super.onResume();
        observeCartTotal();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the text subscription while the screen is not visible; onResume opens a new one.
        if (cartSubscription != null) {
            cartSubscription.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // itemListSubscription is disposed only here, so it lasts for the activity's whole life.
        if (itemListSubscription != null) {
            itemListSubscription.dispose();
        }
    }
}
