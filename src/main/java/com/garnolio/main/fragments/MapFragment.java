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
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ContentResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

public class MapFragment extends FabMenuFragment implements CustomWebViewClient.PageEventListener {

    String templateUrl;

    WebView webView;

    ProgressBar progressBar;

    /**
     * Kept so onDetach can unsubscribe and stop onNext from using webView after it has been set to
     * null.
     */
    Subscription mapSubscription;


    private void loadMapUrl() {
        mapSubscription = ApiClient.getStaticContent().communityDetails(UserPrefs.getCommunityId(),"map")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ContentResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);

                    }

                    @Override
                    public void onNext(ContentResponse response) {
                        templateUrl = response.content.template_url;
                        webView.loadUrl("https://" + templateUrl);
                        // Saved so a later offline opening can load the same map.
                        UserPrefs.setMapUrl(templateUrl);
                        progressBar.setVisibility(View.GONE);

                    }
                });

    }

    public MapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so webView and progressBar exist when the response arrives.
        if(isAdded()) {
            loadMapUrl();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map2, container, false);

        showInboxLayout();
        // requireNonNull throws at once if the fragment has no activity or no arguments.
        TextView title  = Objects.requireNonNull(getActivity()).findViewById(R.id.pageTitleHeader);
        title.setText(Objects.requireNonNull(getArguments()).getString("pageTitle"));

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        webView = view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // This fragment is passed as the listener, so onPageStarted2, onPageFinished2 and
        // onReceivedError2 below control the progress bar while pages load.
        webView.setWebViewClient(new CustomWebViewClient(getActivity(), this));

        // Offline: fall back to the last stored map URL
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            String mapUrl = UserPrefs.getMapUrl();

            // A stored value of length 0 or 1 counts as absent; the spinner then stays until
            // loadMapUrl's request ends in onNext or onError.
            if (mapUrl.length() > 1) {
                webView.loadUrl("https://" + mapUrl);
                progressBar.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unsubscribing stops a pending request from calling back into a fragment that has no
        // WebView.
        if (mapSubscription != null) {
            mapSubscription.unsubscribe();
            mapSubscription = null;
        }
        templateUrl = null;
        webView = null;
    }

    @Override
    public void onPageStarted2() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
    }

    @Override
    public void onPageFinished2() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Logs the WebView error text and hides the spinner so a failed page does not leave it
     * running.
     */
    @Override
    public void onReceivedError2(WebResourceError description) {
        Log.e("TokenAutoComplete", "onReceivedError: " + description.getDescription());
        progressBar.setVisibility(View.GONE);
    }

}
