package com.garnolio.main.webview;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.Objects;

public class CustomWebViewClient extends WebViewClient {
    Context context;
    PageEventListener listener;

    /**
     * Each callback is called after the matching superclass handler.
     */
    public interface PageEventListener {
        void onPageStarted2();

        void onPageFinished2();

        void onReceivedError2(WebResourceError errorResponse);
    }

    public CustomWebViewClient(Context context, PageEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only http and https count, compared without regard to case, so HTTPS matches but javascript:
     * or file: does not.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageFinished2();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        listener.onPageStarted2();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        listener.onReceivedError2(error);
    }

    /**
     * The WebView calls this overload from API 24 on; older versions use the string overload
     * below.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        Uri uri = request.getUrl();

        // Prefix checks are case-sensitive, so a MAILTO: link falls through to loadUrl.
        if (uri.toString().startsWith("mailto:")) {
            startOutside(new Intent(Intent.ACTION_SENDTO, uri));
            return true;
        } else if (uri.toString().startsWith("tel:")) {
            startOutside(new Intent(Intent.ACTION_DIAL, uri));
            return true;
        } else if (uri.toString().startsWith("intent://")) {
            // Intent links are opened through their browser fallback URL
            try {

                Context context = view.getContext();
                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);

                if (intent != null) {
                    // Stops the current load before any fallback is loaded. True is returned even
                    // without a usable fallback, so the link is consumed and nothing opens.
                    view.stopLoading();
                    PackageManager packageManager = context.getPackageManager();
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (isWebUrl(fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                    }

                    return true;
                }

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            try {

                Context context = view.getContext();
                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);

                if (intent != null) {

                    PackageManager packageManager = context.getPackageManager();
                    packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (Objects.requireNonNull(intent.getScheme()).equals("https") || intent.getScheme().equals("http")) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (isWebUrl(fallbackUrl)) {
                            view.loadUrl(fallbackUrl);
                        }
                    }
                    return true;
                }

            } catch (Exception e) {
            }


            return false;
        }

        // Every other URL, including custom schemes, is loaded in this view, and true suppresses
        // default handling.
        view.loadUrl(uri.toString());
        return true;
    }

    /**
     * Hands a mailto: or tel: link to the device's mail app or dialer. Without one, the link does
     * nothing.
     */
    private void startOutside(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url.startsWith("mailto:")) {
            startOutside(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            return true;
        } else if (url.startsWith("tel:")) {
            startOutside(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        }

        view.loadUrl(url);
        return true;
    }

}
