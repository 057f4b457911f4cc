/*
 * Delivers replies from MyRequestsAndPermissionsFragment.fetchPermissions to onPermissionsLoaded
 * with the request's mode, which decides whether the list is replaced or appended. On an error it
 * hides the spinner. For a 401 it refreshes the session with a RetryPermissionsSubscriber, which
 * repeats the request from the filter, mode and lastId stored here; otherwise it shows a generic
 * toast.
 */
package com.garnolio.main.fragments;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.PostsResponse;
import com.garnolio.main.helpers.SessionManager;
import rx.Subscriber;


class PermissionsSubscriber extends Subscriber<PostsResponse> {

    final String mode,lastId,filter;
    final MyRequestsAndPermissionsFragment fragment;

    PermissionsSubscriber(MyRequestsAndPermissionsFragment fragment, String filter, String mode, String lastId){
        this.fragment=fragment;
        this.filter=filter;
        this.mode=mode;
        this.lastId=lastId;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Without an activity the error handler and toast have no context, so the error is
        // dropped.
        if (fragment.getActivity()==null){
            return;
        }
        if (fragment.isAdded()) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);

        // On 401 refresh the session, then repeat the request
        if (ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false) == 401) {
            SessionManager.refreshToken2(new RetryPermissionsSubscriber(this),fragment.getActivity());
        }
        else {
            if (fragment.isAdded()) {
                fragment.progressBar.setVisibility(View.GONE);
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onNext(PostsResponse response) {
        // The spinner is touched only while the fragment is added. onPermissionsLoaded is called
        // in every case, and it handles a null response itself.
        if (fragment.isAdded()){
            fragment.progressBar.setVisibility(View.GONE);
        }
        fragment.onPermissionsLoaded(response,mode);
    }
}
