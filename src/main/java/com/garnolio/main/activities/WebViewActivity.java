/*
 * Full-screen WebView that loads the URL from the Intent's "url" extra and shows a progress bar
 * while pages load. The activity passes itself to CustomWebViewClient as its PageEventListener, so
 * the client's page events reach onPageStarted2, onPageFinished2 and onReceivedError2, which show
 * or hide the bar.
 */
package com.garnolio.main.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.garnolio.main.R;
import com.garnolio.main.webview.CustomWebViewClient;

public class WebViewActivity extends BaseActivity implements CustomWebViewClient.PageEventListener
{
    private WebView webView;
    private ProgressBar progressBar;

    private String url = "";

    private ImageButton backButton;

    @Override
    public void onBackPressed()
    {
        // Closes the screen at once instead of stepping back through the WebView's page history.
        // The header back button also routes here.
        finish();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        setupPageHeader("", false);

        bindViews();

        webView.setWebViewClient(new CustomWebViewClient(this, this));

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
    }

    private void bindViews()
    {
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onPageStarted2()
    {
        progressBar.setVisibility(View.VISIBLE);
        // Brought to the front so the bar is drawn over the WebView.
        progressBar.bringToFront();
    }

    @Override
    public void onPageFinished2()
    {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError2(WebResourceError error)
    {
        Log.e("WebViewActivity", "onReceivedError: " + error.getDescription());
        // After the error's description is logged, the bar is hidden here as well as on finish.
        progressBar.setVisibility(View.GONE);
    }
}
