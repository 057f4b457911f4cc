/*
 * Receives the reply to a scroll-paging request made by MyServicesFragment.fetchMoreServices and
 * passes each response to onMoreServicesLoaded. On an error it hides the spinner. For a 401 status
 * it refreshes the session with a RetryLoadMoreServicesSubscriber, which repeats the same request
 * from the filter, mode and lastId kept here; other errors show a generic toast.
 */
package com.garnolio.main.fragments;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.PostsResponse;
import com.garnolio.main.helpers.SessionManager;
import rx.Subscriber;


class LoadMoreServicesSubscriber extends Subscriber<PostsResponse> {
    final MyServicesFragment fragment;
    /**
     * These values are kept only so the retry after a session refresh can repeat exactly the same
     * page request.
     */
    final String mode,lastId,filter;

    LoadMoreServicesSubscriber(MyServicesFragment fragment, String filter, String mode, String lastId) {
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
        // A detached fragment has no activity, so the error is dropped before any view is touched.
        if (fragment.getActivity() == null) return;
        fragment.progressBar.setVisibility(View.GONE);
        ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);

        // On 401 refresh the session, then repeat the request
        if (ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false) == 401) {
            SessionManager.refreshToken2(new RetryLoadMoreServicesSubscriber(this),fragment.getActivity());
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            fragment.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNext(PostsResponse postsResponse) {
        fragment.onMoreServicesLoaded(postsResponse);
    }
}
