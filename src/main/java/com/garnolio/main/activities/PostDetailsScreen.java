/*
 * Shows one post with its comment thread, lets the user add a comment, and loads further comments
 * as the list is scrolled down. onCreate reads the post id, type, flag, index, community and
 * optional link-preview metadata from the intent, then either starts an account switch or calls
 * loadPost. loadPost fetches the post, and bindPost turns the response into a Post2, builds the
 * PostAdapter and attaches scrollListener. When the end of the list is reached, the listener calls
 * loadComments, which appends the next page to the post's comment lists. The loadingMore flag
 * keeps only one page fetch running at a time. On a 401, loadPost refreshes the token and retries
 * itself.
 */
package com.garnolio.main.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.PostAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.model.CommentsResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.PostContainer;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.model2.PostInteraction;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class PostDetailsScreen extends BaseActivity {

    /**
     * The link* fields hold the rich-link metadata from the md_* extras; their only use is to
     * build linkPreview.
     */
    private String linkUrl;
    private String linkImageUrl;
    private String linkDescription;
    private String linkTitle;
    private String linkSiteName;
    private String linkMediaType;
    private String linkFavIcon;
    ProgressBar progressBar;
    ImageView backButton;
    String type;
    String communityId = "";
    String flag;
    String defaultTitle;
    LinearLayoutManager layoutManager;
    PostAdapter commentAdapter;
    /**
     * Holds one false entry per comment, appended in step with the post's comment lists, and is
     * handed to each PostAdapter that gets built.
     */
    List<Boolean> commentSelections = new ArrayList<>();
    String postId;
    String postIdFromPost;
    FrameLayout container;
    RecyclerView commentRecyclerView;
    private RelativeLayout commentView;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    /**
     * Gate for paging: while true, the scroll listener may start a comment fetch. bindPost opens
     * it only when the post already has comments, and loadComments reopens it after both success
     * and error.
     */
    boolean loadingMore;
    EditText commentInput;
    TextView sendButton;
    PostInteraction commentRequest;
    String index;
    private boolean openedFromLink;
    /**
     * Mirrors the server's commentsCapacity flag; the scroll listener fetches another page only
     * while it is true.
     */
    boolean hasMoreComments;
    private io.github.ponnamkarthik.richlinkpreview.MetaData linkPreview;
    boolean liked;
    HashMap<String, String> pendingEdits = new HashMap<>();
    HashMap<String, String> pendingTexts = new HashMap<>();
    HashMap<String, Integer> pendingCounts = new HashMap<>();
    Post2 post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultTitle = getResources().getString(R.string.dis_default_title);
        setContentView(R.layout.activity_post_details);
        List<String> communityIdsArrays = new ArrayList<String>(Arrays.asList(UserPrefs.getCommunitiesList().split(" , ")));
        List<String> communityStatesArrays = new ArrayList<String>(Arrays.asList(UserPrefs.getCommunitiesStates().split(" , ")));
        ProgressDialog progress = new ProgressDialog(this);
        initViews();
        setupPageHeader(defaultTitle, false);
        commentRequest = new PostInteraction();
        final Intent intent = getIntent();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (openedFromLink) {
                    UiHelper uiHelper = new UiHelper(getApplicationContext());
                    uiHelper.openMainPage();
                }
                finish();
            }
        });
        // These extras overwrite the field defaults, so communityId may become null here even
        // though it starts as an empty string.
        postId = intent.getStringExtra("post_id");
        type = intent.getStringExtra("type");
        flag = intent.getStringExtra("flag");
        communityId = intent.getStringExtra("communityId");
        index = intent.getStringExtra("index");
        linkUrl = intent.getStringExtra("md_url");
        linkImageUrl = intent.getStringExtra("md_imageUrl");
        linkDescription = intent.getStringExtra("md_description");
        linkTitle = intent.getStringExtra("md_title");
        linkSiteName = intent.getStringExtra("md_siteName");
        linkMediaType = intent.getStringExtra("md_mediaType");
        linkFavIcon = intent.getStringExtra("md_favIcon");

        // linkPreview is built only when an md_url extra is present; otherwise it stays null and
        // bindPost passes null to the adapter.
        if (linkUrl != null) {
            linkPreview = new io.github.ponnamkarthik.richlinkpreview.MetaData();
            linkPreview.setUrl(linkUrl);
            linkPreview.setImageurl(linkImageUrl);
            linkPreview.setDescription(linkDescription);
            linkPreview.setTitle(linkTitle);
            linkPreview.setSitename(linkSiteName);
            linkPreview.setMediatype(linkMediaType);
            linkPreview.setFavicon(linkFavIcon);
        }

        Context context = getApplicationContext();
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        final String userIdFromSearch = intent.getStringExtra("userId");
        try {
            // A missing "liked" extra leaves liked false; the value is passed unchanged to every
            // PostAdapter.
            liked = intent.getBooleanExtra("liked", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the "key" extra is true and the intent's community differs from the stored one, an
        // account switch starts and the post is not fetched here. communityId must be non-null
        // whenever "key" is true, because equals is called on it.
        if (intent.getBooleanExtra("key", false) && !communityId.equals(UserPrefs.getCommunityId())){
            openedFromLink = true;
            String dataURL = defaultTitle;
            switchAccount2(this, dataURL, communityId);
        } else {
            loadPost();
        }

    }

    /**
     * Discards the current post and selections, then fetches the post again. Callbacks are
     * observed on the main thread, so they can touch views directly. On a 401 the token is
     * refreshed and loadPost runs again once a new login arrives; if the refresh fails, nothing
     * further happens.
     */
    private void loadPost() {
        resetPostState();
        ApiClient.getDiscussion().getPost(postId,type, flag,UserPrefs.getAccessToken(),index)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<PostContainer>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        int error = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(),
                                false, false, true, false);
                        if (error == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {}

                                @Override
                                public void onError(Throwable e) {}

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    loadPost();
                                }

                            }, getApplicationContext());
                            return;
                        }
                    }

                    @Override
                    public void onNext(PostContainer postContainerResponse) {
                        bindPost(postContainerResponse);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Uses the index of the last loaded comment as the cursor for the next page, with "new" as the
     * request mode. Requires post to be non-null and getCommentsIndices to be non-empty, since
     * get(size - 1) on an empty list throws.
     */
    private void loadComments() {
        //Displays more comments
        SocialRepository.getComments(postIdFromPost,type,
                post.getCommentsIndices().get(post.getCommentsIndices().size() - 1),"new",new Subscriber<CommentsResponse>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // Reopens the gate so that a later downward scroll can retry the fetch.
                        loadingMore = true;
                    }

                    //Network request succeeded returning more comments
                    @Override
                    public void onNext(final CommentsResponse commentsResponse) {
                        try {
                            //creating more comments
                            for (int i = 0; i < commentsResponse.comments.size(); i++) {
                                post.getComments().add(commentsResponse.comments.get(i).comment);
                                post.getCommentUserNames().add(commentsResponse.comments.get(i).userName);
                                post.getCommentUserTypes().add(commentsResponse.comments.get(i).memberType);
                                post.getCommentsIndices().add(commentsResponse.comments.get(i).index);
                                post.getCommentsTime().add(DateHelper.timeAgo(commentsResponse.comments.get(i).id));
                                post.getCommentUserIds().add(commentsResponse.comments.get(i).user_id);
                                commentSelections.add(false);
                            }
                            //Updating comments
                            if (post.getComments().size() > 0) {
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                commentAdapter = new PostAdapter(getApplicationContext(),
                                        PostDetailsScreen.this, commentSelections, post, liked, container, getViewPager(),
                                        getExpandedImageLayout(),hasMoreComments);
                                commentRecyclerView.setAdapter(commentAdapter);
                            }
                            //Determining if there are more comments yet to be loaded
                            hasMoreComments = commentsResponse.commentsCapacity;
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadingMore = true;
                    }
                }, getApplicationContext());
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // clears the recycled view pool on every scroll
            recyclerView.getRecycledViewPool().clear();
            super.onScrolled(recyclerView, dx, dy);

            //Detects user's scrolling down
            if (loadingMore) {
                if (dy > 0) {
                    try {
                        // firstVisibleItem receives the number of attached child views and
                        // visibleItemCount receives the adapter position of the first visible
                        // item. Their sum reaches totalItemCount once the last item is on screen;
                        // for example, 5 children starting at position 15 in 20 items gives 20 >=
                        // 20 and triggers a fetch.
                        firstVisibleItem = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        totalItemCount = layoutManager.getItemCount();
                        visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                        //Load more comments when the end of the list is reached
                        if ((firstVisibleItem + visibleItemCount >= totalItemCount) && hasMoreComments) {
                            // Cleared before the request so later scroll events don't start a
                            // second fetch. It is set back to true once the fetch finishes.
                            loadingMore = false;
                            loadComments();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    //Initialize variables
    private void initViews() {
        bindViews(this);
        commentView = findViewById(R.id.comment_view);
        commentInput= findViewById(R.id.comment);
        sendButton = findViewById(R.id.send);
        container = findViewById(R.id.container);
        ImageView menuButton = (ImageView) findViewById(R.id.menu);
        menuButton.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is visible from the start and stays up until a loadPost callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        backButton = (ImageView)findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        RelativeLayout mainPage = findViewById(R.id.pageHeaderView);
        commentRecyclerView = (RecyclerView) findViewById(R.id.commentRecyclerView);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        commentRecyclerView.setLayoutManager(layoutManager);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text and the post type are written into the shared commentRequest before the
                // empty check. Empty input sends nothing and leaves the button enabled.
                final String comment = commentInput.getText().toString();
                commentRequest.setComment(comment);
                commentRequest.setType(type);
                if (comment.length() > 0) {
                    if (!progressBar.isShown()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Disabling the button blocks a second send while addComment is running; the
                    // result is handled by CommentSubscriber.
                    sendButton.setEnabled(false);
                    SocialRepository.addComment(postIdFromPost, postId, commentRequest, new CommentSubscriber(PostDetailsScreen.this), getApplicationContext());
                }
            }
        });
    }

    //Initialize Post
    private void bindPost(PostContainer p){
        // postIdFromPost is the id returned by the server and is used for paging and adding
        // comments, while postId is the intent extra used to fetch the post.
        post = Post2.fromPostDTO(p.post,true,false);
        postIdFromPost = post.getId();
        hasMoreComments = p.commentsCapacity;
        if (post.getComments().size() > 0) {
            loadingMore = true;
        }
        // Adds one false selection for each comment counted by getCommentsCount, parsed through
        // Integer.valueOf.
        for (int i = 0; i < Integer.valueOf(post.getCommentsCount()); i++) {
            commentSelections.add(false);
        }
        commentAdapter = new PostAdapter(this,this, commentSelections, post, liked, container, getViewPager(),getExpandedImageLayout(),hasMoreComments,linkPreview);
        commentRecyclerView.setAdapter(commentAdapter);
        //Attach the scrollListener
        commentRecyclerView.addOnScrollListener(scrollListener);
        // The comment list and input row are made visible only when bit 1 of the stored user flags
        // is set; otherwise they keep their layout visibility.
        if (BitFlags.isBit1Set(UserPrefs.getUserFlags())) {
            commentRecyclerView.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.VISIBLE);
        }
    }

    //Clear post
    private void resetPostState() {
        // While post is null, loadComments and bindPost's dependents must not run; loadPost
        // rebuilds post in bindPost.
        post = null;
        commentSelections.clear();
    }

    //Clear the comment input and reload the post
    public void clearAndReload() {
        // Empties the input and then fetches the whole post again, which rebuilds the comment list
        // from the first page.
        commentInput.setText("");
        loadPost();
    }

    //Reload post
    @Override
    public void refreshData() {
        loadPost();
    }

    //Clear post and reload it
    @Override
    public void onSwitchComplete() {
        // The account-switch branch in onCreate does not fetch the post itself; this override
        // fetches it with cleared state.
        resetPostState();
        loadPost();
    }

    @Override
    public void onBackPressed() {
        // When opened from a link, the main page is opened instead of the default back handling.
        // Unlike the header back button, this path does not call finish().
        if (openedFromLink) {
            UiHelper uiHelper = new UiHelper(getApplicationContext());
            uiHelper.openMainPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the post and selections when the screen is destroyed.
        resetPostState();
    }

    @Override
    public void onResume() {
        super.onResume();
        String screenName = "Post_Details";
        String screenClass = "discussion";
        // Logs a screen event on every resume, not only on the first show.
        Analytics.logFirebaseEvent(getApplicationContext(), screenName, screenClass);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
