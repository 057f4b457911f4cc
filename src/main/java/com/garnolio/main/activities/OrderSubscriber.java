/*
 * Handles the result of one service request on the main thread, reading and writing the activity's
 * fields through outer. On success it clears pending items, records analytics built from the cart
 * and the form, shows the confirmation dialog and deletes the recorded file. On error it hides the
 * progress view, and for status 401 it refreshes the token with a RetrySubscriber that sends the
 * request again with the same payment type.
 */
package com.garnolio.main.activities;

import android.view.View;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.RandomStringGenerator;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.model2.AdItem;
import com.garnolio.main.model2.Cart;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.state.AppState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import rx.Subscriber;


class OrderSubscriber extends Subscriber<ApiResponse> {

    /**
     * Kept so a retry after a token refresh resends the same payment type.
     */
    final int paymentType;

    final AddServiceDetailsScreen outer;

    OrderSubscriber(AddServiceDetailsScreen outer, int paymentType) {
        this.paymentType = paymentType;
        this.outer = outer;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable t) {
        Analytics.logFirebaseEvent(outer.getApplicationContext(), "Services", "Services Request failed");
        UiHelper.clearFlag(outer);
        outer.progressView.setVisibility(View.GONE);
        outer.loading = false;
        final int statusCode = ApiErrorHandler.handelErrorCodes(t, outer, false, false, false, false);

        // Only a 401 leads to a refresh. The retry goes through submitServiceRequest, which
        // subscribes a new OrderSubscriber.
        if (statusCode == 401) {
            // Get fresh access token to continue
            SessionManager.refreshToken2(new RetrySubscriber(this), outer.getApplicationContext());
        }
    }

    @Override
    public void onNext(ApiResponse response) {
        outer.progressView.setVisibility(View.GONE);
        AppState.pendingItems.clear();
        ArrayList<String> cartItems = new ArrayList<>();
        for (Cart.CartItem item : outer.orderDetails.getItems()) {
            // Each cart item becomes "id::name QTY: n", for example "12::Cleaning QTY: 2".
            cartItems.add(item.getId() + "::" + item.getName() + " QTY: " + item.getQuantity());
        }
        outer.analyticsParams.put("Service Category Name", outer.orderDetails.getCategoryName());
        outer.analyticsParams.put("Unit Number", outer.orderDetails.getUnitName());
        outer.analyticsParams.put("Preferred Delivery Date", outer.preferredDateView.getText().toString());
        outer.analyticsParams.put("Preferred Delivery Time", outer.preferredTimeView.getText().toString());
        outer.analyticsParams.put("Notes written for service request", outer.serviceDetailsInput.getText().toString());
        outer.analyticsParams.put("Mobile Number", outer.mobileInput.getText().toString());
        outer.analyticsParams.put("Cart List", cartItems);
        outer.firstOrderedMap.put("First Service Ordered", String.valueOf(new Date()));
        outer.lastOrderedMap.put("Last Service Ordered", String.valueOf(new Date()));
        // Each successful order reports a count of 1.
        outer.orderCountMap.put("Total Number of Services Ordered", 1);
        Analytics.trackEventWithProperties("SEAMLESS", "Order A Service", outer.analyticsParams, outer.orderCountMap, outer.firstOrderedMap, outer.lastOrderedMap);
        Analytics.trackPlaceholder("SEAMLESS", "Order A Service");
        Analytics.logFirebaseEvent(outer.getApplicationContext(), "SEAMLESS", "Order A Service");
        List<AdItem> adItems = AdItem.fromPostDTO(response.adsItems);
        // The dialog is given the activity as its listener, so dismissing it calls onDismiss,
        // which opens the main screen.
        DialogHelper dialog = new DialogHelper(outer.imageListener);
        dialog.showOrderSubmitDialog(outer, adItems, outer.getString(R.string.service_order_confirmed_title), outer.getString(R.string.service_order_confirmed_message), "service", true);
        // The recording is removed only after the order succeeds. audioPath itself is not cleared
        // here.
        RandomStringGenerator.deleteFile(outer.audioPath);
    }
}
