/*
 * Fetches one service post with its comments, shows it through ServiceDetailsAdapter2 in a
 * RecyclerView, and lets the user add comments. onCreate reads the Intent extras, then either
 * calls switchAccount2 for a deep link into another community or calls loadPost directly. loadPost
 * clears state, fetches a PostContainer and hands it to bindPost, which builds the Post2, fills
 * checkedList, attaches the adapter and scroll listener, and logs an analytics event. Scrolling to
 * the end calls loadComments, which appends to the same post and checkedList. A successful send
 * reloads the whole post instead of appending the new comment.
 */
package com.garnolio.main.activities;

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
import com.garnolio.main.adapters.ServiceDetailsAdapter2;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model2.ImageItem;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.model2.PostInteraction;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.CommentsResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.PostContainer;
import com.garnolio.main.model.ServiceOrderDto;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class ServicesDetailsScreen extends BaseActivity {
    /**
     * Id from the Intent used to request the post; loadedPostId holds the id returned by the
     * server.
     */
    private String postId;
    private String communityId = "";
    private String index;
    /**
     * Despite their names, onScrolled stores the child count here and the first visible position
     * in lastVisibleItem.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    private String type;
    private String flag;
    private boolean liked;
    private RecyclerView commentsRecyclerView;
    private boolean fromDeepLink;
    private ProgressBar progressBar;
    private RelativeLayout commentViewLayout;
    private ImageView backButton;

    private TextView sendButton;
    private Post2 post;
    private PostInteraction newComment;
    private EditText commentEditText;

    /**
     * One flag per comment, passed to the adapter; it is cleared in place, never replaced, because
     * the field is final.
     */
    private final List<Boolean> checkedList = new ArrayList<>();

    /**
     * Gate that keeps more than one loadComments request from running: it is set false before a
     * request and true again after a response.
     */
    private boolean canPaginate;

    private FrameLayout containerLayout;

    private ServiceDetailsAdapter2 adapter;
    private boolean hasMoreComments;
    private String loadedPostId;
    private LinearLayoutManager layoutManager;
    private int totalItemCount;
    private String unitName,categoryName, imageUrl, plannedDate ;
    private int rate ;

    private void resetState() {
        post = null;
        checkedList.clear();
    }

    /**
     * Uses the index of the last loaded comment as the cursor, so post must be non-null and hold
     * at least one index, or get(size - 1) throws.
     */
    private void loadComments() {
        SocialRepository.getComments(loadedPostId, type, post.getCommentsIndices().get(post.getCommentsIndices().size() - 1), "new", new Subscriber<CommentsResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(CommentsResponse comments) {
                try {
                    // Each returned comment is appended to all of post's parallel lists and to
                    // checkedList, so one position refers to the same comment in every list.
                    for (int i = 0; i < comments.comments.size(); i++) {
                        post.getComments().add(comments.comments.get(i).comment);
                        post.getCommentUserNames().add(comments.comments.get(i).userName);
                        post.getCommentUserTypes().add(comments.comments.get(i).memberType);
                        post.getCommentsIndices().add(comments.comments.get(i).index);
                        post.getCommentsTime().add(DateHelper.timeAgo(comments.comments.get(i).id));
                        post.getCommentUserIds().add(comments.comments.get(i).user_id);
                        post.getCommentsImagesItemDto().add(ImageItem.fromPostDTO(comments.comments.get(i).imagesObject));
                        checkedList.add(false);

                    }
                    // The loop has just appended, so this else branch is taken only when the post
                    // still has no comments; it then builds a fresh adapter.
                    if (post.getComments().size() > 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new ServiceDetailsAdapter2(ServicesDetailsScreen.this , ServicesDetailsScreen.this, checkedList, post, liked, containerLayout, getViewPager(), getExpandedImageLayout(),"request", hasMoreComments,unitName,rate,categoryName,plannedDate,imageUrl);
                        commentsRecyclerView.setAdapter(adapter);
                    }

                    // Updated after any new adapter is built, so that adapter receives the
                    // previous hasMoreComments value.
                    hasMoreComments = comments.commentsCapacity;
                    canPaginate = true;


                } catch (Exception e1) {
                    // Any exception while appending is printed and swallowed, and the lines after
                    // it in the try block do not run.
                    e1.printStackTrace();
                }

            }
        }, getApplicationContext());
    }

    private void initViews(){
        bindViews(this);
        commentViewLayout= (RelativeLayout) findViewById(R.id.comment_view);
        commentEditText = findViewById(R.id.comment);
        sendButton = findViewById(R.id.send);
        containerLayout = (FrameLayout) findViewById(R.id.container);
        ImageView menuButton = (ImageView) findViewById(R.id.menu);
        menuButton.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Stays visible until loadPost's request succeeds or fails.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        backButton = (ImageView)findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        RelativeLayout pageHeaderView = (RelativeLayout) findViewById(R.id.pageHeaderView);

        commentsRecyclerView = (RecyclerView) findViewById(R.id.commentRecyclerView);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        commentsRecyclerView.setLayoutManager(layoutManager);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = commentEditText.getText().toString();
                // newComment is filled even for empty text, but only non-empty text is sent.
                newComment.setComment(text);
                newComment.setType(type);
                if (text.length() > 0) {
                    if(!progressBar.isShown()){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Disabled until the request answers, so repeated taps cannot post the same
                    // comment twice.
                    sendButton.setEnabled(false);
                    SocialRepository.addComment(loadedPostId, postId, newComment, new Subscriber<ApiResponse>() {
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
                            // Any reply or an error re-enables the button; only "success" reloads.
                            if (apiResponse.message.equals("success")) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // This toggles the keyboard rather than only hiding it.
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                                sendButton.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                                // Clears the input and refetches the full post, so the new comment
                                // appears as the server returns it.
                                reloadAfterComment();
                            } else {
                                sendButton.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }, getApplicationContext());

                }
            }
        });

    }

    private final RecyclerView.OnScrollListener scrollListener=new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Emptying the recycled view pool on every scroll event means off-screen holders are
            // never reused from the pool.
            recyclerView.getRecycledViewPool().clear();
            super.onScrolled(recyclerView, dx, dy);
            if(canPaginate){
                if (dy > 0) {
                    //check for scroll down
                    try {
                        firstVisibleItem = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        totalItemCount = layoutManager.getItemCount();
                        lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Visible child count plus first visible position reaches the item count once
                    // the last item is on screen; with 10 items, 4 children and first position 6,
                    // 4 + 6 = 10 starts a load.
                    if ((firstVisibleItem + lastVisibleItem) >= totalItemCount) {


                            if (hasMoreComments) {
                                // Cleared before the request so later scroll events cannot start a
                                // second one.
                                canPaginate = false;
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

    private void bindPost(PostContainer container) {
        post = Post2.fromPostDTO(container.post, true, true);

        loadedPostId = post.getId();

        hasMoreComments = container.commentsCapacity;

        // Pagination starts only when comments exist, because loadComments reads the last comment
        // index.
        if (post.getComments().size() > 0) {
            canPaginate = true;
        }

        // One false flag per commentsCount; the count string is parsed again on each pass, and
        // non-numeric text throws NumberFormatException.
        for (int i = 0; i < Integer.valueOf(post.getCommentsCount()); i++) {

            checkedList.add(false);
        }
        // The comment box shows for any status except "closed", compared in lower case.
        if (!post.getPostStatus().toLowerCase().equals("closed")) {

            commentViewLayout.setVisibility(View.VISIBLE);

        }else{
            commentViewLayout.setVisibility(View.GONE);
        }

        unitName=container.post.unit.unit_name;
        rate = container.post.rate;
        categoryName = container.post.category_name;
        plannedDate = container.post.plannedDate;

        // resetState does not clear imageUrl, so a value from an earlier load stays when this post
        // has no resized image.
        if(container.post.vendor_images !=null && container.post.vendor_images.resized_160Url !=null){

            imageUrl=container.post.vendor_images.resized_160Url;

        }

        // A fresh adapter is built on every load from the values gathered above and the shared
        // checkedList.
        adapter = new ServiceDetailsAdapter2(ServicesDetailsScreen.this, ServicesDetailsScreen.this, checkedList, post, liked, containerLayout, getViewPager(), getExpandedImageLayout(),"request", hasMoreComments,unitName,rate,categoryName,plannedDate,imageUrl);
        commentsRecyclerView.setAdapter(adapter);
        commentsRecyclerView.addOnScrollListener(scrollListener);
        adapter.notifyDataSetChanged();

        // Each cart entry is formatted as id::name QTY: quantity; id 7, name Wash and quantity 2
        // give "7::Wash QTY: 2".
        List<String> cartItemsNames = new ArrayList<>();
        for (ServiceOrderDto serviceOrder : container.post.serviceOrderItems ){
            String name = serviceOrder.id + "::" +serviceOrder.name +" QTY: "+serviceOrder.quantity;
            cartItemsNames.add(name);
        }
        Map<String,Object> info = new HashMap<>();
        info.put("Preferred Delivery Date",container.post.requestTime);
        info.put("Preferred Delivery Time",container.post.timeRange);
        info.put("Unit Number",container.post.unit.unit_name);
        info.put("Service Category Name",container.post.category_name);
        info.put("Cart List",cartItemsNames);
        Analytics.logEvent("SEAMLESS","Open A Service Inprogress",info,null,null,null);


    }

    @Override
    public void refreshData() {
        loadPost();
    }

    public void loadPost() {
        // State is reset before the request so bindPost refills checkedList from empty instead of
        // adding to old flags.
        resetState();
        ApiClient.getServices().getPost(postId, type, flag, UserPrefs.getAccessToken(), index)

                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

                .subscribe(new Subscriber<PostContainer>() {
                    @Override
                    public void onNext(PostContainer container) {

                        bindPost(container);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);

                        int responseCode = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, true, false);
                        // On 401 the token is refreshed and loadPost retried; other codes are left
                        // to ApiErrorHandler.
                        if (responseCode == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(LoginResponse apiResponse) {
                                    loadPost(); //After re-login, call the API again
                                }
                            }, getApplicationContext());
                        }
                    }
                });
    }

    public void reloadAfterComment() {
        commentEditText.setText("");
        loadPost();
    }


    @Override
    public void onBackPressed() {

        // Entered by deep link into another community, back opens the main page instead of
        // returning to the previous screen.
        if (fromDeepLink) {
            UiHelper mUiHelper = new UiHelper(getApplicationContext());
            mUiHelper.openMainPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);


        String communities_ = UserPrefs.getCommunitiesListIds();
        String[] split = communities_.split(" , ");
        new ArrayList<>(Arrays.asList(split));


        String communitiesStates = UserPrefs.getCommunitiesStates();
        String[] split2 = communitiesStates.split(" , ");
        new ArrayList<>(Arrays.asList(split2));

        initViews();
        setupPageHeader(getString(R.string.service_details_title), false);

        newComment = new PostInteraction();
        Intent intent = getIntent();

        // finish runs in both cases; a deep-link entry first opens the main page.
        backButton.setOnClickListener(v-> {
            if (fromDeepLink) {
                UiHelper mUiHelper = new UiHelper(getApplicationContext());
                mUiHelper.openMainPage();
            }
            finish();
        });

        postId = intent.getStringExtra("post_id");
        type = intent.getStringExtra("type");
        flag = intent.getStringExtra("flag");
        communityId = intent.getStringExtra("communityId");
        index = intent.getStringExtra("index");
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        String userId = intent.getStringExtra("userId");

        try {
            // Defaults to false when the extra is absent.
            liked = intent.getBooleanExtra("liked", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With the "key" extra set, communityId must be present because equals is called on it; a
        // different community triggers switchAccount2 instead of loading here.
        boolean deepLink = intent.getBooleanExtra("key", false);
        if (deepLink) {

            if (!communityId.equals(UserPrefs.getCommunityId())) {
                fromDeepLink = true;
                switchAccount2(this, getString(R.string.service_details_title),communityId);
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
        // Drops the post and clears checkedList when the screen is destroyed.
        resetState();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getApplicationContext(), "Post_Details", "discussion");
    }


    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onSwitchComplete() {
        // onCreate skips loadPost when it calls switchAccount2; this override clears state and
        // fetches the post.
        resetState();
        loadPost();
    }
}
