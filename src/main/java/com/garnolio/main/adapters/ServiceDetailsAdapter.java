/*
 * Shows a service or issue post as a RecyclerView list. Row 0 is a header with the post's title,
 * status, images and issue controls, and rows 1..n show the post's comments, read from parallel
 * lists in post at index row - 1. Comment edits, issue cancellation, reopening and loading older
 * comments are API calls whose callbacks change post or commentEditFlags and then call
 * notifyDataSetChanged to rebind. Cancel and edit go through the package's subscriber classes: on
 * a 401 they refresh the token and call deleteIssue or editComment2 again with the saved
 * arguments. commentEditFlags must keep the same length and order as the comment lists.
 */
package com.garnolio.main.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.interfaces.ItemClickListener;
import com.denzcoskun.imageslider.models.SlideModel;
import com.garnolio.main.R;
import com.garnolio.main.activities.IssueDetails;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model2.ImageItem;
import com.garnolio.main.model2.IssueRequest;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.model2.PostInteraction;
import com.garnolio.main.model2.PostRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.model.CommentsResponse;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.utility.uiUtils.ZoomTransitionHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ServiceDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    Activity activity;
    /**
     * One flag per comment, in the same order as post.getComments(). True makes bind show the edit
     * box instead of the text. loadOlderComments prepends false entries so the flags stay aligned.
     */
    List<Boolean> commentEditFlags;
    /**
     * Decides whether row 1 offers the older-comments control. It is replaced by
     * response.commentsCapacity after each load of older comments.
     */
    boolean hasMoreComments;
    /**
     * Header carousel slides built from full image URLs. They are rebuilt on each header bind,
     * next to the bare resized-image names in the following list.
     */
    private ArrayList<SlideModel> sliderImages = new ArrayList<>();
    private ArrayList<String> sliderImageNames = new ArrayList<>();
    /**
     * Rebuilt on each header image click. Only the names list is handed to ZoomTransitionHelper.
     */
    private List<SlideModel> fullscreenImages = new ArrayList<>();
    private List<String> fullscreenImageNames = new ArrayList<>();
    /**
     * Same pairing as the header lists, but holding the single image of the comment being bound or
     * clicked.
     */
    private ArrayList<SlideModel> commentSliderImages = new ArrayList<>();
    private ArrayList<String> commentSliderImageNames = new ArrayList<>();
    private List<SlideModel> fullscreenCommentImages = new ArrayList<>();
    private List<String> fullscreenCommentImageNames = new ArrayList<>();
    /**
     * Source for every row. Comment data lives in parallel lists (text, user names, ids, types,
     * times, server indices, images) that are read at the same index.
     */
    Post2 post;
    private ViewPager imagePager;
    private FrameLayout imageContainer;
    private LinearLayout pagerContainer;
    /**
     * Compared with "issue" in the header bind to switch on the issue-only views: status, location
     * and the cancel button.
     */
    private String listType;

    public ServiceDetailsAdapter(Context context, Activity activity, List<Boolean> commentEditFlags,
                                 Post2 post, boolean hasMoreComments, FrameLayout imageContainer, ViewPager imagePager, LinearLayout pagerContainer, String listType, boolean hasMoreComments2) {
        new HashMap<>();
        this.context = context;
        this.activity = activity;
        this.commentEditFlags = commentEditFlags;
        this.post = post;
        new PostInteraction();
        this.imagePager = imagePager;
        this.imageContainer = imageContainer;
        this.pagerContainer = pagerContainer;
        this.listType = listType;
        this.hasMoreComments = hasMoreComments2;
    }

    /**
     * Row for one comment: adapter row p shows comment p - 1, because row 0 is the header.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLayout;
        View separatorLine;
        TextView usernameView;
        TextView commentView;
        TextView timeView;
        CircleImageView userProfileView;
        EditText commentEditText;
        LinearLayout editView;
        Button updateButton;
        LinearLayout olderCommentsLayout;
        ImageButton olderCommentsButton;
        ImageSlider carouselView;

        private CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.contentView);
            separatorLine = itemView.findViewById(R.id.separatorLine);
            usernameView = itemView.findViewById(R.id.username);
            commentView = itemView.findViewById(R.id.comment);
            timeView = itemView.findViewById(R.id.time);
            userProfileView = itemView.findViewById(R.id.userProfile);
            LinearLayout itemContent = itemView.findViewById(R.id.item_content);
            commentEditText = itemView.findViewById(R.id.comment_edit_text);
            editView = itemView.findViewById(R.id.edit_view);
            updateButton = itemView.findViewById(R.id.update);
            olderCommentsLayout = itemView.findViewById(R.id.olderComments);
            olderCommentsButton = itemView.findViewById(R.id.older_comments);
            carouselView = itemView.findViewById(R.id.carousel_view);

            // These two listeners open the post author's profile, but bind replaces both with
            // listeners for the commenter on that row.
            userProfileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post.getMemberType().equals("member")) {
                        //Member
                        UiHelper.openProfile(post.getUserId(), context);
                    }
                }
            });

            usernameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (post.getMemberType().equals("member")) {
                        //Member
                        UiHelper.openProfile(post.getUserId(), context);
                    }
                }
            });
        }

        @SuppressLint("NewApi")
        void bind(int position) {
            // An exception at any step, such as an index past the end of one of the parallel
            // lists, is printed and stops the rest of this row's binding.
            try {

                //Show older comments button
                if (hasMoreComments) {
                    if (post.getComments().size() > 0) {
                        if (position == 1) {
                            olderCommentsLayout.setVisibility(View.VISIBLE);
                        } else {
                            olderCommentsLayout.setVisibility(View.GONE);
                        }
                    } else {
                        olderCommentsLayout.setVisibility(View.GONE);
                    }
                } else {
                    olderCommentsLayout.setVisibility(View.GONE);
                }

                //Disable separator line for last element
                if (position == post.getComments().size()) {
                    separatorLine.setVisibility(View.GONE);
                }

                //Set Background
                contentLayout.setBackgroundResource(R.drawable.top_rounded);
                GradientDrawable commentsBackTop = (GradientDrawable) contentLayout.getBackground();

                contentLayout.setBackgroundResource(R.drawable.bottom_rounded);
                GradientDrawable commentsBackBottom = (GradientDrawable) contentLayout.getBackground();

                // With 3 comments, row 1 is top-rounded, row 2 plain white and row 3
                // bottom-rounded. With a single comment, row 1 is also the last row, and the top
                // shape wins because this check comes first.
                if (position == 1) {
                    contentLayout.setBackground(commentsBackTop);
                } else {
                    if (position == post.getComments().size()) {
                        contentLayout.setBackground(commentsBackBottom);
                    } else {
                        contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.lyve_white));
                    }
                }

                // Resets state a recycled holder may carry: default avatar, edit box hidden, text
                // shown.
                userProfileView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.user_default));
                editView.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
                usernameView.setText(post.getCommentUserNames().get(position - 1));
                commentView.setText(post.getComments().get(position - 1));
                timeView.setText(post.getCommentsTime().get(position - 1));

                // Your own comments use the stored resized profile image, loaded only when that
                // path is longer than two characters. Other comments fetch the avatar by commenter
                // id and user type.
                if (post.getCommentUserIds().get(position - 1).equals(UserPrefs.getUserId())) {
                    if (UserPrefs.getResizedProfile().length() > 2) {
                        SessionManager.loadCircleImage(context, userProfileView, UserPrefs.getResizedProfile());
                    }
                } else {
                    SocialRepository.getProfileImage(context, userProfileView, post.getCommentUserIds().get(position - 1),
                            post.getCommentUserTypes().get(position - 1), null);
                }

                // Replaces the constructor's author listeners with ones for this comment's writer,
                // using the zero-based index.
                userProfileView.setOnClickListener(view -> openCommenterProfile(position - 1));

                usernameView.setOnClickListener(view -> openCommenterProfile(position - 1));

                //Edit Comment
                if (commentEditFlags.get(position - 1)) {
                    editView.setVisibility(View.VISIBLE);
                    commentView.setVisibility(View.GONE);
                    commentEditText.setText(commentView.getText().toString());
                } else {
                    editView.setVisibility(View.GONE);
                    commentView.setVisibility(View.VISIBLE);
                }

                // Hides the box at once. The comment list changes only when EditCommentSubscriber
                // receives "success".
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editView.setVisibility(View.GONE);

                        // position - 1 addresses the local lists, and getCommentsIndices supplies
                        // the server index that the edit API expects.
                        editComment2(position - 1, post.getCommentsIndices().get(position - 1),
                                post.getPostType(), post.getReferenceId(),
                                commentEditText.getText().toString(), commentEditText, commentView);
                    }
                });

                // The layout and its inner button start the same load.
                olderCommentsLayout.setOnClickListener(view -> loadOlderComments(post.getId(),
                        post.getPostType(), post, olderCommentsLayout));

                olderCommentsButton.setOnClickListener(view -> loadOlderComments(post.getId(),
                        post.getPostType(), post, olderCommentsLayout));

                //Carousel image
                if (post.getCommentsImagesItemDto() == null) {
                    return;
                }

                // The slider height follows the image type of this comment's image.
                if (post.getCommentsImagesItemDto().get(position - 1) != null) {
                    PostHelper.setSliderHeight(post.getCommentsImagesItemDto().get(position - 1).getImageType(), carouselView);
                }

                // Hidden by default and shown only when this comment has an image. Each comment
                // supplies one image, so the carousel holds one slide.
                carouselView.setVisibility(View.GONE);
                if (post.getCommentsImagesItemDto().get(position - 1) != null) {
                    carouselView.setVisibility(View.VISIBLE);
                    commentSliderImages = new ArrayList<>();
                    commentSliderImageNames = new ArrayList<>();

                    // The slide URL is the image_base_url string resource followed by the resized
                    // image name; the names list keeps only the bare name.
                    commentSliderImages.add(new SlideModel(context.getResources().getString(R.string.image_base_url)
                            + post.getCommentsImagesItemDto().get(position - 1).getResizedPostImage()));
                    commentSliderImageNames.add(post.getCommentsImagesItemDto().get(position - 1).getResizedPostImage());
                    carouselView.setImageList(commentSliderImages, true);
                }

                // A click rebuilds the fullscreen lists from this comment's image and opens the
                // zoom view with the names list.
                carouselView.setItemClickListener(i -> {
                    if (post.getCommentsImagesItemDto().get(position - 1) != null) {
                        fullscreenCommentImages = new ArrayList<>();
                        fullscreenCommentImageNames = new ArrayList<>();

                        fullscreenCommentImages.add(new SlideModel(context.getResources().getString(R.string.image_base_url)
                                + post.getCommentsImagesItemDto().get(position - 1).getResizedPostImage()));
                        fullscreenCommentImageNames.add(post.getCommentsImagesItemDto().get(position - 1).getResizedPostImage());
                    }

                    ZoomTransitionHelper zoomTransitionHelper = new ZoomTransitionHelper(context, activity);
                    zoomTransitionHelper.open(pagerContainer, carouselView, fullscreenCommentImageNames,
                            imagePager, imageContainer);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Header row at row 0, showing the post's own details rather than a comment.
     */
    public class IssueHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView requestTitleView;
        TextView requestCategoryView;
        ImageSlider carouselView;
        TextView descriptionView;
        FrameLayout rateFrame;
        LinearLayout appointmentView;
        ImageButton cancelButton;
        TextView issueLocationView;
        TextView issueStatusView;
        LinearLayout issueView;
        TextView serviceStatusView;
        LinearLayout reopenContainer;
        ImageButton reopenButton;

        IssueHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            requestTitleView = itemView.findViewById(R.id.requestTitle);
            requestCategoryView = itemView.findViewById(R.id.requestCategory);
            TextView appointmentDateView = itemView.findViewById(R.id.plannedDate);
            carouselView = itemView.findViewById(R.id.carousel_view);
            TextView appointmentOfUnitView = itemView.findViewById(R.id.appointmentOfUnit);
            descriptionView = itemView.findViewById(R.id.requestDescription);
            descriptionView.setVisibility(View.VISIBLE);
            rateFrame = itemView.findViewById(R.id.rateFrameLayout);
            LinearLayout rateLayout = itemView.findViewById(R.id.rate_layout);
            RatingBar ratingBar = itemView.findViewById(R.id.rating);
            appointmentView = itemView.findViewById(R.id.appointmentView);
            ImageView imageView = itemView.findViewById(R.id.appointmentImage);
            cancelButton = itemView.findViewById(R.id.cancelService);
            issueLocationView = itemView.findViewById(R.id.issueLocation);
            issueStatusView = itemView.findViewById(R.id.issueStatus);
            issueView = itemView.findViewById(R.id.issueView);
            serviceStatusView = itemView.findViewById(R.id.serviceStatus);
            reopenContainer = itemView.findViewById(R.id.reopen_container);
            reopenButton = itemView.findViewById(R.id.reopen_button);
        }

        void bind() {
            //Issue
            if (listType.equals("issue")) {
                issueView.setVisibility(View.VISIBLE);
                rateFrame.setVisibility(View.GONE);
                appointmentView.setVisibility(View.GONE);
                requestCategoryView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                serviceStatusView.setVisibility(View.GONE);

                issueStatusView.setText(context.getString(R.string.my_issues_status, post.getPostStatus()));
                // A null location hides the location line instead of formatting it.
                if (post.getLocation() != null) {
                    issueLocationView.setText(context.getString(R.string.my_issues_location, post.getLocation()));
                } else {
                    issueLocationView.setVisibility(View.GONE);
                }

                //Show reopen button
                if (post.getPostStatus().toLowerCase().equals("closed") && post.enableReopen()) {
                    reopenContainer.setVisibility(View.VISIBLE);
                }
            }

            // These lines run for every list type. For issues, serviceStatusView and
            // requestCategoryView are filled but stay hidden.
            serviceStatusView.setText(post.getPostStatus());
            requestTitleView.setText(post.getTitle());
            requestCategoryView.setText(post.getRequestCategory());
            descriptionView.setText(post.getDescription());

            carouselView.setVisibility(View.GONE);

            // With one image, the height comes from its image type. Otherwise the height is fixed
            // at two thirds of the screen width, for example 720 px on a screen 1080 px wide.
            if (post.getImagesItemDto().size() == 1) {
                PostHelper.setSliderHeight(post.getImagesItemDto().get(0).getImageType(), carouselView);
            } else {
                int height = Resources.getSystem().getDisplayMetrics().widthPixels * 2 / 3;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                carouselView.setLayoutParams(params);
            }

            // Each image of the post is added in list order, so slide i matches name i.
            if (post.getImagesItemDto().size() > 0) {
                carouselView.setVisibility(View.VISIBLE);
                sliderImages = new ArrayList<>();
                sliderImageNames = new ArrayList<>();

                for (ImageItem image : post.getImagesItemDto()) {
                    sliderImages.add(new SlideModel(context.getResources().getString(R.string.image_base_url)
                            + image.getResizedPostImage()));
                    sliderImageNames.add(image.getResizedPostImage());
                }

                carouselView.setImageList(sliderImages, true);
            }

            // Clicking any slide opens the zoom view with all of the post's image names. The
            // clicked index i is not used.
            carouselView.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemSelected(int i) {
                    if (post.getImagesItemDto().size() > 0) {
                        fullscreenImages = new ArrayList<>();
                        fullscreenImageNames = new ArrayList<>();

                        for (ImageItem image : post.getImagesItemDto()) {
                            fullscreenImages.add(new SlideModel(context.getResources().getString(R.string.image_base_url)
                                    + image.getResizedPostImage()));
                            fullscreenImageNames.add(image.getResizedPostImage());
                        }
                    }

                    ZoomTransitionHelper zoomTransitionHelper = new ZoomTransitionHelper(context, activity);
                    zoomTransitionHelper.open(pagerContainer, carouselView, fullscreenImageNames,
                            imagePager, imageContainer);
                }
            });

            // The dialog cannot be dismissed without an answer. "Yes" sends status "open". On
            // success the post is reloaded through the activity, the IssueDetails screen that
            // hosts this adapter.
            reopenButton.setOnClickListener(view -> new android.app.AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.reopen_dialog_title))
                    .setMessage(context.getString(R.string.reopen_message, post.getPostType().toLowerCase()))
                    .setPositiveButton("Yes", (dialog, which) -> {
                        //Perform reopen request
                        PostRequest postRequest = new PostRequest();
                        postRequest.setId(post.getId());
                        postRequest.setStatus("open");
                        postRequest.setType(post.getPostType());

                        // The request runs on the io scheduler and the result is delivered on the
                        // main thread. Errors are passed to ApiErrorHandler.
                        ApiClient.getServices().updateRequestStatus(UserPrefs.getAccessToken(), postRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(response -> {
                                    ((IssueDetails) activity).refreshData();
                                    notifyDataSetChanged();
                                }, throwable -> ApiErrorHandler.handelErrorCodes(throwable, context, false, false, false, false));
                    }).setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .show());

            //Cancel issue
            cancelButton.setOnClickListener(view -> confirmCancelIssue(post.getId()));
        }
    }

    /**
     * One header row plus one row per comment. For example, 3 comments give 4 rows and an empty
     * list gives only the header. A null comment list gives no rows at all, not even the header.
     */
    @Override
    public int getItemCount() {
        if (post.getComments() == null) {
            return 0;
        } else {
            if (post.getComments().size() == 0) {
                return 1;
            } else {
                return post.getComments().size() + 1;
            }
        }
    }

    /**
     * Row 0 gets type 2, the header. Other rows fall back to RecyclerView's default type 0, which
     * onCreateViewHolder treats as a comment.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 2;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Chooses the bind method by holder class. Exceptions from binding are printed, not rethrown.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof CommentViewHolder) {
                ((CommentViewHolder) holder).bind(position);
            } else if (holder instanceof IssueHeaderViewHolder) {
                ((IssueHeaderViewHolder) holder).bind();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must match the 2 returned by getItemViewType. Any other type inflates a comment row.
        if (viewType == 2) {
            //Return header
            @SuppressLint("InflateParams")
            View itemView = LayoutInflater.from(context).inflate(R.layout.service_issue_header_view, parent, false);

            return new IssueHeaderViewHolder(itemView);
        } else {
            @SuppressLint("InflateParams")
            View itemView = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);

            return new CommentViewHolder(itemView);
        }
    }

    /**
     * Called from the cancel confirmation and again from RetryCancelIssueSubscriber after a token
     * refresh. The request type is always "issue".
     */
    final void deleteIssue(String postId) {
        IssueRequest request = new IssueRequest();
        request.setId(postId);
        request.setType("issue");

        // Results arrive on the main thread, so CancelIssueSubscriber can show toasts and call
        // onBackPressed.
        ApiClient.getIssue().deletePost(UserPrefs.getAccessToken(), request)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CancelIssueSubscriber(this, postId));
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Only "yes" sends the delete; "no" just
     * closes the dialog.
     */
    private void confirmCancelIssue(String postId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setMessage(context.getString(R.string.my_issues_cancel_alertDialog_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), (dialog, id) -> deleteIssue(postId))
                .setNegativeButton(context.getString(R.string.no), (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shared by the update button and RetryEditCommentSubscriber. position is the local list
     * index, and index is the server's comment index.
     */
    final void editComment2(int position, int index, String postType, String id,
                            String comment, EditText commentEditText, TextView commentView) {

        PostInteraction postInteraction = new PostInteraction();
        postInteraction.setType(postType);
        postInteraction.setComment(comment);
        postInteraction.setId(id);
        postInteraction.setIndex(index);

        // EditCommentSubscriber receives every argument so that a 401 can replay this exact call.
        ApiClient.getSocialApis().editComment(UserPrefs.getAccessToken(), postInteraction)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new EditCommentSubscriber(this, position, index, postType, id, comment, commentEditText, commentView));
    }

    /**
     * Sends the server index of the first loaded comment, with direction "old", as the anchor. The
     * control that calls this is visible only when comments exist, so element 0 is present.
     */
    private void loadOlderComments(String postId, String postType, Post2 post, LinearLayout olderCommentsLayout) {
        SocialRepository.getComments(postId, postType, post.getCommentsIndices().get(0),
                "old", new Subscriber<CommentsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                    }

                    @Override
                    public void onNext(CommentsResponse response) {
                        try {
                            // Each fetched comment goes to index 0, so the response order is
                            // reversed. For existing [x] and response [a, b], the result is [b, a,
                            // x]. All eight lists are prepended together to stay aligned.
                            for (int i = 0; i < response.comments.size(); i++) {
                                post.getComments().add(0, response.comments.get(i).comment);
                                post.getCommentUserNames().add(0, response.comments.get(i).userName);
                                post.getCommentUserTypes().add(0, response.comments.get(i).memberType);
                                post.getCommentsIndices().add(0, response.comments.get(i).index);
                                post.getCommentsTime().add(0, DateHelper.timeAgo(response.comments.get(i).id));
                                post.getCommentUserIds().add(0, response.comments.get(i).user_id);

                                post.getCommentsImagesItemDto().add(0, ImageItem.fromPostDTO(response.comments.get(i).imagesObject));
                                // New rows get a false flag, so they open showing text, and the
                                // flags stay aligned with the comments.
                                commentEditFlags.add(0, false);
                            }

                            //Check if have more comments
                            hasMoreComments = response.commentsCapacity;
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, context);

    }

    /**
     * position is zero-based here. Only commenters whose type is "member" open a profile, and an
     * empty type list does nothing.
     */
    private void openCommenterProfile(int position) {
        if (post.getCommentUserTypes().size() > 0) {
            if (post.getCommentUserTypes().get(position).equals("member")) {
                //Member
                UiHelper.openProfile(post.getCommentUserIds().get(position), context);
            }
        }
    }
}
