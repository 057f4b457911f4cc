/*
 * Lists the orders for the current user and merchant. onCreate binds views through initViews, then
 * loadUserOrders fetches the orders using the access token and merchant id from UserPrefs. When
 * the status is "success", showOrders converts the response items to UserOrder objects and puts
 * them in a new OrderHistoryAdapter. The screen-open analytics events in onCreate are logged
 * whatever the outcome of the request.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.OrderHistoryAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.model2.UserOrder;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.OrderSummary;
import com.garnolio.main.model.OrdersResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class OrdersHistoryScreen extends BaseActivity {


    RecyclerView ordersRecyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Starts as an empty list and is replaced by the response list in showOrders.
     */
    ArrayList<OrderSummary> userOrderItems = new ArrayList<>();
    ProgressBar progressBar;
    OrderHistoryAdapter ordersAdapter;
    List<UserOrder> orders;

    /**
     * The request runs on an IO thread and the callbacks run on the main thread, where they change
     * progressBar and the list. The progress bar is hidden in both onError and onNext.
     */
    private void loadUserOrders(){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        ApiClient.getMerchant().getUserOrders(UserPrefs.getAccessToken(),  UserPrefs.getMerchantId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<OrdersResponse>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        Analytics.logFirebaseEvent(getApplicationContext(), "Merchant", "Merchant View Failed");
                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                    }

                    @Override
                    public void onNext(OrdersResponse orderResponse) {
                        Analytics.logFirebaseEvent(getApplicationContext(), "Merchant", "Merchant View Succeeded");
                        progressBar.setVisibility(View.GONE);
                        // This response is checked through its status field, not the message field
                        // used by the order details screen; any value other than "success" shows
                        // the generic error.
                        if (orderResponse.status.equals("success")) {
                            showOrders(orderResponse);
                        } else {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    private void initViews() {
        setupPageHeader(getString(R.string.user_orders_screen_title), false);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        // The header back button closes the screen.
        back.setOnClickListener(v->{
            finish();
        });
        layoutManager = new LinearLayoutManager(getApplicationContext());
        ordersRecyclerView = findViewById(R.id.ordersList);
        ordersRecyclerView.setLayoutManager(layoutManager);
        progressBar = findViewById(R.id.progress_bar);
    }

    private void showOrders(OrdersResponse orderResponse) {
        // The assignment inside the call stores the raw response list in userOrderItems and passes
        // that same list to the converter.
        orders = UserOrder.fromUserOrdersDTO(userOrderItems = orderResponse.userOrderItems);
        // A new adapter is built on each successful load, so orders are not added twice if the
        // screen reloads.
        ordersAdapter = new OrderHistoryAdapter(getApplicationContext());
        ordersAdapter.addOrders(orders);
        ordersAdapter.notifyDataSetChanged();
        ordersRecyclerView.setAdapter(ordersAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_merchant_orders_screen);
        initViews();
        // Must follow initViews, because loadUserOrders uses progressBar straight away and its
        // callbacks use ordersRecyclerView.
        loadUserOrders();
        Analytics.trackCategoryEvent("SHOP", "Open My Orders");
        Analytics.trackEvent("SHOP", "Open My Orders");
        Analytics.logFirebaseEvent(getApplicationContext(), "SHOP", "Open My Orders");
    }
}
