/*
 * Lists the user's referrals and opens MyReferralsDetailsScreen with the item's id when a row is
 * tapped. bindViews sets up the list and a single adapter per view, and onResume calls
 * loadReferrals every time the screen is shown. The request runs on an IO thread and its result
 * comes back on the main thread; a 401 refreshes the token and repeats the request. showReferrals
 * refills one shared list, hands it to the adapter and shows the empty view when it has no
 * entries.
 */
package com.garnolio.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.MyReferralsDetailsScreen;
import com.garnolio.main.adapters.ReferralAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.Referral;
import com.garnolio.main.model.ReferralListResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class MyReferralsFragment extends Fragment {

    private ReferralAdapter adapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;
    /**
     * The same list object is cleared and refilled on each response and then given to the adapter.
     */
    private ArrayList<Referral> referrals = new ArrayList<>();

    public MyReferralsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_referrals, container, false);

        bindViews(view);

        return view;
    }

    /**
     * The adapter is created once per view; later responses only replace its items through
     * setItemArrayList.
     */
    private void bindViews(View view) {
        layoutManager = new LinearLayoutManager(getActivity());

        progressBar = view.findViewById(R.id.progressBar);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = view.findViewById(R.id.emptyResults);

        // The click handler passes the tapped referral's id as "post_id" to the details screen.
        adapter = new ReferralAdapter(getContext(), item -> {
            Intent i = new Intent(getActivity(), MyReferralsDetailsScreen.class);
            i.putExtra("post_id", item.id);
            startActivity(i);
        });

        // Sent each time a view is created, not on each resume.
        Analytics.trackEventWithProperties("REAL ESTATE PROJECTS", "Open my referrals screen", null, null, null, null);

        recyclerView.setAdapter(adapter);
    }

    /**
     * onResume comes after onCreateView, so the views exist here; the list is reloaded on first
     * display and on each return.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadReferrals();
    }

    private void loadReferrals() {
        // The progress bar is touched only while the fragment is added, since the call can come
        // from a 401 retry after the fragment has left.
        if(isAdded()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        ApiClient.getReferrals().getReferrals(UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn( Schedulers.io())
                .subscribe(new Subscriber<ReferralListResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The answer can arrive after the fragment has left its activity; it is
                        // then dropped.
                        if (getActivity() == null)
                            return;

                        if(isAdded()) {
                            progressBar.setVisibility(View.GONE);
                        }

                        ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);

                        int errorCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);

                        // After a successful token refresh the whole request is sent again; if the
                        // refresh fails, nothing more happens.
                        if (errorCode == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    loadReferrals();

                                }
                            }, getActivity());
                        }
                        else {
                            if(isAdded()) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onNext(ReferralListResponse response) {
                        // showReferrals still runs when the fragment is not added, so the list
                        // data stays current.
                        if(isAdded()) {
                            progressBar.setVisibility(View.GONE);
                        }

                        showReferrals(response);
                    }
                });
    }

    /**
     * A null response only hides the empty view. Otherwise, for example, 0 referrals show the
     * empty view and 3 hide it.
     */
    private void showReferrals( ReferralListResponse response) {
        referrals.clear();

        if ( response != null){
            referrals.addAll(response.myReferrals);

            adapter.setItemArrayList(referrals);

            if(referrals.size() ==0){
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.GONE);
            }
        }
        else {
            emptyView.setVisibility(View.GONE);
        }

    }

}
