/*
 * Base activity for screens that show a WebView with a loading view in front of it and an optional
 * load timeout. A subclass hands over its views with setWebView and setLoadingView, then calls
 * setupWebView to attach its JavaScript interface and client plus the key and touch listeners
 * defined here. showLoadingView, showWebView and showLoadError switch which of the two views is
 * visible. startTimeout schedules onTimeout unless cancelTimeout runs first, and onPause stores
 * the WebView's state for subclasses to read through getSavedState.
 */
package com.garnolio.main.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.logging.AppLogger;

public abstract class BaseWebViewScreen extends BaseActivity {
    private WebView webView;
    private View loadingView;

    /**
     * Read by timeoutRunnable when it fires. cancelTimeout only clears this flag and does not
     * remove the posted runnable, so the runnable still runs but skips onTimeout.
     */
    private boolean timeoutActive = true;
    private Runnable timeoutRunnable =
            new Runnable() {
                public void run() {
                    if (getApplicationContext() != null && timeoutActive) {
                        AppLogger.warn("Dialog: operation failed due to load timeout");
                        onTimeout();
                    }
                }
            };

    private Bundle savedState;

    protected void setWebView(WebView webView) {
        this.webView = webView;
    }

    protected void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Call this after setWebView, since every step goes through the webView field. The interface
     * object is exposed to page scripts under interfaceName.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility", "JavascriptInterface"})
    protected void setupWebView(Object javascriptInterface, WebViewClient webViewClient,
                                String interfaceName) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(javascriptInterface, interfaceName);
        webView.setOnKeyListener(keyListener);
        webView.setWebViewClient(webViewClient);
        // Focus is requested here, and again on touch, because the key listener only receives key
        // events while the WebView holds focus.
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(touchListener);
    }

    protected void showWebView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    protected void showLoadError() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        Toast.makeText(getApplicationContext(), getString(R.string.msg_error4),
                Toast.LENGTH_LONG).show();
    }

    protected void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
        }

        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Hook for subclasses that does nothing by default. It runs on the looper of the thread that
     * called startTimeout, once the delay passes while timeoutActive is still true.
     */
    protected void onTimeout() {
    }

    protected void startTimeout(int delayMillis) {
        // Each call creates a new Handler on the calling thread and posts the same runnable, so
        // two calls schedule two checks.
        Handler handler = new Handler();
        handler.postDelayed(timeoutRunnable, delayMillis);
    }

    protected void cancelTimeout() {
        timeoutActive = false;
    }

    protected WebView getWebView() {
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Each pause replaces the Bundle with a new one. getSavedState therefore returns the state
        // from the latest pause, or null before the first pause.
        savedState = new Bundle();
        webView.saveState(savedState);
    }

    protected Bundle getSavedState() {
        return savedState;
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            WebView webView = (WebView) v;
            boolean handled = false;

            // The listener consumes only the back key's down event, and only when the WebView has
            // history. In every other case it returns false, so on the first page the back key
            // reaches the activity and leaves the screen.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                    && webView.canGoBack()) {
                webView.goBack();
                handled = true;
            }

            return handled;
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventAction = event.getAction();
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
            }
            // Returning false leaves the view's own touch handling in place.
            return false;
        }
    };
}
