/*
 * Shows one post as a RecyclerView list. Item 0 is a header with the post body, images, link
 * preview, like and comment counters and event details, and items 1 to n are the post's comments.
 * Comment row p reads element p - 1 of the parallel lists on Post2 (comments, user names, user
 * types, user ids, times, indices) and of editModes, so these lists must keep the same order.
 * Older comments are fetched through SocialRepository, inserted at the front of the lists, and
 * then the whole adapter is redrawn. Likes, event joins and comment edits change the shared post
 * and liked fields first, redraw, and then send their request.
 */
package com.garnolio.main.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.models.SlideModel;
import com.garnolio.main.R;
import com.garnolio.main.activities.WebViewActivity;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model.CommentsResponse;
import com.garnolio.main.model2.ImageItem;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.model2.PostInteraction;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.utility.uiUtils.ZoomTransitionHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.ponnamkarthik.richlinkpreview.RichLinkView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Used for inflating rows, reading resources, starting activities and making network calls;
     * CommentEditCallback reads it too.
     */
    Context context;
    /**
     * Needed for runOnUiThread in setLinkViewVisibility and for the post options menu.
     */
    private Activity activity;
    /**
     * One flag per comment, in the same order as post.getComments(); true shows that comment's
     * edit box instead of its text. CommentEditCallback sets it back to false after a successful
     * edit.
     */
    List<Boolean> editModes;
    /**
     * Shared with the callbacks and changed in place; changes show up after notifyDataSetChanged
     * rebinds the rows.
     */
    Post2 post;
    private PostInteraction likeRequest;
    /**
     * Whether the current user likes the post or, for event posts, has joined it. The header icons
     * and both toggles read and flip this one flag.
     */
    boolean liked;
    private ViewPager viewPager;
    private FrameLayout sliderContainer;
    private LinearLayout imageContainer;
    /**
     * The header shows the older-comments row only while this is true and at least one comment is
     * loaded; each older-comments load replaces it with commentsCapacity.
     */
    boolean hasMoreComments;


    /**
     * Rebuilt on each header bind from the post's image items: full URLs here, bare resized names
     * in imageNames.
     */
    private ArrayList<SlideModel> sliderImages = new ArrayList<>();
    private ArrayList<String> imageNames = new ArrayList<>();
    /**
     * Rebuilt when a slider image is tapped; fullImageNames is what the zoom viewer receives.
     */
    private List<SlideModel> fullSizeSliderImages = new ArrayList<>();
    private List<String> fullImageNames = new ArrayList<>();
    /**
     * Preloaded link preview. When set, the header shows it directly instead of fetching a preview
     * for the URL found in the description.
     */
    private io.github.ponnamkarthik.richlinkpreview.MetaData linkMeta;


    /**
     * Without preloaded link metadata, so the header fetches the preview itself through
     * RichLinkView.setLink.
     */
    public PostAdapter(Context context, Activity activity, List<Boolean> editModes, Post2 post, boolean liked, FrameLayout sliderContainer, ViewPager viewPager, LinearLayout imageContainer, boolean hasMoreComments) {
        this.context = context;
        this.activity = activity;
        this.editModes = editModes;
        this.post = post;
        this.likeRequest = new PostInteraction();
        this.liked = liked;
        this.viewPager = viewPager;
        this.sliderContainer = sliderContainer;
        this.imageContainer = imageContainer;
        this.hasMoreComments = hasMoreComments;
    }

    public PostAdapter(Context context, Activity activity, List<Boolean> editModes, Post2 post, boolean liked, FrameLayout sliderContainer, ViewPager viewPager, LinearLayout imageContainer, boolean hasMoreComments, io.github.ponnamkarthik.richlinkpreview.MetaData linkMeta) {
        this.context = context;
        this.activity = activity;
        this.editModes = editModes;
        this.post = post;
        this.likeRequest = new PostInteraction();
        this.liked = liked;
        this.viewPager = viewPager;
        this.sliderContainer = sliderContainer;
        this.imageContainer = imageContainer;
        this.hasMoreComments = hasMoreComments;
        this.linkMeta = linkMeta;
    }

    /**
     * The index at the front of getCommentsIndices() belongs to the oldest loaded comment and
     * serves as the anchor for the "old" direction. This needs at least one loaded comment, and
     * bind only shows the trigger row when one exists.
     */
    private void loadComments(String postId, String type, Post2 post, LinearLayout layout) {

        SocialRepository.getComments(postId, type, post.getCommentsIndices().get(0), "old", new Subscriber<CommentsResponse>() {
            @Override
            public void onCompleted() {

            }

            // Errors are ignored: the row and the lists stay as they were and nothing is shown to
            // the user.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(CommentsResponse commentsResponse) {
                try {
                    // Each returned comment is inserted at index 0 of all six lists, so the
                    // response order is reversed. For a response [a, b], a goes in first and b
                    // ends up in front, giving [b, a, earlier loaded comments].
                    for (int i = 0; i < commentsResponse.comments.size(); i++) {
                        post.getComments().add(0, commentsResponse.comments.get(i).comment);
                        post.getCommentUserNames().add(0, commentsResponse.comments.get(i).userName);
                        post.getCommentUserTypes().add(0, commentsResponse.comments.get(i).memberType);
                        post.getCommentsIndices().add(0, commentsResponse.comments.get(i).index);
                        // Comment time is derived from the comment id through DateHelper.timeAgo,
                        // the same way the post time comes from the post id.
                        post.getCommentsTime().add(0, DateHelper.timeAgo(commentsResponse.comments.get(i).id));
                        post.getCommentUserIds().add(0, commentsResponse.comments.get(i).user_id);
                    }
                    // The row stays visible only while the server reports more comments and at
                    // least one comment exists, which is the same rule bind uses.
                    if (commentsResponse.commentsCapacity && post.getComments().size() > 0) {
                        layout.setVisibility(View.VISIBLE);
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                    // Stored so that the header bind triggered by notifyDataSetChanged keeps the
                    // same row visibility.
                    hasMoreComments = commentsResponse.commentsCapacity;
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, context);

    }

    /**
     * Like Toggle Logic
     */
    private void toggleLike(PostHeaderViewHolder holder) {
        // The request carries liked as it was before this tap, because it is read here before the
        // flip below.
        likeRequest.setFlag("false");
        likeRequest.setPost_id(post.getId());
        likeRequest.setLiked(String.valueOf(liked));
        likeRequest.setType(post.getPostType());

        // The counter label must hold a plain integer, as set from getLikesCount in bind. For
        // example, "4" becomes 5 on a like and 3 on an unlike.
        int count = Integer.parseInt(holder.likesCounter.getText().toString());

        if (!liked) {
            count++;
            holder.likesCounter.setText(String.valueOf(count));
            liked = true;
            post.setIsLiked(true);
            post.setLikesCount(String.valueOf(count));
            holder.likeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_liked));

        } else {
            count--;
            holder.likesCounter.setText(String.valueOf(count));
            liked = false;
            post.setIsLiked(true);
            post.setLikesCount(String.valueOf(count));
            holder.likeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_like));
        }
        // Redrawing rebinds the header, which sets likesCounter again from post.getLikesCount, so
        // the post has to be updated before this call.
        notifyDataSetChanged();

        // Sent after the local change and with no callback, so the new count and icon stay
        // whatever the request's outcome.
        SocialRepository.likePost(likeRequest, context);
    }

    /**
     * position is the zero-based comment index. Only authors whose type is "member" get a profile;
     * other types ignore the tap.
     */
    private void openCommentUserProfile(int position) {
        if (post.getCommentUserTypes().size() > 0 && post.getCommentUserTypes().get(position).equals("member")) {
            UiHelper.openProfile(post.getCommentUserIds().get(position), context);
        }
    }

    /**
     * The change goes through runOnUiThread, so it is applied on the main thread whatever thread
     * calls it. Images take priority: if the post has any image item, the preview is hidden even
     * when the fetch succeeds.
     */
    private void setLinkViewVisibility(RichLinkView richLinkView, int visibility, List<ImageItem> imageItemDto) {
        activity.runOnUiThread(() -> {
            if (imageItemDto.size() > 0) {
                richLinkView.setVisibility(View.GONE);
            } else {
                richLinkView.setVisibility(visibility);
            }
        });
    }

    //helpers methods
    /*
     * Helper methods
     * */
    final void editComment3(int position, int index, String type, String commentId, String newValue, EditText editText, TextView textView) {
        // Builds the edit request from the type, the new text, the id and the comment's server
        // index. It runs on an io thread and delivers results on the main thread to
        // CommentEditCallback, which also gets position and the views so it can update the row or
        // retry after a token refresh.
        PostInteraction updateComment = new PostInteraction();
        updateComment.setType(type);
        updateComment.setComment(newValue);
        updateComment.setId(commentId);
        updateComment.setIndex(index);
        //noinspection unchecked
        ApiClient.getSocialApis().editComment(UserPrefs.getAccessToken(), updateComment).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CommentEditCallback(this, position, index, type, commentId, newValue, editText, textView));
    }


    /**
     * Header row at adapter position 0. Views are looked up once here and filled again on every
     * bind.
     */
    public class PostHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView username, time, description, eventTitle, eventDate, eventLocation, eventCost, joinEventCounter;
        CircleImageView userProfile;
        ImageSlider imageSlider;
        public TextView commentsCounter, likesCounter;
        LinearLayout content, likeLayout, commentLayout, eventLocationLayout, eventCostLayout, eventDetailsView, eventActionLayout, olderComments;
        ImageView likeIcon, report, eventJoinIcon;
        ImageButton olderCommentsButton;
        RichLinkView richLinkView;
        /**
         * Gives code that receives this holder access to the enclosing adapter.
         */
        final PostAdapter adapter = PostAdapter.this;

        PostHeaderViewHolder(View itemView) {
            super(itemView);

            imageSlider = itemView.findViewById(R.id.carousel_view);
            description = itemView.findViewById(R.id.description);
            likeIcon = itemView.findViewById(R.id.likeIcon);
            TextView like = itemView.findViewById(R.id.like);
            TextView comments = itemView.findViewById(R.id.comment);
            commentLayout = itemView.findViewById(R.id.comment_layout);
            likeLayout = itemView.findViewById(R.id.like_layout);
            username = itemView.findViewById(R.id.username);
            eventTitle = itemView.findViewById(R.id.eventTitle);
            commentsCounter = itemView.findViewById(R.id.comments_counter);
            likesCounter = itemView.findViewById(R.id.likes_counter);
            time = itemView.findViewById(R.id.time);
            content = itemView.findViewById(R.id.content);
            userProfile = itemView.findViewById(R.id.userProfile);
            report = itemView.findViewById(R.id.report);
            eventDate = itemView.findViewById(R.id.event_date);
            eventLocation = itemView.findViewById(R.id.event_location);
            eventLocationLayout = itemView.findViewById(R.id.event_location_layout);
            eventCost = itemView.findViewById(R.id.event_cost);
            eventCostLayout = itemView.findViewById(R.id.event_cost_layout);
            LinearLayout titleLayout = itemView.findViewById(R.id.title_view);
            LinearLayout descriptionLayout = itemView.findViewById(R.id.des_view);
            eventDetailsView = itemView.findViewById(R.id.event_details_view);
            joinEventCounter = itemView.findViewById(R.id.joinEventCounter);
            eventJoinIcon = itemView.findViewById(R.id.eventJoinIcon);
            eventActionLayout = itemView.findViewById(R.id.eventActionLayout);
            CardView carousel_view = itemView.findViewById(R.id.cv);
            olderComments = itemView.findViewById(R.id.olderComments);
            olderCommentsButton = itemView.findViewById(R.id.older_comments);
            richLinkView = itemView.findViewById(R.id.richLinkView);


        }

        /**
         * Runs on every header bind. It first resets the like, comment and event sections, then
         * re-enables what this post needs. All click listeners are replaced each time.
         */
        @SuppressLint("ClickableViewAccessibility")
        void bind() {
            if (hasMoreComments && post.getComments().size() > 0) {

                olderComments.setVisibility(View.VISIBLE);
            } else {
                olderComments.setVisibility(View.GONE);
            }
            // With no comments the header is the last row, so it takes the bottom-rounded
            // background. Otherwise it is flat white and the last comment row carries the rounded
            // corners.
            if (post.getComments().size() <= 0) {
                content.setBackgroundResource(R.drawable.bottom_rounded);
                // The cast needs bottom_rounded to be a shape drawable. A ClassCastException here
                // is caught in onBindViewHolder, which skips the rest of this bind.
                GradientDrawable backgroundGradient = (GradientDrawable) content.getBackground();
                content.setBackground(backgroundGradient);
            } else {
                content.setBackgroundColor(ContextCompat.getColor(context, R.color.lyve_white));
            }
            eventTitle.setText(post.getTitle());
            String postUserId = post.getUserId();
            // The options button is made visible only for the post's own author and is not set
            // back to hidden in this method.
            if (UserPrefs.getUserId().equals(postUserId)) {
                report.setVisibility(View.VISIBLE);
            }
            likeLayout.setVisibility(View.VISIBLE);
            likesCounter.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
            commentsCounter.setVisibility(View.VISIBLE);
            likeLayout.setVisibility(View.VISIBLE);
            eventActionLayout.setVisibility(View.GONE);
            eventDetailsView.setVisibility(View.GONE);
            eventTitle.setVisibility(View.GONE);
            //set enabled or disabled likes and comments counter
            if (!BitFlags.isBit1Set(UserPrefs.getCommSettings())) {
                likeLayout.setVisibility(View.GONE);
                likesCounter.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                commentsCounter.setVisibility(View.GONE);
            }

            imageSlider.setVisibility(View.GONE);


            // A single image sets the slider height through PostHelper from its image type. Zero
            // or several images use two thirds of the screen width, so a 1080 px wide screen gives
            // 720 px.
            if (post.getImagesItemDto().size() == 1) {
                PostHelper.setSliderHeight(post.getImagesItemDto().get(0).getImageType(), imageSlider);
            } else {
                int height = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels * 2 / 3;
                imageSlider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            }
            //load images to slider

            if (post.getImagesItemDto().size() > 0) {
                imageSlider.setVisibility(View.VISIBLE);
                sliderImages = new ArrayList<>();
                imageNames = new ArrayList<>();
                for (ImageItem image : post.getImagesItemDto()) {
                    // Each slide URL is the image_base_url string followed by the resized file
                    // name.
                    sliderImages.add(new SlideModel(context.getResources().getString(R.string.image_base_url) + image.getResizedPostImage()));
                    imageNames.add(image.getResizedPostImage());
                }
                imageSlider.setImageList(sliderImages, true);
            }
            imageSlider.setItemClickListener(new com.denzcoskun.imageslider.interfaces.ItemClickListener() {
                @Override
                public void onItemSelected(int position) {
                    // On a tap the name list is rebuilt from the post. With no images it keeps
                    // whatever an earlier tap built. The tapped position is not passed on.
                    if (post.getImagesItemDto().size() > 0) {
                        fullSizeSliderImages = new ArrayList<>();
                        fullImageNames = new ArrayList<>();
                        for (ImageItem image : post.getImagesItemDto()) {


                            fullSizeSliderImages.add(new SlideModel(context.getResources().getString(R.string.image_base_url) + image.getResizedPostImage()));
                            fullImageNames.add(image.getResizedPostImage());
                        }
                    }

                    // Opens the zoom viewer inside the container, pager and slider frame given to
                    // the constructor.
                    new ZoomTransitionHelper(context, activity).open(imageContainer, imageSlider, fullImageNames, viewPager, sliderContainer);


                }
            });
            //Open user profile
            userProfile.setOnClickListener(v -> {
                // Only a "member" author has an openable profile; other author types ignore the
                // tap.
                if (post.getMemberType().equals("member")) {
                    UiHelper.openProfile(post.getUserId(), context);
                }
            });
            //Open user profile
            username.setOnClickListener(v -> {
                if (post.getMemberType().equals("member")) {
                    UiHelper.openProfile(post.getUserId(), context);
                }
            });
            // The avatar is loaded by author id and member type; the username listener below
            // follows the same member rule.
            SessionManager.loadProfileImage(post.getUserId(), post.getMemberType(), userProfile, context);

            description.setText(post.getDescription());
            username.setText(post.getUserName());
            // Post time is derived from the post id, the same way loadComments derives comment
            // times.
            time.setText(DateHelper.timeAgo(post.getId()));
            likesCounter.setText(String.valueOf(post.getLikesCount()));
            commentsCounter.setText(String.valueOf(post.getCommentsCount()));

            // Runs only when the view holds a Spannable, such as text carrying URL spans; plain
            // text is left unchanged.
            CharSequence currentText = description.getText();
            if (currentText instanceof Spannable) {
                int end = currentText.length();
                Spannable sp = (Spannable) currentText;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(currentText);
                // clearSpans drops the original URLSpans so that their default click handling is
                // replaced by the ClickableSpans added below over the same ranges.
                style.clearSpans();

                for (URLSpan url : urls) {
                    ClickableSpan clickable = new ClickableSpan() {
                        public void onClick(View view) {
                            // Phone links open the dialer, other links open in the in-app browser
                            if (url.getURL().startsWith("tel:")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.getURL()));
                                context.startActivity(intent);
                                return;
                            }
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", url.getURL());
                            context.startActivity(intent);
                        }
                    };
                    // The start and end offsets come from the original Spannable; they match
                    // because the builder copied the same characters.
                    style.setSpan(clickable, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                description.setText(style);
            }

            // extractFirstUrl returns the last match in the text (see its loop), and both the
            // preview and its click use that URL.
            String url = extractFirstUrl(description.getText().toString());
            if (url != null) {
                // Preloaded metadata is shown with no fetch and no change to visibility. Otherwise
                // the fetch callbacks set visibility through setLinkViewVisibility.
                if (linkMeta != null) {
                    richLinkView.setLinkFromMeta(linkMeta);
                } else {
                    richLinkView.setLink(url, new io.github.ponnamkarthik.richlinkpreview.ViewListener() {
                        @Override
                        public void onSuccess(boolean b) {

                            // On success the preview is shown, unless the post has images.
                            setLinkViewVisibility(richLinkView, View.VISIBLE, post.getImagesItemDto());

                            Log.d("richLinkView: status", String.valueOf(b));
                        }

                        @Override
                        public void onError(@NonNull Exception e) {
                            setLinkViewVisibility(richLinkView, View.GONE, post.getImagesItemDto());
                            Log.e("richLinkView: err", String.valueOf(e.getLocalizedMessage()), e);
                        }
                    });
                }
                // Turns off the view's own click handling so that only the listener below opens
                // the link.
                richLinkView.setDefaultClickListener(false);

                richLinkView.setClickListener((view, linkData) -> {
                    // Open the link in the in-app browser
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // Opens the URL taken from the description, not one from linkData.
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                });

            }

            // The icon follows the adapter's liked flag, so after toggleLike's redraw it matches
            // the new state.
            if (liked) {
                likeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_liked));
            } else {
                likeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_like));
            }

            likeLayout.setOnClickListener(v -> {
                // Authors cannot like their own post, so the tap is ignored.
                if (!post.getUserId().equals(UserPrefs.getUserId())) {
                    toggleLike(this);
                }
            });

            report.setOnClickListener(v -> {
                // The options menu gets the post id and type; no callback is passed.
                PostHelper.showMoreOptions(context, activity, post.getId(), post.getPostType(), null);
            });
            //load older comments when older comments clicked
            olderComments.setOnClickListener(v -> {
                // The row itself is passed so that loadComments can hide it once the server
                // reports no more comments.
                loadComments(post.getId(), post.getPostType(), post, olderComments);
            });
            // The inner button runs the same load as its row.
            olderCommentsButton.setOnClickListener(v -> {
                loadComments(post.getId(), post.getPostType(), post, olderComments);
            });


            // Event posts replace the like section with the join action and the event details. The
            // comment section keeps the visibility set above.
            if (post.getPostType().equals("event")) {
                //change visibility
                eventTitle.setVisibility(View.VISIBLE);
                likeLayout.setVisibility(View.GONE);
                likesCounter.setVisibility(View.GONE);
                likeLayout.setVisibility(View.GONE);
                eventActionLayout.setVisibility(View.VISIBLE);
                eventDetailsView.setVisibility(View.VISIBLE);

                //set data
                eventDate.setText(DateHelper.formatDayMonthTime(post.getEventDate()));
                joinEventCounter.setText(post.getNumberOfEventJoins());
                // Cost and location are shown only when longer than one character, so a value of a
                // single character is treated as empty.
                if (post.getEventCost() != null && post.getEventCost().length() > 1) {
                    eventCostLayout.setVisibility(View.VISIBLE);
                    eventCost.setText(post.getEventCost());
                }
                if (post.getEventLocation() != null && post.getEventLocation().length() > 1) {
                    eventLocationLayout.setVisibility(View.VISIBLE);
                    eventLocation.setText(post.getEventLocation());
                }


                // For events, liked doubles as the joined state.
                if (liked) {
                    eventJoinIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_joined));
                } else {
                    eventJoinIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_join));
                }


                eventActionLayout.setOnClickListener(v -> {
                    try {
                        String status;
                        // A one-element array lets the count be changed after it is handed to
                        // EventJoinObserver, since a plain int would be passed as a copy.
                        int counter[] = new int[1];
                        counter[0] = Integer.parseInt(post.getNumberOfEventJoins());
                        // The status string reflects the state before this tap: a joined user
                        // sends "going" and a user who has not joined sends "not".
                        if (liked) {
                            status = "going";
                            liked = false;

                            // The count never goes below zero. At 0, leaving keeps the stored
                            // value as it is.
                            if (counter[0] > 0) {
                                counter[0] = counter[0] - 1;
                                post.setNumberOfEventJoins(String.valueOf(counter[0]));
                            }

                        } else {
                            status = "not";
                            liked = true;
                            counter[0] = counter[0] + 1;
                            post.setNumberOfEventJoins(String.valueOf(counter[0]));

                        }

                        // The redraw happens before the request, so the new count and icon show at
                        // once.
                        notifyDataSetChanged();
                        SocialRepository.joinEvent(context, status, post.getId(), new EventJoinObserver(this, counter));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });

            }
        }
    }

    /**
     * Row for one comment. Adapter position p shows the comment at index p - 1 of the post's
     * lists.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView username, time, comment;
        CircleImageView userProfile;
        View separatorLine;
        LinearLayout contentView, editView;
        EditText commentEditText;
        Button updateButton;

        private CommentViewHolder(View itemView) {
            super(itemView);
            separatorLine = itemView.findViewById(R.id.separatorLine);
            username = itemView.findViewById(R.id.username);
            comment = itemView.findViewById(R.id.comment);
            time = itemView.findViewById(R.id.time);
            userProfile = itemView.findViewById(R.id.userProfile);
            LinearLayout content = itemView.findViewById(R.id.item_content);
            contentView = itemView.findViewById(R.id.contentView);
            commentEditText = itemView.findViewById(R.id.comment_edit_text);
            editView = itemView.findViewById(R.id.edit_view);
            updateButton = itemView.findViewById(R.id.update);

            // These listeners open the post author's profile. bind replaces both with listeners
            // that open the comment author's profile.
            userProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post.getMemberType().equals("member")) {
                        UiHelper.openProfile(post.getUserId(), context);
                    }
                }
            });
            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post.getMemberType().equals("member")) {
                        UiHelper.openProfile(post.getUserId(), context);
                    }
                }
            });
        }

        /**
         * Rows are recycled, so the avatar placeholder and the hidden edit box are reset before
         * the row is filled.
         */
        @SuppressLint("ClickableViewAccessibility")
        void bind(int position) {
            try {
                // The last row, where position equals the comment count, hides its separator.
                if (position == post.getComments().size()) {
                    separatorLine.setVisibility(View.GONE);
                }

                //default avatar until the profile image is loaded
                userProfile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.user_default));
                editView.setVisibility(View.GONE);
                comment.setVisibility(View.VISIBLE);

                username.setText(post.getCommentUserNames().get(position - 1));
                comment.setText(post.getComments().get(position - 1));
                time.setText(post.getCommentsTime().get(position - 1));
                //load the commenter's profile image
                if (post.getCommentUserIds().get(position - 1).equals(UserPrefs.getUserId())) {
                    if (UserPrefs.getResizedProfile().length() > 2) {
                        SessionManager.loadCircleImage(context, userProfile, UserPrefs.getResizedProfile());
                    }
                } else {
                    SocialRepository.getProfileImage(context, userProfile, post.getCommentUserIds().get(position - 1), post.getCommentUserTypes().get(position - 1), null);
                }
                userProfile.setOnClickListener(v -> {
                    openCommentUserProfile(position - 1);
                });
                //Open user profile
                username.setOnClickListener(v -> {
                    openCommentUserProfile(position - 1);
                });

                // In edit mode the box is filled from the comment text set just above, so a
                // recycled row shows this comment's text.
                if (editModes.get(position - 1)) {
                    editView.setVisibility(View.VISIBLE);
                    comment.setVisibility(View.GONE);
                    commentEditText.setText(comment.getText().toString());
                } else {
                    editView.setVisibility(View.GONE);
                    comment.setVisibility(View.VISIBLE);
                }

                // Same link handling as the header: dial for tel: links, the in-app browser for
                // everything else.
                CharSequence currentText = comment.getText();
                if (currentText instanceof Spannable) {
                    int end = currentText.length();
                    Spannable sp = (Spannable) currentText;
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(currentText);
                    style.clearSpans();

                    for (URLSpan url : urls) {
                        ClickableSpan clickable = new ClickableSpan() {
                            public void onClick(View view) {
                                // Phone links open the dialer, other links open in the in-app browser
                                if (url.getURL().startsWith("tel:")) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.getURL()));
                                    context.startActivity(intent);
                                    return;
                                }
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("url", url.getURL());
                                context.startActivity(intent);
                            }
                        };
                        style.setSpan(clickable, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    comment.setText(style);
                }

                // Hides the edit box at once but leaves editModes unchanged. CommentEditCallback
                // clears the flag and redraws only on success. post.getReferenceId() is passed as
                // the id.
                updateButton.setOnClickListener(v -> {
                    editView.setVisibility(View.GONE);
                    editComment3(position - 1, post.getCommentsIndices().get(position - 1), post.getPostType(), post.getReferenceId(), commentEditText.getText().toString(), commentEditText, comment);
                });

                // The bottom-rounded drawable is set first only so its GradientDrawable can be
                // read. Only the last row keeps it; the other rows become flat white.
                contentView.setBackgroundResource(R.drawable.bottom_rounded);
                GradientDrawable backgroundGradient = (GradientDrawable) contentView.getBackground();
                if (position == post.getComments().size()) {
                    contentView.setBackground(backgroundGradient);
                } else {
                    contentView.setBackgroundColor(ContextCompat.getColor(context, R.color.lyve_white));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    @Override
    public int getItemCount() {

        // A null comment list shows nothing, not even the header.
        if (post.getComments() == null) {
            return 0;
        } else if (post.getComments().size() == 0) { //if no comments then only the post header is shown
            return 1;
        }

        return post.getComments().size() + 1; //+1 to handle post layout
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 2, the header. Every other position falls back to the default type,
        // 0, and becomes a comment row.
        if (position == 0) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Bind exceptions are only logged, which can leave a row partly filled.
        try {
            if (holder instanceof CommentViewHolder) {
                ((CommentViewHolder) holder).bind(position);
            } else if (holder instanceof PostHeaderViewHolder) {
                ((PostHeaderViewHolder) holder).bind();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //different views for different viewType

        if (viewType == 2) {
            // Type 2 from getItemViewType inflates the header; any other type inflates a comment
            // row.
            View view = LayoutInflater.from(context).inflate(R.layout.post_header_view, parent, false);
            return new PostHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
            return new CommentViewHolder(view);
        }
    }

    public String extractFirstUrl(String text) {
        // set of all characters that are allowed in a URL
        String allowed = "[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*"; //most of the chars in here are probably not needed, but better safe than sorry
        // After the scheme and a colon there must be one or more "//" or single-backslash groups.
        // The rest is a run of the allowed characters, which exclude spaces, so a URL ends at the
        // first space.
        Pattern urlFinder = Pattern.compile("((https?|ftp|gopher|telnet|file):((//)|(\\\\))+" + allowed + ")", Pattern.CASE_INSENSITIVE);

        Matcher urlMatch = urlFinder.matcher(text);

        //every match is visited; the last one found is returned
        String firstURL = null;
        while (urlMatch.find()) {
            //get first character and last one
            int matchStart = urlMatch.start(0);
            int matchEnd = urlMatch.end(0);
            String parsedURL = text.substring(matchStart, matchEnd);
            firstURL = parsedURL; //a later match replaces an earlier one
        }
        return firstURL;
    }

}
