/*
 * Shows the community's support page in a WebView. onCreateView sets the title from the
 * "pageTitle" argument, shows a spinner and attaches a CustomWebViewClient whose callbacks here
 * show and hide that spinner as pages load or fail. onActivityCreated then calls loadTemplate,
 * which fetches the page address from the API, loads it and caches it; the cached address is what
 * onCreateView loads when there is no network. The fetch subscription is kept so onDetach can
 * cancel it.
 */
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
import com.garnolio.main.model.ContentResponse;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.webview.CustomWebViewClient;

import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

public class SupportFragment extends FabMenuFragment implements CustomWebViewClient.PageEventListener {

    WebView webView;
    String templateUrl;
    ProgressBar progressBar;
    Subscription subscription;
    public SupportFragment() {
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_support, container, false);
        // requireNonNull makes a missing host activity or missing arguments fail here with a
        // NullPointerException.
        TextView pageTitleHeader = Objects.requireNonNull(getActivity()).findViewById(R.id.pageTitleHeader);

        pageTitleHeader.setText(Objects.requireNonNull(getArguments()).getString("pageTitle"));

        showInboxLayout();

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // bringToFront raises the spinner above its sibling views so it stays visible while a page
        // loads.
        progressBar.bringToFront();
        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client reports page start, finish and load errors through the PageEventListener
        // methods below, which drive the spinner.
        webView.setWebViewClient(new CustomWebViewClient(getActivity(), (CustomWebViewClient.PageEventListener) this));

        String url;
        // When offline, show the stored support URL instead. Empty or one-character values are skipped
        // and the spinner stays up. loadTemplate still runs from onActivityCreated.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            url = UserPrefs.getSupportUrl();
            if (url.length() > 1) {
                webView.loadUrl("https://" + url);
                progressBar.setVisibility(View.GONE);
            }

        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isAdded()) loadTemplate();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unsubscribing keeps a pending template response from reaching onNext after webView is
        // nulled.
        if (subscription != null) subscription.unsubscribe();
        templateUrl = null;
        webView = null;

    }

    @Override
    public void onPageStarted2() {
        // Shown again for every navigation inside the WebView, not only the first load.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
    }

    @Override
    public void onPageFinished2() {
        progressBar.setVisibility(View.GONE);
    }

    public void loadTemplate() {

        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        subscription = ApiClient.getStaticContent()
                .communityDetails(UserPrefs.getCommunityId(), "support")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ContentResponse>() {

                    @Override
                    public void onNext(ContentResponse contentResponse) {

                        templateUrl = contentResponse.content.template_url;
                        webView.loadUrl("https://" + templateUrl);

                        UserPrefs.setSupportUrl(templateUrl);

                        progressBar.setVisibility(View.GONE);


                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {


                        // A failed fetch keeps whatever the WebView already shows, including a
                        // cached page loaded while offline; it only hides the spinner and hands
                        // the error to the shared handler.
                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(e, getActivity(), false,false,false,false);
                    }

                });
    }

    @Override
    public void onReceivedError2(WebResourceError error) {
        Log.e("TokenAutoComplete", "onReceivedError: " + error.getDescription());
        // Hiding the spinner here keeps a failed load from leaving it on screen.
        progressBar.setVisibility(View.GONE);
    }

}
