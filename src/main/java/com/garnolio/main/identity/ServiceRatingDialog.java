/*
 * Non-cancelable dialog for giving a service a star rating and reporting the result to a listener
 * supplied by the caller. newInstance passes the listener through the constructor and passes the
 * service type, service id and item index through the arguments, which onCreateDialog reads while
 * building the views. A non-zero rating is sent with the service id. On success the listener gets
 * the item index and the rounded-down rating, a toast is shown and the dialog closes, while a 401
 * code refreshes the token and resubmits. The dialog is also dismissed whenever the fragment
 * pauses, and its size is applied again on configuration changes.
 */
package com.garnolio.main.identity;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model2.PostRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.utility.uiUtils.DialogLayoutUtils;

import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class ServiceRatingDialog extends DialogFragment {

    /**
     * Used by the close button; it dismisses through getDialog, so it acts only while the dialog
     * exists.
     */
    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };
    ImageView closeButton;
    TextView titleText;
    RatingBar ratingBar;

    TextView rateButton;
    ProgressBar progressBar;
    TextView rateText;

    String serviceType;
    String serviceId;
    /**
     * Index of the rated item as given by the caller, passed back unchanged through onRated.
     */
    int ratedItemIndex;
    /**
     * Held only in this field, not in the arguments bundle.
     */
    OnServiceRatedListener listener;

    /**
     * Package-private; callers use newInstance, which also sets the arguments.
     */
    ServiceRatingDialog(OnServiceRatedListener listener) {
        this.listener = listener;
    }

    private void applyDialogSize(Dialog dialog) {

        DialogLayoutUtils.applyDialogLayoutSimple(dialog, false, 0,
                0, 0);

    }

    public static ServiceRatingDialog newInstance(
            String serviceType, String serviceId, OnServiceRatedListener listener, int ratedItemIndex) {
        ServiceRatingDialog fragment = new ServiceRatingDialog(listener);

        Bundle bundle = new Bundle();
        bundle.putString("serviceType", serviceType);
        bundle.putString("serviceId", serviceId);
        // Stored under the key "mRatedItemIndex" and read back under the same key in
        // onCreateDialog.
        bundle.putInt("mRatedItemIndex", ratedItemIndex);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void submitRating() {

        PostRequest postrequest = new PostRequest();

        postrequest.setId(serviceId);

        // The cast drops the fraction, so 3.5 stars is sent as 3.
        postrequest.setRate((int) ratingBar.getRating());

        ApiClient.getServices().rateService(
                UserPrefs.getAccessToken(),
                postrequest)

                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Hidden first so it is gone on every error path, including 401.
                progressBar.setVisibility(View.GONE);

                ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
                int responseCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
                // 401 leads to a token refresh; a successful refresh calls submitRating again and
                // rereads the rating from the bar, while a failed refresh is ignored by its empty
                // onError.
                if (responseCode == 401) {
                    SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(LoginResponse loginResponse) {
                            submitRating();
                        }
                    }, getActivity());
                } else {
                    // Any other code shows the generic error toast and leaves the dialog open for
                    // another attempt.
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNext(ApiResponse apiResponse) {
                // The listener receives the rating as read from the bar at this moment, truncated
                // the same way as the submitted value.
                listener.onRated(ratedItemIndex, (int) ratingBar.getRating());
                Toast.makeText(getActivity(), getString(R.string.service_rate_success), Toast.LENGTH_SHORT).show();
                getDialog().dismiss();
            }
        });


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the dialog layout after a change such as a rotation, since the window size
        // may differ.
        applyDialogSize(getDialog());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.rating_dialog_layout, null, false);

        progressBar = rootView.findViewById(R.id.progressBar);
        closeButton = rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(closeListener);
        titleText = rootView.findViewById(R.id.rating_title);
        ratingBar = rootView.findViewById(R.id.rating);
        rateButton = rootView.findViewById(R.id.actionButton);
        rateText = rootView.findViewById(R.id.rate_text);

        rateButton.setText(getString(R.string.request_details_rate_button));
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero stars are rejected with a toast before any request is made.
                if (ratingBar.getRating() > 0) {
                    submitRating();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.service_rate_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.Dialog);
        Bundle bundle = this.getArguments();
        // requireNonNull throws if no arguments were set, so the dialog has to be created with
        // newInstance.
        serviceType = Objects.requireNonNull(bundle).getString("serviceType");

        serviceId = bundle.getString("serviceId");
        ratedItemIndex = bundle.getInt("mRatedItemIndex");

        // With a service type, the title shows it and the first prompt text is used; without one,
        // the title is hidden and the second prompt is shown.
        if (serviceType != null) {
            titleText.setText(serviceType);
            rateText.setText(getString(R.string.rateServiceOrderDialog_title));

        } else {
            titleText.setVisibility(View.GONE);
            rateText.setText(getString(R.string.rateServiceOrderDialog_title2));

        }


        // Back presses and outside touches cannot close it; only the close button, a successful
        // rating or a pause does.
        this.setCancelable(false);
        dialog.setContentView(rootView);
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
        // Closing on pause means the dialog does not outlast the user leaving the screen, and the
        // rating must be started again.
        getDialog().dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface OnServiceRatedListener {

        /**
         * itemIndex is the value passed to newInstance, and rate is the truncated star count.
         */
        void onRated(int itemIndex, int rate);

    }


}
