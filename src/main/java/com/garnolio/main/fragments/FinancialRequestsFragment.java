/*
 * Loads the user's financial requests once per created view, sorts them newest first and shows
 * them in a list. onCreateView inflates the layout and calls bindViews, which stores the views and
 * starts loadRequests. The request runs on an IO thread and its callbacks run on the main thread,
 * where they hide the progress bar and either build the list or handle the error. A 401 answer
 * refreshes the token and then runs loadRequests again from the start.
 */
package com.garnolio.main.fragments;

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
import com.garnolio.main.adapters.FinancialRequestAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.FinancesResponse;
import com.garnolio.main.model.FinancialRequest;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class FinancialRequestsFragment extends Fragment {

    /**
     * Assigned in bindViews before any request starts; the request callbacks read them later on
     * the main thread.
     */
    ProgressBar progressBar;
    TextView emptyView;
    RecyclerView recyclerView;

    private void loadRequests() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // subscribeOn moves the network call to an IO thread, while observeOn delivers onNext and
        // onError on the main thread so they can touch the views.
        ApiClient.getUser().financialRequests(UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn( Schedulers.io())
                .subscribe(new Subscriber<FinancesResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);

                        ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);

                        int errorCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);

                        // On 401 the session is refreshed and, only if the refresh emits a
                        // LoginResponse, the whole request is repeated; if the refresh ends in
                        // onError, nothing further happens.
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
                                    loadRequests();

                                }
                            }, getActivity());
                        }
                        else {
                            // The response can arrive after the fragment has left its activity,
                            // when getActivity() returns null and no toast can be built.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(FinancesResponse response) {
                        progressBar.setVisibility(View.GONE);

                        ArrayList<FinancialRequest> requests = response.requests;

                        // The list is sorted in place, so the ignored return value is the same
                        // object that is passed on.
                        sortByDate(requests);

                        showRequests(requests);
                    }
                });
    }

    /**
     * Each call builds a new adapter and layout manager and replaces whatever the RecyclerView
     * showed before.
     */
    private void showRequests(ArrayList<FinancialRequest> requests) {
        FinancialRequestAdapter adapter = new FinancialRequestAdapter(requests, getActivity());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
    }

    private ArrayList<FinancialRequest> sortByDate(ArrayList<FinancialRequest> requests) {
        // Comparing s2 to s1 reverses the natural order of date: values A < B < C stored as [A, C,
        // B] end up as [C, B, A].
        Collections.sort(requests, (s1, s2) -> s2.date.compareTo(s1.date));

        return requests;
    }

    public FinancialRequestsFragment() {
        // Required empty public constructor
    }

    /**
     * Must run before loadRequests, because the callbacks use progressBar, and emptyView and
     * recyclerView are set here.
     */
    public void bindViews(View view) {

        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.emptyResults);
        recyclerView = view.findViewById(R.id.financialRequestsList);

        loadRequests();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_financial_requests, container, false);

        bindViews(view);

        return view;
    }
}
