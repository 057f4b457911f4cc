/*
 * Binds a feed of posts to a RecyclerView, with an optional header row at position 0 that offers
 * post creation and shows the first ad. BitFlags.isBit1Set on the community settings decides
 * whether that header exists, and getItemCount, getItemViewType and the post lookups all use the
 * same offset, getItemCount() minus posts.size(), to turn adapter positions into post indexes.
 * Posts and ads are appended by addPosts and addAds, and clear drops the posts and the shared
 * avatar cache. Binding resets recycled views, fills text, link previews and image sliders, and
 * wires click handlers for detail screens, profiles, likes and event joins, most of them skipped
 * while the floating menu is open.
 */
package com.garnolio.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.denzcoskun.imageslider.models.SlideModel;
import com.github.clans.fab.FloatingActionMenu;
import com.garnolio.main.R;
import com.garnolio.main.adapters.holders.FeedViewHolder;
import com.garnolio.main.activities.CreatePostScreen;
import com.garnolio.main.activities.IssueDetails;
import com.garnolio.main.activities.PostDetailsScreen;
import com.garnolio.main.activities.ProjectDetailsScreen;
import com.garnolio.main.activities.WebViewActivity;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.model2.AdItem;
import com.garnolio.main.model2.ImageItem;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.utility.uiUtils.ZoomTransitionHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating the header, reading resources and starting every activity this adapter
     * opens.
     */
    Context context;
    private final Activity activity;
    /**
     * Passed through unchanged as the "flag" extra of detail screens and to the report dialog and
     * like call.
     */
    private final boolean isMemberView;
    /**
     * Both lists are replaced on each bind of a post with images, so they only ever hold the last
     * bound post's slides.
     */
    private ArrayList<SlideModel> images = new ArrayList<>();
    private ArrayList<String> imageNames = new ArrayList<>();
    /**
     * Set in onAttachedToRecyclerView and null before that; only the like handler uses it.
     */
    private RecyclerView recyclerView;
    /**
     * Stays null until the first addPosts call, and getItemCount reports 0 while it is null.
     */
    private List<Post2> posts;
    private List<AdItem> ads = new ArrayList<>();
    private final ViewPager viewPager;
    private final FrameLayout frameLayout;
    private final LinearLayout linearLayout;
    private final FloatingActionMenu floatingMenu;
    /**
     * Static, so one map is shared by every TimelineAdapter instance; it is keyed by user id and
     * emptied by clear().
     */
    private final static HashMap<String, String> profileImageCache = new HashMap<>();
    /**
     * Rebuilt on each slider item click from the clicked post's images; sliderNames is what the
     * zoom viewer receives.
     */
    private List<SlideModel> sliderImages = new ArrayList<>();
    private List<String> sliderNames = new ArrayList<>();
    /**
     * One map reused for all analytics events; each use clears it first so keys from an earlier
     * event are not sent again.
     */
    private final HashMap<String, Object> analyticsParams = new HashMap<>();

    /**
     * The ViewPager, FrameLayout and LinearLayout are only handed to ZoomTransitionHelper for the
     * full-screen image view, and floatingMenu is checked by the click handlers.
     */
    public TimelineAdapter(Activity activity, Context context, boolean isMemberView, FrameLayout frameLayout, ViewPager viewPager, LinearLayout linearLayout, FloatingActionMenu floatingMenu) {

        this.context = context;
        this.activity = activity;
        this.isMemberView = isMemberView;
        this.viewPager = viewPager;
        this.frameLayout = frameLayout;
        this.linearLayout = linearLayout;
        this.floatingMenu = floatingMenu;
    }

    /**
     * Returns null when no posts were added yet or the index is negative; an index past the end
     * throws, which onBindViewHolder's catch absorbs.
     */
    private Post2 getPostAt(int item) {
        if (posts ==null){
            return null;
        }else {
            if (item >= 0) {
                return posts.get(item);
            } else {
                return null;
            }
        }
    }

    /**
     * Keeps the first length characters when the input is at least that long, e.g. "abcdef" with 4
     * gives "abcd"; shorter, empty or null input is returned as is.
     */
    private String truncate(String input, int length) {
        if (!TextUtils.isEmpty(input) && input.length() >= length) {
            return input.substring(0, length);
        } else {
            return input;
        }
    }

    /**
     * Picks the target screen from the post type, fills the extras the detail screens read, and
     * starts it; types rejected by PostHelper.isValidPostType open nothing, and any exception
     * while building or starting is printed.
     */
    private void openPostDetails(String type, boolean flag, int position) {

        if (PostHelper.isValidPostType(type)) {
            try {
                Intent intent = null;

                switch (type) {

                    // These four types open PostDetailsScreen with the post id, unless the post
                    // belongs to a project, in which case a tracking event is sent and
                    // ProjectDetailsScreen opens with the project id as "post_id".
                    case "discussion":
                    case "recommendation":
                    case "classified":
                    case "event":
                        if (posts.get(position).getProject_id() == null) {
                            intent = new Intent(context, PostDetailsScreen.class);
                            intent.putExtra("post_id", posts.get(position).getId());
                        } else {

                            analyticsParams.clear();
                            analyticsParams.put("Project Name", posts.get(position).getTitle());
                            Analytics.trackEventWithProperties("REAL ESTATE PROJECTS", "Open a project details screen from a timeline post", analyticsParams, null, null, null);

                            intent = new Intent(context, ProjectDetailsScreen.class);
                            intent.putExtra("post_id", posts.get(position).getProject_id());
                        }
                        break;

                    case "issue":
                        intent = new Intent(context, IssueDetails.class);
                        intent.putExtra("post_id", posts.get(position).getId());
                        break;

                }

                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", posts.get(position).getPostType());
                // The boolean travels as the string "true" or "false", not as a boolean extra.
                intent.putExtra("flag", flag ? "true" : "false");
                intent.putExtra("index", "");
                intent.putExtra("userId", posts.get(position).getUserId());
                intent.putExtra("liked", posts.get(position).getIsLiked());
                intent.putExtra("key", false);
                intent.putExtra("communityId", UserPrefs.getCommunityId());
                // The cached link-preview metadata is forwarded so the detail screen can show the
                // preview without fetching it again.
                intent.putExtra("md_url", (posts.get(position).getMdUrl()));
                intent.putExtra("md_imageUrl", (posts.get(position).getMdImageurl()));
                intent.putExtra("md_description", (posts.get(position).getMdDescription()));
                intent.putExtra("md_title", (posts.get(position).getMdTitle()));
                intent.putExtra("md_siteName", (posts.get(position).getMdSitename()));
                intent.putExtra("md_mediaType", (posts.get(position).getMdMediatype()));
                intent.putExtra("md_favIcon", (posts.get(position).getMdFavicon()));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends without notifying the RecyclerView, so the caller must call a notify method
     * afterwards.
     */
    public void addPosts(List<Post2> result) {

        if (posts == null)
            posts = new ArrayList<>();

        posts.addAll(result);

    }

    @Override
    public int getItemCount() {

        if (posts == null) {
            return 0;
        }

        // With the header enabled, 0 posts give 1 row (header only) and 5 posts give 6; with it
        // disabled the count is just the number of posts.
        return (BitFlags.isBit1Set(UserPrefs.getCommSettings())) ? (posts.size() == 0 ? 1 : posts.size() + 1) : posts.size();

    }

    @Override
    public int getItemViewType(int position) {

        // Type 1 marks the header row that onCreateViewHolder inflates separately; every other row
        // keeps the default type 0.
        return (BitFlags.isBit1Set(UserPrefs.getCommSettings()) && position == 0) ? 1 : super.getItemViewType(position);

    }

    /**
     * Appends to the ad list; bindHeader only ever reads the first ad.
     */
    public void addAds(List<AdItem> result) {

        if (ads == null) {

            ads = new ArrayList<>();
        }

        ads.addAll(result);

    }

    /**
     * Removes the post rows while leaving the header in place.
     */
    public void clear() {
        if (posts != null) {

            if (!posts.isEmpty()) {
                int size = posts.size();
                // Computed before clearing so it equals the header offset: with the header and 5
                // posts the count is 6, start is 1, and rows 1 through 5 are reported removed.
                int start = getItemCount() - size;
                posts.clear();
                notifyItemRangeRemoved(start, size);
            }

        }
        if (profileImageCache != null)
            profileImageCache.clear();
    }

    /**
     * Returns the last URL found in the input, or null when nothing matches; the pattern accepts
     * the listed schemes followed by slashes or backslashes, case-insensitively.
     */
    public String extractUrl(String input) {
        String URL_REGEX = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        Pattern p = Pattern.compile(URL_REGEX, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);

        String url = null;

        // Each match overwrites url, so with two links in the text the second one is returned.
        while (m.find()) {
            int start = m.start(0);
            int end = m.end(0);
            url = input.substring(start, end);
        }

        return url;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Kept so the like handler can pass the list to SocialRepository.like.
        this.recyclerView = recyclerView;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Header rows only get bindHeader; every other holder is a FeedViewHolder.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindHeader();
        } else {

            FeedViewHolder feedHolder = (FeedViewHolder) holder;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            layoutParams.bottomMargin = 2;

            try {

                // Holders are recycled, so the report icon and the layouts below are reset to
                // defaults before this post decides what to show.
                feedHolder.reportIcon.setVisibility(View.INVISIBLE);

                // Subtracts the header offset: with the header, position 3 maps to post 2; without
                // it, position 3 maps to post 3.
                final Post2 post = getPostAt(position - (this.getItemCount() - posts.size()));

                feedHolder.likeLayout.setVisibility(View.VISIBLE);
                feedHolder.commentLayout.setVisibility(View.VISIBLE);
                feedHolder.eventTitle.setVisibility(View.GONE);
                feedHolder.actionLayout.setVisibility(View.GONE);
                feedHolder.eventDetailsLayout.setVisibility(View.GONE);
                feedHolder.likesCounter.setVisibility(View.VISIBLE);
                feedHolder.commentsCounter.setVisibility(View.VISIBLE);

                if (post != null) {

                    // A single image sets the slider height through PostHelper from that image's
                    // type; otherwise the height is two thirds of the screen width, e.g. 1080 px
                    // wide gives 720 px.
                    if (post.getImagesItemDto().size() == 1) {
                        PostHelper.setSliderHeight(post.getImagesItemDto().get(0).getImageType(), feedHolder.carousel);

                    } else {
                        feedHolder.carousel.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, (Resources.getSystem().getDisplayMetrics().widthPixels) * 2 / 3));
                    }

                    // Likes and comments are hidden entirely when the community settings bit is
                    // not set.
                    if (!BitFlags.isBit1Set(UserPrefs.getCommSettings())) {

                        feedHolder.likeLayout.setVisibility(View.GONE);
                        feedHolder.commentLayout.setVisibility(View.GONE);

                    }

                    // report icon
                    if (!post.getUserId().equals(UserPrefs.getUserId())) {

                        // Reporting is offered only on other users' posts; the index is recomputed
                        // from the holder's current adapter position at click time because rows
                        // may have shifted since binding.
                        feedHolder.reportIcon.setVisibility(View.VISIBLE);
                        feedHolder.reportIcon.setOnClickListener(view ->
                                new UiHelper(context).showReportDialog(feedHolder.getAdapterPosition() - (this.getItemCount() - posts.size()), activity, post.isReported(), post.getPostType(), post.getId(), post.getReferenceId(), this, isMemberView, posts)
                        );
                    }

                    // Avatar
                    if (SessionManager.lookupMapValue(profileImageCache, post.getUserId()) != null) {
                        // A cached avatar for this user is drawn directly; otherwise
                        // SocialRepository fetches it and receives the shared cache map.
                        SessionManager.loadCircleImage(context, feedHolder.userAvatar, profileImageCache.get(post.getUserId()));
                    } else {
                        SocialRepository.getProfileImage(context, feedHolder.userAvatar, post.getUserId(), post.getMemberType(), profileImageCache);
                    }

                    // description
                    if (post.getDescription().length() < 1) {
                        // An empty description hides the text view.
                        feedHolder.description.setVisibility(View.GONE);
                    } else {
                        feedHolder.description.setVisibility(View.VISIBLE);

                        int truncateText;
                        // The threshold is a character count taken from screen width in pixels: a
                        // 1080 px screen gives 216 characters for posts with images and 720
                        // without.
                        if (post.getImagesItemDto().size() > 0)
                            truncateText = (Resources.getSystem().getDisplayMetrics().widthPixels) / 5;
                        else
                            truncateText = (Resources.getSystem().getDisplayMetrics().widthPixels) * 2 / 3;

                        SpannableStringBuilder spanClear = new SpannableStringBuilder();
                        SpannableString spinnableString = new SpannableString(context.getString(R.string.timeline_description_see_more_text));

                        spinnableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.timeline_seeMore)), 0, context.getString(R.string.timeline_description_see_more_text).length(), 0);

                        // Longer text is cut to the threshold and followed by a space and the
                        // coloured "see more" string, set as a SPANNABLE buffer so the link block
                        // below can process it.
                        if (post.getDescription().length() > truncateText) {
                            spanClear.append(truncate(post.getDescription(), truncateText));
                            spanClear.append(" ");
                            spanClear.append(spinnableString);

                            feedHolder.description.setText(spanClear, TextView.BufferType.SPANNABLE);
                        } else {
                            feedHolder.description.setText(post.getDescription());
                        }
                    }

                    // linkify links
                    if (feedHolder.description.getText() instanceof Spannable) {
                        // distill URLSpan from text and convert into ClickableSpan
                        Spannable txt = (Spannable) feedHolder.description.getText();
                        // Rewrites each URLSpan in the shown description as a ClickableSpan over
                        // the same range, so links open inside the app instead of through the
                        // default URL handling.
                        int end = feedHolder.description.getText().length();
                        URLSpan[] urls = txt.getSpans(0, end, URLSpan.class);
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(feedHolder.description.getText());
                        for (final URLSpan span : urls) {

                            ClickableSpan cs = new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View view) {

                                    // "tel:" links open the dialer with that number; every other
                                    // link opens WebViewActivity.
                                    if (span.getURL().startsWith("tel:")) {

                                        context.startActivity(
                                                new Intent(Intent.ACTION_DIAL,
                                                        Uri.parse(span.getURL())));
                                    } else {
                                        Intent intent = new Intent(context, WebViewActivity.class);
                                        intent.putExtra("url", span.getURL());
                                        context.startActivity(intent);
                                    }
                                }
                            };
                            int start = txt.getSpanStart(span);
                            end = txt.getSpanEnd(span);
                            stringBuilder.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        }
                        feedHolder.description.setText(stringBuilder);
                    }

                    // Link previews are only shown for posts with no images; posts with images
                    // always hide the preview.
                    if (post.getImagesItemDto().size() == 0) {

                        // linkPreview
                        String mdUrl = extractUrl(feedHolder.description.getText().toString());

                        if (mdUrl != null) {

                            feedHolder.linkPreview.setVisibility(View.VISIBLE);

                            // Metadata already stored on the post is used without a network fetch,
                            // with null fields replaced by empty strings.
                            if (post.getMdUrl() != null) {
                                io.github.ponnamkarthik.richlinkpreview.MetaData metaData = new io.github.ponnamkarthik.richlinkpreview.MetaData();
                                metaData.setUrl((post.getMdUrl() == null) ? "" : post.getMdUrl());
                                metaData.setImageurl((post.getMdImageurl() == null) ? "" : post.getMdImageurl());
                                metaData.setDescription((post.getMdDescription() == null) ? "" : post.getMdDescription());
                                metaData.setTitle((post.getMdTitle() == null) ? "" : post.getMdTitle());
                                metaData.setSitename((post.getMdSitename() == null) ? "" : post.getMdSitename());
                                metaData.setMediatype((post.getMdMediatype() == null) ? "" : post.getMdMediatype());
                                metaData.setFavicon((post.getMdFavicon() == null) ? "" : post.getMdFavicon());
                                feedHolder.linkPreview.setLinkFromMeta(metaData);
                            } else {
                                // Without stored metadata the preview is fetched, and on success
                                // its metadata is written back into the post so later binds take
                                // the stored branch above.
                                feedHolder.linkPreview.setLink(mdUrl, new io.github.ponnamkarthik.richlinkpreview.ViewListener() {
                                    @Override
                                    public void onSuccess(boolean status) {

                                        if (posts.size() != 0) {

                                            Post2 mPost = post;

                                            mPost.setMdUrl(feedHolder.linkPreview.getMetaData().getUrl());
                                            mPost.setMdImageurl(feedHolder.linkPreview.getMetaData().getImageurl());
                                            mPost.setMdDescription(feedHolder.linkPreview.getMetaData().getDescription());
                                            mPost.setMdTitle(feedHolder.linkPreview.getMetaData().getTitle());
                                            mPost.setMdSitename(feedHolder.linkPreview.getMetaData().getSitename());
                                            mPost.setMdMediatype(feedHolder.linkPreview.getMetaData().getMediatype());
                                            mPost.setMdFavicon(feedHolder.linkPreview.getMetaData().getFavicon());

                                            Log.d("richLinkView: status", String.valueOf(status));

                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                        // The hide is posted to the UI thread because it changes a
                                        // view from the error callback.
                                        activity.runOnUiThread(() -> feedHolder.linkPreview.setVisibility(View.GONE));
                                        Log.e("richLinkView: err", String.valueOf(e.getLocalizedMessage()), e);
                                    }
                                });
                            }

                            // The library's own click handling is turned off and a click opens the
                            // URL extracted from the description in WebViewActivity.
                            feedHolder.linkPreview.setDefaultClickListener(false);
                            feedHolder.linkPreview.setClickListener((view, url) -> {
                                final Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("url", mdUrl);
                                context.startActivity(intent);
                            });
                        } else {
                            feedHolder.linkPreview.setVisibility(View.GONE);
                        }
                    } else
                        feedHolder.linkPreview.setVisibility(View.GONE);

                    // comment layout
                    if (post.getProject_id() == null && BitFlags.isBit1Set(UserPrefs.getCommSettings())) {
                        feedHolder.commentLayout.setVisibility(View.VISIBLE);
                    } else {
                        feedHolder.commentLayout.setVisibility(View.GONE);
                    }
                    // like icon
                    feedHolder.eventDetailsLayout.setVisibility(View.GONE);
                    if (post.getIsLiked())
                        feedHolder.likeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_liked));
                    else
                        feedHolder.likeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_like));

                    feedHolder.time.setText(post.getTime());

                    feedHolder.username.setText(post.getUserName());

                    // Each click handler here returns early while floatingMenu.isOpened() is true.
                    feedHolder.commentLayout.setOnClickListener(view -> {

                        if (floatingMenu.isOpened())
                            return;

                        Analytics.logFirebaseEvent(activity, "Timeline", "Timeline Comment");
                        openPostDetails(post.getPostType(), isMemberView, feedHolder.getAdapterPosition() - (this.getItemCount() - posts.size()));
                    });

                    // Slider
                    feedHolder.carousel.setVisibility(View.GONE);

                    // The slider is hidden by default and filled with full image URLs, built from
                    // the image_base_url string and each resized image name, only when the post
                    // has images.
                    if (post.getImagesItemDto().size() > 0) {

                        feedHolder.carousel.setVisibility(View.VISIBLE);

                        images = new ArrayList<>();
                        imageNames = new ArrayList<>();

                        for (ImageItem postImage : post.getImagesItemDto()) {
                            images.add(new SlideModel(context.getResources().getString(R.string.image_base_url) + postImage.getResizedPostImage()));
                            imageNames.add(postImage.getResizedPostImage());
                        }

                        feedHolder.carousel.setImageList(images, true);

                    }

                    // Project posts open ProjectDetailsScreen with a tracking event and without
                    // the floating-menu check; other posts open the zoomed image viewer.
                    feedHolder.carousel.setItemClickListener(i -> {

                        if (post.getProject_id() == null) {

                            if (floatingMenu.isOpened())
                                return;

                            if (post.getImagesItemDto().size() > 0) {

                                sliderImages = new ArrayList<>();
                                sliderNames = new ArrayList<>();

                                for (ImageItem postImage : post.getImagesItemDto()) {
                                    sliderImages.add(new SlideModel(context.getResources().getString(R.string.image_base_url) + postImage.getResizedPostImage()));
                                    sliderNames.add(postImage.getResizedPostImage());
                                }

                            }

                            new ZoomTransitionHelper(context, activity).open(linearLayout, feedHolder.carousel, sliderNames, viewPager, frameLayout);

                        } else {

                            analyticsParams.clear();
                            analyticsParams.put("Project Name", post.getTitle());
                            Analytics.trackEventWithProperties("REAL ESTATE PROJECTS", "Open a project details screen from a timeline post", analyticsParams, null, null, null);

                            Intent intent = new Intent(context, ProjectDetailsScreen.class);
                            intent.putExtra("post_id", post.getProject_id());
                            context.startActivity(intent);
                        }
                    });
                    // OnClicks
                    feedHolder.carousel.setOnClickListener(view -> {
                        if (floatingMenu.isOpened())
                            return;

                        openPostDetails(post.getPostType(), isMemberView, feedHolder.getAdapterPosition() - (this.getItemCount() - posts.size()));
                    });

                    feedHolder.description.setOnClickListener(view -> {
                        if (floatingMenu.isOpened())
                            return;

                        openPostDetails(post.getPostType(), isMemberView, feedHolder.getAdapterPosition() - (this.getItemCount() - posts.size()));
                    });


                    // counters
                    feedHolder.commentsCounter.setText(post.getCommentsCount());
                    // The counters are strings on Post2 and are shown as they are.
                    feedHolder.likesCounter.setText(post.getLikesCount());


                    feedHolder.likeLayout.setOnClickListener(view -> {

                        if (floatingMenu.isOpened())
                            return;

                        try {
                            Analytics.logFirebaseEvent(activity, "Timeline", "Timeline Like");

                            // Like state, counters and the server call are handled by
                            // SocialRepository, which receives the current post index and the
                            // whole list.
                            SocialRepository.like(feedHolder.getAdapterPosition() - (this.getItemCount() - posts.size()), context, post.getIsLiked(), feedHolder.likeIcon, recyclerView, post.getUserId(), isMemberView, post.getId(), post.getPostType(), post.getLikesCount(), posts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    feedHolder.contentLayout.setOnClickListener(view -> {

                        if (floatingMenu.isOpened())
                            return;

                        openPostDetails(post.getPostType(), isMemberView, feedHolder.getAdapterPosition() - (this.getItemCount() - posts.size()));
                    });
                    feedHolder.userAvatar.setOnClickListener(view -> {

                        if (floatingMenu.isOpened())
                            return;

                        // Profiles open only for members; other member types ignore the tap.
                        if (post.getMemberType().equals("member"))
                            UiHelper.openProfile(post.getUserId(), context);

                    });
                    feedHolder.username.setOnClickListener(view -> {

                        if (floatingMenu.isOpened())
                            return;

                        if (post.getMemberType().equals("member"))
                            UiHelper.openProfile(post.getUserId(), context);

                    });

                    // Events reuse the like data as a join: the like row is hidden, joinCounter
                    // shows the likes count and joinIcon reflects isLiked.
                    if (post.getPostType().equals("event")) {

                        feedHolder.eventTitle.setVisibility(View.VISIBLE);

                        feedHolder.eventTitle.setText(post.getTitle());

                        feedHolder.likeLayout.setVisibility(View.GONE);

                        feedHolder.likesCounter.setVisibility(View.GONE);

                        feedHolder.actionLayout.setVisibility(View.VISIBLE);

                        feedHolder.eventDetailsLayout.setVisibility(View.VISIBLE);

                        feedHolder.eventDate.setText(DateHelper.formatDayMonthTime(post.getEventDate()));

                        feedHolder.joinCounter.setText(post.getLikesCount());

                        feedHolder.eventCostLayout.setVisibility(View.GONE);
                        feedHolder.eventLocationLayout.setVisibility(View.GONE);
                        // Cost and location rows appear only when their text is longer than one
                        // character.
                        if (post.getEventCost() != null) {

                            if (post.getEventCost().length() > 1) {
                                feedHolder.eventCostLayout.setVisibility(View.VISIBLE);
                                feedHolder.eventCost.setText(post.getEventCost());
                            }
                        }

                        if (post.getEventLocation() != null) {

                            if (post.getEventLocation().length() > 1) {

                                feedHolder.eventLocationLayout.setVisibility(View.VISIBLE);
                                feedHolder.eventLocation.setText(post.getEventLocation());
                            }
                        }


                        if (post.getIsLiked())
                            feedHolder.joinIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_joined));
                        else
                            feedHolder.joinIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_join));


                        feedHolder.actionLayout.setOnClickListener(view -> {

                            if (floatingMenu.isOpened())
                                return;

                            try {
                                String flag;
                                // A non-numeric count throws here and the catch below swallows it,
                                // so nothing changes. The array lets the LikeSubscriber share
                                // the same counter.
                                final int[] likesCount = {Integer.parseInt(post.getLikesCount())};
                                // Toggles locally before the server call: liked with count "3"
                                // sends "going", sets isLiked false and count 2; not liked with
                                // "3" sends "not", sets true and 4; a count of 0 is never
                                // decremented.
                                if (post.getIsLiked()) {
                                    flag = "going";
                                    post.setIsLiked(false);
                                    if (likesCount[0] > 0) {
                                        likesCount[0]--;
                                        post.setLikesCount(String.valueOf(likesCount[0]));
                                    }
                                } else {
                                    flag = "not";
                                    post.setIsLiked(true);
                                    likesCount[0]++;
                                    post.setLikesCount(String.valueOf(likesCount[0]));
                                }
                                // Redraws all rows so the new join state and count appear before
                                // the server answers.
                                notifyDataSetChanged();
                                //action
                                SocialRepository.joinEvent(context, flag, post.getReferenceId(), new LikeSubscriber(this, post, likesCount));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View type 1 comes only from getItemViewType's header case.
        if (viewType == 1) {
            final View view = LayoutInflater.from(context).inflate(R.layout.timeline_create_post_header, parent, false);
            return new HeaderViewHolder(view);
        }

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_layout, parent, false);
        return new FeedViewHolder(view);
    }

    /**
     * Inner class, so it reads the adapter's context, ads, floatingMenu and analyticsParams
     * directly.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        LinearLayout headerContainer;
        CircleImageView userProfileImage;
        ImageView adsImage;

        HeaderViewHolder(View itemView) {
            super(itemView);

            headerContainer = itemView.findViewById(R.id.post_view);
            userProfileImage = itemView.findViewById(R.id.userProfile);
            adsImage = itemView.findViewById(R.id.adsImageView);
            CardView adsContent = itemView.findViewById(R.id.adsContent);

        }

        /**
         * Shows the container when the settings bit is set but never hides it here, and loads the
         * current user's avatar without the shared cache.
         */
        void bindHeader() {

            if (BitFlags.isBit1Set(UserPrefs.getCommSettings())) {
                headerContainer.setVisibility(View.VISIBLE);
            }

            headerContainer.setOnClickListener(view -> {
                if (floatingMenu.isOpened())
                    return;

                final Intent intent = new Intent(context, CreatePostScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            });


            SocialRepository.getProfileImage(context, userProfileImage, UserPrefs.getUserId(), "member", null);

            // The ad image is hidden when there is no ad list, no first ad, or no image on the
            // first ad.
            if (ads == null || ads.size() == 0 || ads.get(0) == null) {
                adsImage.setVisibility(View.GONE);
            } else {

                if (ads.get(0).getImage() == null) {
                    adsImage.setVisibility(View.GONE);
                } else {
                    adsImage.setVisibility(View.VISIBLE);
                    PostHelper.loadImage(context, adsImage, ads.get(0).getImage());

                    adsImage.setOnClickListener(view -> {
                        // A missing website shows a toast, yet openUrl is still called and the
                        // click is still tracked.
                        if (ads.get(0).getWebSite() == null) {
                            Toast.makeText(context, R.string.generic_error, Toast.LENGTH_LONG).show();
                        }

                        UiHelper.openUrl(context, ads.get(0).getWebSite());

                        analyticsParams.clear();
                        analyticsParams.put("Ad URL", ads.get(0).getWebSite());
                        analyticsParams.put("Ad Name", ads.get(0).getName());
                        analyticsParams.put("Ad Client Name", ads.get(0).getClientName());
                        Analytics.trackEventWithProperties("SOCIAL", "Click Timeline Ad", analyticsParams, null, null, null);
                    });
                }
            }
        }
    }

}
