/*
 * Non-cancelable dialog in which the user rates an order with stars and an optional comment.
 * newInstance stores the order id and sender name as arguments, and onCreateDialog reads them
 * back, inflates the layout, shows the sender name and wires the close and submit buttons.
 * Submitting a non-zero rating sends the rounded-down star count, the comment and the order id to
 * the server. Success shows a toast and closes the dialog, a 401 code refreshes the token and
 * resubmits, and other errors show a generic toast.
 */
package com.garnolio.main.identity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model2.OrderRateBody;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.OrderRateResponse;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.utility.uiUtils.DialogLayoutUtils;

import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class OrderRatingDialog extends DialogFragment {

    private ImageView closeButton;
    private RatingBar ratingBar;
    private EditText commentEdit;
    private Button submitButton;

    private TextView shopNameText;
    private ProgressBar progressBar;

    /**
     * Read from the arguments in onCreateDialog and sent as the id of the rating request.
     */
    private String orderId;
    /**
     * Only displayed, in the shop-name text view.
     */
    private String senderName;

    private void applyDialogSize(Dialog dialog) {

        DialogLayoutUtils.applyDialogLayoutSimple(dialog, false, 0,
                0, 0);

    }

    /**
     * The values go through the argument bundle, which the framework keeps when it recreates the
     * fragment, so onCreateDialog can read them back.
     */
    public static OrderRatingDialog newInstance(String orderId, String senderName) {
        OrderRatingDialog fragment = new OrderRatingDialog();

        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("senderName", senderName);

        fragment.setArguments(bundle);

        return fragment;
    }

    private void submitOrderRating() {
        // Stays visible until onCompleted or a non-401 error hides it, and also while a 401
        // refresh is running.
        progressBar.setVisibility(View.VISIBLE);

        OrderRateBody postrequest = new OrderRateBody();
        // The cast drops the fraction, so 4.5 stars is sent as 4.
        postrequest.setRate( (int) ratingBar.getRating());
        postrequest.setComment(commentEdit.getText().toString());
        postrequest.setId(orderId);

        ApiClient.getShop().RATE_ORDER_RESPONSE_OBSERVABLE(
                UserPrefs.getAccessToken(),
                postrequest)

                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<OrderRateResponse>() {

            @Override
            public void onNext(OrderRateResponse apiResponse) {
                // If the dialog was detached before the response arrived, the toast and the
                // dismiss are skipped.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.service_rate_success), Toast.LENGTH_SHORT).show();
                getDialog().dismiss();
            }

            @Override
            public void onCompleted() {
                // On success this runs after onNext, so the progress bar is hidden after the
                // dismiss.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
                // This returned code picks the path; 401 leads to a token refresh and then a full
                // resubmission, with the rating and comment read from the views again.
                int responseCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
                if (responseCode == 401) {
                    // If the refresh fails, its empty onError leaves the progress bar visible with
                    // no message.
                    SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(LoginResponse loginResponse) {
                            submitOrderRating();
                        }
                    }, getActivity());
                } else {
                    if (isAdded())
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.rating_order_dialog_layout, null, false);

        rootView.setBackgroundResource(android.R.color.transparent);

        // requireNonNull throws if the fragment is not attached to an activity; getArguments is
        // not checked, so the dialog has to be created through newInstance.
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.Dialog);
        Bundle bundle = this.getArguments();
        orderId = bundle.getString("orderId");
        senderName = bundle.getString("senderName");

        progressBar  =  rootView.findViewById(R.id.progressBar);
        closeButton = rootView.findViewById(R.id.close);
        ratingBar = rootView.findViewById(R.id.rating);
        commentEdit = rootView.findViewById(R.id.comment_edittext);
        submitButton = rootView.findViewById(R.id.actionButton);
        shopNameText = rootView.findViewById(R.id.shopname_textview);

shopNameText.setText(senderName);
closeButton.setOnClickListener(v->{getDialog().dismiss();});
submitButton.setOnClickListener(v-> {
    // A zero rating is rejected with a toast before any request is sent.
    if (ratingBar.getRating() > 0) {
        submitOrderRating();
    } else {
        Toast.makeText(getActivity(), getString(R.string.service_rate_error), Toast.LENGTH_SHORT).show();
    }
});

        // Back presses and outside touches cannot close the dialog; only the close button or a
        // successful submit dismisses it.
        this.setCancelable(false);
        dialog.setContentView(rootView);

        // The layout is applied after setContentView, once the dialog has its content.
        applyDialogSize(dialog);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }



}
