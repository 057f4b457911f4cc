package com.garnolio.main.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.webview.CustomWebViewClient;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ContentResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * Receives page start, finish and error callbacks from CustomWebViewClient, because onCreateView
 * passes this fragment to it as the listener.
 */
public class ContactsFragment extends FabMenuFragment implements CustomWebViewClient.PageEventListener {
    ProgressBar progressBar;
    WebView webView;
    String templateUrl;

    /**
     * The request runs on the io scheduler and its callbacks run on the main thread, so they can
     * change views directly.
     */
    private void loadContacts() {
        // Runs from onActivityCreated, after onCreateView has assigned webView and progressBar.
        ApiClient.getStaticContent().communityDetails(UserPrefs.getCommunityId(), "contacts").observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<ContentResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only the bar is hidden here, so the WebView keeps whatever it already shows,
                // such as the saved page loaded offline.
                progressBar.setVisibility(View.GONE);
                ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
            }

            @Override
            public void onNext(ContentResponse contentResponse) {
                templateUrl = contentResponse.content.template_url;

                webView.loadUrl("https://" + templateUrl);
                // Saving the address lets onCreateView load this page the next time no network is
                // available.
                UserPrefs.setContactsUrl(templateUrl);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPageStarted2() {
        // bringToFront keeps the bar drawn above the WebView while a page loads.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
    }
    @Override
    public void onPageFinished2() {
        progressBar.setVisibility(View.GONE);
    }
    @Override
    public void onReceivedError2(WebResourceError error) {
        // The error is only logged and the bar hidden; the page is not loaded again.
        Log.e("TokenAutoComplete", "onReceivedError: " + error.getDescription());
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // loadContacts is only called while the fragment is attached to its activity.
        if (isAdded()) {
            loadContacts();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        // The title header belongs to the activity's layout, not this fragment's; requireNonNull
        // throws if there is no activity or no arguments bundle.
        TextView pageTitleTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.pageTitleHeader);
        pageTitleTextView.setText(Objects.requireNonNull(getArguments()).getString("pageTitle"));

        showInboxLayout();

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        webView = view.findViewById(R.id.webview);
        // Enable JavaScript in the WebView
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(getActivity(), this));

        // The saved address is only used offline; online, the bar stays visible until loadContacts
        // returns a result or an error.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            // Check the length of the stored URL to ensure it's greater than 1
            String storedUrl = UserPrefs.getContactsUrl(); // Call getContactsUrl() only once

            // A saved value of one character or less counts as no address, and nothing is loaded.
            if (storedUrl.length() > 1) {
                // Load the stored URL into the WebView
                webView.loadUrl("https://" + storedUrl);
                progressBar.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these references at detach means any later use of webView before onCreateView
        // runs again finds null.
        templateUrl = null;
        webView = null;
    }
}
