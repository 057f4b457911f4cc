/*
 * Shows request and permission categories in a two-column grid and opens the permissions screen
 * for a tapped category. Loading starts in onActivityCreated, but only when the app reports a
 * logged-in user, and it records a view event through three analytics calls that use the same
 * category and action strings. The fetch runs on the io scheduler and delivers results on the main
 * thread. A 401 code triggers a token refresh and a retry of the load, and other failures show a
 * generic toast. Each tap logs an open event the same three ways before starting the activity.
 */
package com.garnolio.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.PermissionsActivity;
import com.garnolio.main.adapters.RequestGridAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.PermissionsResponse;
import com.garnolio.main.prefs.UserPrefs;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class RequestsFragment extends FabMenuFragment {

    private ProgressBar progressBar;

    //Requests and permissions
    private RecyclerView requestsRecyclerView;
    /**
     * Created once in setupViews and given new items by showRequests; the items stay unchanged
     * when a response is null.
     */
    private RequestGridAdapter requestsAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView runs before onActivityCreated, so progressBar and the adapter are already
        // set when loadRequests runs; loading happens once per activity creation, not on each
        // resume.
        if (iCommunity.getInstance().isLoggedIn() && isAdded()) {
            loadRequests();
            Analytics.trackCategoryEvent("PERMISSION", "View Permissions Categories");
            Analytics.trackPlaceholder("PERMISSION", "View Permissions Categories");
            Analytics.logFirebaseEvent(getActivity(), "PERMISSION", "View Permissions Categories");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_requests_and_permissions_categories, container, false);
        setupViews(rootView);
        return rootView;
    }

    // region Loading data and displaying for request and permissions
    private void showRequests(PermissionsResponse requestAndPermissionsResponse) {
        // A null response is ignored, so whatever grid items were shown before stay in place.
        if (requestAndPermissionsResponse != null) {
            requestsAdapter.setItemArrayList(requestAndPermissionsResponse.requestsItems);
        }
    }

    private void loadRequests() {

        // Guards view access in case the fragment has been detached.
        if (isAdded())
            progressBar.setVisibility(View.VISIBLE);

        ApiClient.getRequestsAndPermissions()
                .requestsAndPermissions(UserPrefs.getAccessToken())

                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<PermissionsResponse>() {
                    @Override
                    public void onNext(PermissionsResponse permissionsResponse) {
                        if (isAdded()) progressBar.setVisibility(View.GONE);
                        showRequests(permissionsResponse);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // With no activity there is no context for the error handler or a toast,
                        // so the error is dropped.
                        if (getActivity() == null) return;
                        if (isAdded())
                            progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
                        // This returned code picks the path: 401 refreshes the token, and anything
                        // else shows a toast while the fragment is still attached.
                        int responseCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
                        if (responseCode == 401) {
                            // The refresh subscriber ignores failures, so a failed refresh leaves
                            // the progress bar hidden with no message; a successful one reruns
                            // loadRequests, which shows the progress bar again.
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
                        } else {
                            if (isAdded()) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    private void setupViews(View rootView) {
        progressBar = rootView.findViewById(R.id.progressBar);

        requestsRecyclerView = rootView.findViewById(R.id.recyclerView);
        requestsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        requestsAdapter = new RequestGridAdapter(getContext(), request -> {
            Analytics.trackCategoryEvent("PERMISSION", "Open A Permission Category");
            Analytics.trackPlaceholder("PERMISSION", "Open A Permission Category");
            Analytics.logFirebaseEvent(getActivity(), "PERMISSION", "Open A Permission Category");

            Bundle bundle = new Bundle();
            // The tapped item reaches PermissionsActivity as a Serializable extra under the key
            // "request".
            bundle.putSerializable("request", request);
            Intent intent = new Intent(getContext(), PermissionsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        requestsRecyclerView.setAdapter(requestsAdapter);
    }

}
