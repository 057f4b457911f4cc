/*
 * Shows one post with its comments in a RecyclerView, lets the user add a comment, and loads more
 * comments as the list is scrolled to its end. onCreate reads the post's coordinates from the
 * launching Intent, then either calls loadPost at once or first switches account and loads from
 * onSwitchComplete. loadPost clears state and fetches the post; bindPost then builds an adapter
 * over the shared post object and expandedStates list. loadComments appends pages to those same
 * lists, and the adapter reads them. Paging is gated by hasMoreComments and commentsCapacity, and
 * a successfully sent comment reloads the whole post.
 */
package com.garnolio.main.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.ServiceDetailsAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.CommentsResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.PostContainer;
import com.garnolio.main.model2.PostInteraction;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.model2.ImageItem;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class IssueDetails extends BaseActivity {
    RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    LinearLayoutManager layoutManager;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    ServiceDetailsAdapter adapter;
    /**
     * One Boolean per comment, always appended as false: bindPost adds commentsCount entries and
     * each loaded page adds one per comment. The adapter is given this list instance, so
     * resetState clears it in place rather than replacing it.
     */
    List<Boolean> expandedStates = new ArrayList<>();
    String postIdForComments;
    private RelativeLayout commentView;
    TextView sendButton;
    ImageView backButton;
    Post2 post;
    EditText commentInput;
    String title, communityId = "";
    FrameLayout container;
    PostInteraction commentRequest;
    String type, flag, postId, index;
    /**
     * liked comes from the Intent and is passed to the adapter. hasMoreComments and
     * commentsCapacity together decide whether a scroll may request another page, and
     * commentsCapacity is refreshed from each server response.
     */
    boolean liked, hasMoreComments, commentsCapacity;
    /**
     * Set only when the Intent marks a launch for a community other than the stored one; both back
     * paths then open the main page.
     */
    private boolean fromDeepLink;
    ProgressBar progressBar;

    public IssueDetails() {
        new ArrayList<>();
        new ArrayList<>();
        // Built in the constructor but attached to the RecyclerView only in bindPost, after the
        // adapter exists, so its position math always has an adapter to count.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Discarding pooled views on every scroll means rows coming into view are created
                // by the adapter instead of being taken from the recycled pool.
                view.getRecycledViewPool().clear();

                super.onScrolled(view, dx, dy);
                // hasMoreComments is cleared before loadComments runs, so later scroll events
                // cannot start another page request while this one is pending. It is set back to
                // true once a page response arrives.
                if (hasMoreComments) {
                    // Only downward scrolls (positive dy) can trigger paging.
                    if (dy > 0) {
                        try {
                            // Example: 5 rows on screen, the first visible at position 15, and 20
                            // items in total gives 5 + 15 = 20 >= 20, so the end is reached and a
                            // page is requested.
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            // load the next page of comments once the end of the list is reached
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                // commentsCapacity comes from the last post or comments response;
                                // when it is false, reaching the end requests nothing.
                                if (commentsCapacity) {
                                    hasMoreComments = false;
                                    loadComments();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }


    /**
     * resetState runs first so expandedStates does not gain a second set of entries when the post
     * is reloaded. The request runs on the io scheduler and its callbacks on the main thread, so
     * they may touch views.
     */
    private void loadPost() {
        resetState();
        ApiClient.getIssue().getPost(postId, type, flag, UserPrefs.getAccessToken(), index)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<PostContainer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        // On 401 the token is refreshed and, only when the refresh emits a result,
                        // the whole load is retried. Any other error just hides the progress bar.
                        int errorCode = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, true, false);
                        if (errorCode == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    // loadPost reads the access token from UserPrefs on each call,
                                    // so the retry sends whatever token is stored at that point.
                                    loadPost();
                                }
                            }, getApplicationContext());
                        }
                    }

                    @Override
                    public void onNext(PostContainer postContainer) {
                        // The adapter is bound before the spinner is hidden, so the list is in
                        // place when the progress bar disappears.
                        bindPost(postContainer);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Requires post to be bound with a non-empty commentsIndices list, because its last entry is
     * cast to Integer and sent as the page cursor. Example: indices [3, 7, 12] request the page
     * after 12. Each appended page adds its own indices, so the next call continues from the
     * newest entry.
     */
    private void loadComments() {
        SocialRepository.getComments(postIdForComments, type, (Integer) post.getCommentsIndices().get(post.getCommentsIndices().size() - 1), "new", new Subscriber<CommentsResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(CommentsResponse commentsResponse) {
                try {
                    // Each comment is spread across seven parallel lists in post, plus
                    // expandedStates, so one position i in every list describes the same comment.
                    // Adding to only some of them would misalign the adapter's rows.
                    for (int i = 0; i < commentsResponse.comments.size(); i++) {
                        post.getComments().add(commentsResponse.comments.get(i).comment);
                        post.getCommentUserNames().add(commentsResponse.comments.get(i).userName);
                        post.getCommentUserTypes().add(commentsResponse.comments.get(i).memberType);
                        post.getCommentsIndices().add(commentsResponse.comments.get(i).index);
                        post.getCommentsTime().add(DateHelper.timeAgo(commentsResponse.comments.get(i).id));
                        post.getCommentUserIds().add(commentsResponse.comments.get(i).user_id);
                        post.getCommentsImagesItemDto().add(ImageItem.fromPostDTO(commentsResponse.comments.get(i).imagesObject));
                        expandedStates.add(false);
                    }
                    // When post already holds comments, the adapter built in bindPost shares these
                    // lists, so a refresh is enough. Otherwise a new adapter is made and set. It
                    // receives the commentsCapacity value from before this response, because that
                    // field is only updated on the next line.
                    if (post.getComments().size() > 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new ServiceDetailsAdapter(IssueDetails.this, IssueDetails.this, expandedStates, post, liked, container, getViewPager(), getExpandedImageLayout(), "issue", commentsCapacity);
                        recyclerView.setAdapter(adapter); // set the Adapter to RecyclerView
                    }
                    commentsCapacity = commentsResponse.commentsCapacity;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs outside the try, so paging is unlocked again even if merging the page
                // threw.
                hasMoreComments = true;
            }
        }, getApplicationContext());
    }

    /**
     * The progress bar is shown here and hidden once the post loads or fails. The same
     * LinearLayoutManager instance is used by the scroll listener for its position checks.
     */
    private void initViews() {
        bindViews(this);
        commentView = findViewById(R.id.comment_view);
        commentInput = findViewById(R.id.comment);
        sendButton = findViewById(R.id.send);
        container = findViewById(R.id.container);
        findViewById(R.id.menu).setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        backButton = findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        RelativeLayout relativeLayout = findViewById(R.id.pageHeaderView);
        recyclerView = findViewById(R.id.commentRecyclerView);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored on the shared commentRequest before the length check. Only an
                // empty string is rejected: the text is not trimmed, so whitespace counts as
                // content.
                String comment = commentInput.getText().toString();
                commentRequest.setComment(comment);
                commentRequest.setType(type);
                if (comment.length() > 0) {
                    if (!progressBar.isShown()) progressBar.setVisibility(View.VISIBLE);
                    // The button is re-enabled once the request ends, whatever the result.
                    sendButton.setEnabled(false);
                    // Both the post's own id from the response and the id from the Intent are
                    // sent.
                    SocialRepository.addComment(postIdForComments,postId,
                            commentRequest, new Subscriber<ApiResponse>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            sendButton.setEnabled(true);
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onNext(ApiResponse apiResponse) {
                                            // Only a "success" message clears the input and
                                            // reloads. Any other message restores the button and
                                            // spinner and keeps the typed text so it can be sent
                                            // again.
                                            if (apiResponse.message.equals("success")) {
                                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                // toggleSoftInput flips the keyboard's current
                                                // state, so when it is open this closes it.
                                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                                sendButton.setEnabled(true);
                                                progressBar.setVisibility(View.GONE);
                                                // The new comment appears through a full reload of
                                                // the post, not by appending it to the list.
                                                clearCommentAndReload();
                                            } else {
                                                sendButton.setEnabled(true);
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                            , getApplicationContext());
                }
            }
        });

    }

    /**
     * The post's own id, not the Intent's postId, is kept for comment calls. hasMoreComments
     * starts true only when the post arrives with at least one comment; otherwise scrolling never
     * pages.
     */
    private void bindPost(PostContainer postContainer) {
        post = Post2.fromPostDTO(postContainer.post, true, true);
        postIdForComments=post.getId();
        commentsCapacity = postContainer.commentsCapacity;
        if (post.getComments().size() > 0) {
            hasMoreComments = true;
        }

        for (int j = 0; j < Integer.valueOf(post.getCommentsCount()); j++) {
            expandedStates.add(false);
        }

        // The comment box is made visible only when the status, compared case-insensitively, is
        // not "closed".
        if (!post.getPostStatus().toLowerCase().equals("closed")) {
            commentView.setVisibility(View.VISIBLE);
        }

        // A fresh adapter replaces any earlier one on every load, reading the current post,
        // expandedStates and commentsCapacity.
        adapter = new ServiceDetailsAdapter(this, this, expandedStates, post, liked, container, getViewPager(), getExpandedImageLayout(), "issue", commentsCapacity);
        recyclerView.setAdapter(adapter); // set the Adapter to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

    }


    /**
     * Drops the bound post and empties expandedStates. The list instance is kept because adapters
     * hold a reference to it.
     */
    private void resetState() {
        post = null;
        expandedStates.clear();
    }

    /**
     * Empties the input, then reloads so the server's comment list, including the new comment, is
     * shown.
     */
    public void clearCommentAndReload() {
        commentInput.setText("");
        loadPost();
    }

    @Override
    public void refreshData() {
        loadPost();
    }

    @Override
    public void onBackPressed() {
        // After a cross-community launch the main page is opened instead of the default back
        // behaviour.
        if (fromDeepLink) {
            UiHelper h = new UiHelper(getApplicationContext());
            h.openMainPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page header is set up from this default title, and the same title is passed to
        // switchAccount2.
        title = getResources().getString(R.string.dis_default_title);
        setContentView(R.layout.activity_post_details);
        final List<String> allCommunitiesIds = new ArrayList<>(Arrays.asList(UserPrefs.getCommunitiesListIds().split(" , "))); // get the list of all communities id
        final List<String> statesIds = new ArrayList<>(Arrays.asList(UserPrefs.getCommunitiesStates().split(" , ")));
        final ProgressDialog progressDialog = new ProgressDialog(this);
        initViews();
        setupPageHeader(title, false);
        // Created after initViews, but the send listener reads this field only when clicked, so it
        // is always set by then.
        commentRequest = new PostInteraction();
        final Intent i = getIntent();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When fromDeepLink is set the main page is opened first; the screen finishes in
                // either case.
                if (fromDeepLink) {
                    UiHelper h = new UiHelper(getApplicationContext());
                    h.openMainPage();
                }
                finish();
            }
        });


        // All five values are passed unchanged to getPost, and communityId is compared with the
        // stored community below.
        postId = i.getStringExtra("post_id");
        type = i.getStringExtra("type");
        flag = i.getStringExtra("flag");
        communityId = i.getStringExtra("communityId");
        index = i.getStringExtra("index");

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;

        String loginId = i.getStringExtra("userId");

        try {
            // Defaults to false when the extra is absent.
            liked = i.getBooleanExtra("liked", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A "key" extra with a communityId different from the stored one switches account first,
        // and onSwitchComplete then loads the post. In every other case the post is loaded
        // directly.
        if (i.getBooleanExtra("key", false)) {
            if (!communityId.equals(UserPrefs.getCommunityId())) {
                fromDeepLink = true;
                switchAccount2(this, title, communityId);
            } else {
                loadPost();
            }
        } else {
            loadPost();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the bound post and the expanded flags when the activity is destroyed.
        resetState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including returns from other screens, not only on first display.
        Analytics.logFirebaseEvent(getApplicationContext(), "Post_Details", "discussion");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onSwitchComplete() {
        resetState();
        loadPost();

    }

}
