/*
 * Shows the user's shop order history in a RecyclerView. onCreateView binds the views and calls
 * loadOrders at once. loadOrders fetches the orders on an IO thread, logs success or failure to
 * analytics on the main thread and passes a "success" response to showOrders. showOrders converts
 * the order summaries into UserOrder rows, builds a new OrderHistoryAdapter and shows the empty
 * text when there are no orders. The fragment also logs an open event each time it becomes the
 * visible page.
 */
package com.garnolio.main.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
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

public class ShopHistoryFragment extends FabMenuFragment {
    RecyclerView ordersList;
    LinearLayoutManager layoutManager;

    OrderHistoryAdapter adapter2;

    ProgressBar progressBar;
    TextView emptyView;

    /**
     * Raw order summaries from the last successful response; showOrders replaces this list rather
     * than appending to it.
     */
    ArrayList<OrderSummary> items = new ArrayList<>();
    List<UserOrder> orders;


    /**
     * Puts the progress bar in front of the list and hides the empty text before the request, so
     * each load starts from the same state; bindViews must have run first.
     */
    private void loadOrders() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        emptyView.setVisibility(View.GONE);

        ApiClient.getMerchant().getUserOrders(UserPrefs.getAccessToken(), null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<OrdersResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable t) {

                        // On failure the progress bar is hidden and ApiErrorHandler handles the
                        // error; unlike the listings screens, there is no token refresh or retry.
                        Analytics.logFirebaseEvent(getActivity(), "Merchant", "Merchant View Failed");

                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(t, getActivity(), false, false, false, false);

                    }

                    @Override
                    public void onNext(OrdersResponse response) {

                        Analytics.logFirebaseEvent(getActivity(), "Merchant", "Merchant View Succeeded");

                        progressBar.setVisibility(View.GONE);
                        // Any status other than "success" shows a generic error toast, which is
                        // skipped once the fragment is no longer attached.
                        if (response.status.equals("success")) {
                            showOrders(response);
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }

                    }

                });

    }

    private void bindViews(View view) {

        layoutManager = new LinearLayoutManager(getActivity());

        ordersList = (RecyclerView)view.findViewById(R.id.ordersList);
        ordersList.setLayoutManager(layoutManager);

        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

        emptyView = (TextView)view.findViewById(R.id.emptyResult);
    }


    /**
     * Builds a new adapter on each call, so rows never pile up across loads. With zero items the
     * empty text is shown; otherwise it keeps the GONE state that loadOrders set.
     */
    private void showOrders(OrdersResponse response) {
        items = response.userOrderItems;
        orders = UserOrder.fromUserOrdersDTO(items);
        adapter2 = new OrderHistoryAdapter(getActivity());
        adapter2.addOrders(orders);
        adapter2.notifyDataSetChanged();
        ordersList.setAdapter(adapter2);
        if(items.size() < 1){
            emptyView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_history, container, false);
        bindViews(view);
        loadOrders();

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Analytics.trackCategoryEvent("SHOP", "Open My Orders");
            Analytics.trackPlaceholder("SHOP", "Open My Orders");
            Analytics.logFirebaseEvent(getActivity(), "SHOP", "Open My Orders");
        }
    }


}
