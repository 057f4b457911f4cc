package com.garnolio.main.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.webview.CustomWebViewClient;
import com.garnolio.main.model.ContentResponse;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;

import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class GuidelinesFragment extends FabMenuFragment implements CustomWebViewClient.PageEventListener {

    String templateUrl;
    WebView webView;
    ProgressBar progressBar;

    private void loadGuidelines() {

        ApiClient.getStaticContent().communityDetails(UserPrefs.getCommunityId(), "guidelines")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ContentResponse>() {

                    @Override
                    public void onNext(ContentResponse contentResponse) {

                        templateUrl = contentResponse.content.template_url;
                        // webView becomes null in onDetach, so a late response skips loading the
                        // page. The URL is still saved on the next line.
                        if (webView != null) {
                            webView.loadUrl("https://" + templateUrl);
                        }
                        UserPrefs.setPolicesUrl(templateUrl);
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);

                    }
                });
    }

    @Override
    public void onPageStarted2() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isAdded()){
            loadGuidelines();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_map2, container , false);
        super.showInboxLayout();

        // Both the host activity and a "pageTitle" argument are required here; requireNonNull
        // throws if either is missing. The title is written into the activity's header, not into
        // this fragment's own layout.
        TextView pageTitle = (TextView) Objects.requireNonNull(getActivity()).findViewById(R.id.pageTitleHeader);
        pageTitle.setText(Objects.requireNonNull(getArguments()).getString("pageTitle"));

        progressBar = v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        webView = v.findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Passing this fragment as the listener connects the page start, finish and error
        // callbacks below to the progress bar.
        webView.setWebViewClient(new CustomWebViewClient(getActivity(), GuidelinesFragment.this));

        // offline: show the last stored page instead
        boolean connected = NetworkUtils.isConnected(getActivity());
        if (!connected){

            String url =  UserPrefs.getPolicesUrl();
            // A stored URL needs more than one character to be loaded. If it is shorter, the
            // progress bar stays visible until the network request in loadGuidelines succeeds or
            // fails.
            if (url.length() > 1){
                webView.loadUrl("https://" + url);
                progressBar.setVisibility(View.GONE);
            }
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        templateUrl = null;
        webView = null;

    }

    @Override
    public void onPageFinished2() {

        progressBar.setVisibility(View.GONE);


    }

    @Override
    public void onReceivedError2(WebResourceError error) {
        // A load error is logged with its description, and the spinner is hidden so the page does
        // not look stuck.
        Log.e("TokenAutoComplete", "onReceivedError: " + error.getDescription());
        progressBar.setVisibility(View.GONE);
    }
}
