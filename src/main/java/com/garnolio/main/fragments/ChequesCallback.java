/*
 * Receives the reply to the cheque schedule request that ChequesScheduleFragment.loadCheques
 * starts, and writes it straight into that fragment's package-private views and lists. On success
 * it adds each cheque's bank name, date and value to the fragment's three parallel lists and sets
 * a new ChequeAdapter on the cheque list. On a 401 reply it asks SessionManager for a new token,
 * passing a RefreshCallback that repeats the load for the same unit. The fragment's views must
 * already be bound by initViews before any reply arrives.
 */
package com.garnolio.main.fragments;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.adapters.ChequeAdapter;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.Cheque;
import com.garnolio.main.model.FinancesResponse;
import rx.Subscriber;


class ChequesCallback extends Subscriber<FinancesResponse> {
    /**
     * Both fields are kept so that RefreshCallback can call fragment.loadCheques(unitId) again
     * after a token refresh.
     */
    final ChequesScheduleFragment fragment;
    final String unitId;

    ChequesCallback(ChequesScheduleFragment chequesScheduleFragment, String unitId) {
        super();
        this.fragment = chequesScheduleFragment;
        this.unitId = unitId;
    }


    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

        // A null activity means the fragment is no longer attached, so the method returns before
        // touching its views or building a Toast with no context.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.progressBar.setVisibility(View.GONE);

        ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);
        int responseCode = ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);

        // HTTP 401 (unauthorized) starts a token refresh, and RefreshCallback then repeats the
        // same request. Any other code only shows the generic error toast.
        if (responseCode == 401) {
            SessionManager.refreshToken2(new RefreshCallback(this), fragment.getActivity());
        } else {
            fragment.progressBar.setVisibility(View.GONE);
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onNext(FinancesResponse chequeResponse) {
        fragment.progressBar.setVisibility(View.GONE);

        // If the message is anything other than "success", nothing changes except that the
        // progress bar is hidden.
        if (chequeResponse.message.equals("success")) {
            // A non-empty result shows the content layout and fills the list. An empty one hides
            // the content and shows the no-cheques text.
            if (chequeResponse.getSortedCheques().size() > 0) {
                fragment.contentLayout.setVisibility(View.VISIBLE);

                // Each cheque adds one entry to each of the three lists, so index i in bankNames,
                // chequeDates and chequeValues describes the same cheque.
                for (Cheque c : chequeResponse.cheques) {
                    fragment.bankNames.add(c.bankName);
                    fragment.chequeDates.add(c.getDate());
                    fragment.chequeValues.add(c.value);
                }

                // A new adapter is built for every reply. loadCheques clears and drops the
                // previous adapter before it sends the next request.
                fragment.chequesAdapter = new ChequeAdapter(fragment.getActivity(), fragment.bankNames, fragment.chequeDates, fragment.chequeValues);
                fragment.chequesList.setAdapter(fragment.chequesAdapter);
            } else {
                fragment.contentLayout.setVisibility(View.GONE);
                fragment.noChequesText.setVisibility(View.VISIBLE);
            }
        }

    }
}
