// Stand-in for the RichLinkPreview library (io.github.ponnamkarthik.richlinkpreview): a link preview card
// (image, title, description, site). setLink fetches the page with OkHttp on a background thread, reads
// <title>, the og:* / description meta tags and the icon link with a small regex parse, fills MetaData,
// shows it, and reports onSuccess / onError on the main thread. A tap opens the link in a browser, or goes
// to the RichLinkListener when the default click handling is off. Written from the app's calls; not the
// library's code.
package io.github.ponnamkarthik.richlinkpreview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The card's image and text views are made in code here, not inflated from the library's layout. A
 * caller that looks up the library's child view ids finds none.
 */
public class RichLinkView extends LinearLayout {

    private static final ExecutorService FETCHER = Executors.newCachedThreadPool();
    private static OkHttpClient httpClient;

    /**
     * Tags are found with these regular expressions, not with an HTML parser as the library does.
     * Markup inside comments or scripts, or tags the patterns don't match, can therefore give
     * other titles, descriptions or images than the library would.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<link\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([a-zA-Z_:][-a-zA-Z0-9_:.]*)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView siteView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MetaData metaData = new MetaData();
    private String mainUrl;
    private boolean defaultClick = true;
    private RichLinkListener richLinkListener;
    private int requestSerial;

    public RichLinkView(Context context) {
        this(context, null);
    }

    public RichLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        imageView.setVisibility(GONE);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics())));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setMaxLines(2);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descriptionView.setMaxLines(3);
        addView(descriptionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        siteView = new TextView(context);
        siteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        siteView.setMaxLines(1);
        addView(siteView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(this::handleClick);
    }

    /** Fetches url in the background, then shows its preview and calls the listener on the main thread. */
    public void setLink(String url, final ViewListener viewListener) {
        mainUrl = url;
        final int serial = ++requestSerial;
        final String pageUrl = (url != null && !url.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) ? "http://" + url : url;
        FETCHER.execute(() -> {
            try {
                final MetaData fetched = fetch(pageUrl);
                mainHandler.post(() -> {
                    if (serial == requestSerial) {
                        setLinkFromMeta(fetched);
                    }
                    if (viewListener != null) {
                        viewListener.onSuccess(true);
                    }
                });
            } catch (final Exception e) {
                mainHandler.post(() -> {
                    if (viewListener != null) {
                        viewListener.onError(e);
                    }
                });
            }
        });
    }

    /** Shows meta as it is, without any fetch. */
    public void setLinkFromMeta(MetaData meta) {
        metaData = meta != null ? meta : new MetaData();
        mainUrl = metaData.getUrl();
        titleView.setText(metaData.getTitle());
        titleView.setVisibility(isEmpty(metaData.getTitle()) ? GONE : VISIBLE);
        descriptionView.setText(metaData.getDescription());
        descriptionView.setVisibility(isEmpty(metaData.getDescription()) ? GONE : VISIBLE);
        String site = !isEmpty(metaData.getSitename()) ? metaData.getSitename() : hostOf(metaData.getUrl());
        siteView.setText(site);
        siteView.setVisibility(isEmpty(site) ? GONE : VISIBLE);
        if (!isEmpty(metaData.getImageurl())) {
            imageView.setVisibility(VISIBLE);
            Glide.with(getContext()).load(metaData.getImageurl()).centerCrop().into(imageView);
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(GONE);
        }
    }

    public MetaData getMetaData() {
        return metaData;
    }

    /** true: a tap opens the link in a browser; false: a tap goes to the RichLinkListener, if any. */
    public void setDefaultClickListener(boolean isDefault) {
        defaultClick = isDefault;
    }

    public void setClickListener(RichLinkListener richLinkListener) {
        this.richLinkListener = richLinkListener;
    }

    private void handleClick(View view) {
        if (defaultClick) {
            String url = !isEmpty(metaData.getUrl()) ? metaData.getUrl() : mainUrl;
            if (!isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        } else if (richLinkListener != null) {
            richLinkListener.onClicked(view, metaData);
        }
    }

    private static synchronized OkHttpClient client() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .build();
        }
        return httpClient;
    }

    /** Downloads the page and reads its preview data. Runs off the main thread. */
    static MetaData fetch(String url) throws IOException {
        Request request = new Request.Builder().url(url)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android) RichLinkView")
                .header("Accept", "text/html,application/xhtml+xml")
                .build();
        try (Response response = client().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            String html = body != null ? body.string() : "";
            return parse(response.request().url().toString(), html);
        }
    }

    /** Reads title, description, image, site name, type and icon from the page's HTML. */
    static MetaData parse(String pageUrl, String html) {
        Map<String, String> metas = new HashMap<>();
        Matcher m = META.matcher(html);
        while (m.find()) {
            Map<String, String> attrs = attributes(m.group());
            String key = attrs.containsKey("property") ? attrs.get("property") : attrs.get("name");
            String content = attrs.get("content");
            if (key != null && content != null) {
                key = key.toLowerCase(Locale.ROOT);
                if (!metas.containsKey(key)) {
                    metas.put(key, decode(content));
                }
            }
        }
        String icon = null;
        Matcher l = LINK.matcher(html);
        while (l.find() && icon == null) {
            Map<String, String> attrs = attributes(l.group());
            String rel = attrs.get("rel");
            if (rel != null && rel.toLowerCase(Locale.ROOT).contains("icon") && attrs.get("href") != null) {
                icon = attrs.get("href");
            }
        }

        MetaData meta = new MetaData();
        String url = firstOf(metas.get("og:url"), pageUrl);
        meta.setUrl(url);
        String title = metas.get("og:title");
        if (isEmpty(title)) {
            Matcher t = TITLE.matcher(html);
            title = t.find() ? decode(t.group(1)) : "";
        }
        meta.setTitle(title.trim());
        meta.setDescription(firstOf(metas.get("og:description"), metas.get("description")).trim());
        meta.setImageurl(resolve(pageUrl, firstOf(metas.get("og:image"), metas.get("twitter:image"))));
        meta.setSitename(firstOf(metas.get("og:site_name"), ""));
        meta.setMediatype(firstOf(metas.get("og:type"), ""));
        meta.setFavicon(resolve(pageUrl, icon != null ? decode(icon) : "/favicon.ico"));
        return meta;
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> attrs = new HashMap<>();
        Matcher a = ATTR.matcher(tag);
        while (a.find()) {
            String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
            attrs.put(a.group(1).toLowerCase(Locale.ROOT), value);
        }
        return attrs;
    }

    private static String decode(String text) {
        // The one-argument form also runs on API 21-23 (minSdk 21).
        return Html.fromHtml(text).toString();
    }

    private static String resolve(String base, String link) {
        if (isEmpty(link)) {
            return "";
        }
        try {
            return new URL(new URL(base), link.trim()).toString();
        } catch (Exception e) {
            return link.trim();
        }
    }

    private static String hostOf(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host != null ? host : "";
    }

    private static String firstOf(String first, String second) {
        return !isEmpty(first) ? first : (second != null ? second : "");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
