/*
 * Shows a remote "public area" page in a WebView. When online, loadPublicArea asks the API for the
 * URL of area "102". If the returned version differs from the stored one, it saves the URL and
 * version in UserPrefs, then loads the URL. When offline, it shows an alert and loads the saved
 * URL if there is one. The WebViewClient drives the loading view and a timeout. Page start starts
 * the timeout and shows the loading view; page finish cancels it and shows the page. Load errors
 * and timeouts show the error view. A JavaScript bridge named "Interface" lets the page trigger
 * logout.
 */
package com.garnolio.main.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnolio.main.R;
import com.garnolio.main.model.PublicAreaResponse;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.api.ApiClient;


import lombok.NonNull;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class MainWebPageScreen extends BaseWebViewScreen {

    /**
     * Set to 20000 in onCreate before any page loads; startProgressTimeout passes it to the base
     * timeout.
     */
    private int timeoutMs;
    private String localUrl;

    /**
     * Installed through attachJsInterface, which onCreate calls only when there is no saved state
     * to restore.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (getApplicationContext() == null) {
                return;
            }
            super.onPageFinished(view, url);
            // Cancels the timeout that onPageStarted started, so onTimeout does not fire for a
            // page that finished.
            cancelTimeout();
            showWebView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (getApplicationContext() == null) {
                return;
            }
            super.onPageStarted(view, url, favicon);
            startProgressTimeout();
            showLoadingView();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (getApplicationContext() == null) {
                return;
            }
            // Only failures outside localUrl reach onLoadError.
            if (!failingUrl.startsWith(localUrl))
                onLoadError();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              @NonNull HttpAuthHandler httpAuthHandler,
                                              String host,
                                              String realm) {
            // Throws NullPointerException for a null handler, matching the @NonNull annotation.
            // Otherwise the handler is left untouched.
            if(httpAuthHandler==null)
                throw new NullPointerException("httpAuthHandler is marked @NonNull but is null");

            getApplicationContext();
        }

        @Override
        public boolean shouldOverrideUrlLoading(
                WebView view,
                String url)
        {
            // Loads every navigation in this same WebView, and returning true tells the WebView
            // the host handled it. Links therefore never open in another app.
            getWebView().loadUrl(url);
            return true;
        }
    };

    /**
     * The request runs on an io thread and its callbacks run on the main thread. A network error
     * or a missing URL cancels the timeout and shows the error view.
     */
    private void loadPublicArea() {
        ApiClient.getPublicArea()
                .getPublicAreaUrl("102")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<PublicAreaResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelTimeout();
                        showLoadError();
                    }

                    @Override
                    public void onNext(PublicAreaResponse response) {

                        if(response.publicAreaResultItem.publicAreaUrl ==null){
                            cancelTimeout();
                            showLoadError();
                            return;
                        }

                        // The stored URL and version are replaced only on a version change. For
                        // example, stored version 3 and response version 4 causes both to be
                        // saved.
                        if (UserPrefs.getPublicAreaUrlVersion() !=
                                response.publicAreaResultItem.version){
                            UserPrefs.setPublicAreaUrl(response.publicAreaResultItem.publicAreaUrl);
                            UserPrefs.setPublicAreaUrlVersion(response.publicAreaResultItem.version);
                        }
                        // Loads the response URL whether or not the cache was updated.
                        loadUrl2(response.publicAreaResultItem.publicAreaUrl);
                    }
                });
    }

    private void loadUrl2(String url){
        getWebView().loadUrl(url);

    }

    @Override
    protected void onTimeout() {
        showLoadError();
    }

    protected void onLoadError() {
        showLoadError();
    }

    private void startProgressTimeout() {
        super.startTimeout(timeoutMs);
    }

    /**
     * Registers the bridge under the name "Interface", so page script calls Interface.logout().
     */
    protected void attachJsInterface() {
        super.setupWebView(new WebLogoutBridge(getApplicationContext()),
                webViewClient,
                "Interface");
    }
    private class WebLogoutBridge{

        /**
         * The context argument is not stored.
         */
        WebLogoutBridge(Context context){

        }
        /**
         * Builds the intent with the application context and adds FLAG_ACTIVITY_NEW_TASK before
         * starting WelcomeScreen. This activity is not finished here.
         */
        @JavascriptInterface
        public void logout(){
            Log.d("LOGOUTTTTTTTTTTTT","MSG");
            Intent intent2 = new Intent(getApplicationContext(), WelcomeScreen.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        }

    }

    @Override
    public void
    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_web_page);
        // Both values must be set before any load starts, since the WebViewClient callbacks read
        // them.
        timeoutMs = 20000;
        localUrl = "http://localhost";

        setLoadingView(findViewById(R.id.webPage_progressBarContainer));
        setWebView((WebView) findViewById(R.id.webPage_webView));

        // A restored WebView keeps its state, so the bridge and client are attached only on a
        // fresh start.
        if (getSavedState() != null)
            getWebView().restoreState(getSavedState());
        else{
            attachJsInterface();
            showLoadingView();
        }

        if(NetworkUtils.isConnected(this)){
            loadPublicArea();
        }
        else{
            UiHelper.showAlert(R.string.network_connection_error, this);

            // Falls back to the URL saved by an earlier successful fetch; if none was saved,
            // nothing is loaded.
            if(UserPrefs.getPublicAreaUrl()!=null)
                loadUrl2(UserPrefs.getPublicAreaUrl());
        }
    }
}
