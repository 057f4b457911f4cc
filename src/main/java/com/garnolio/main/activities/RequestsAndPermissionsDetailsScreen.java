/*
 * Shows one request-or-permission post with its comment thread in a RecyclerView and lets the user
 * add text or image comments to it. onCreate reads the intent extras and then does one of two
 * things. It may switch community first, in which case onSwitchComplete does the load; otherwise
 * it calls loadRequestDetails directly. That call clears the cached post and fetches it again.
 * bindPostDetails then turns the response into a Post2, builds a RequestAdapter2 and attaches the
 * paging scroll listener. Scrolling to the end calls loadComments, which appends the next page to
 * the shared Post2 lists and commentFlags. Posting either kind of comment ends in onCommentPosted,
 * which refetches everything. A 401 on the detail fetch or on the image upload triggers a token
 * refresh, and the same call runs again once the refresh succeeds.
 */
package com.garnolio.main.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.garnolio.main.R;
import com.garnolio.main.adapters.RequestAdapter2;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PermissionHelper;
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


import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class RequestsAndPermissionsDetailsScreen extends BaseActivity {
    private ImageButton attachImageButton;
    private EditText commentInput;
    private TextView sendButton;
    private RelativeLayout commentView;

    /**
     * Reused PostInteraction that carries the text and type of each typed comment. It is created
     * in onCreate after initViews, and the send listener relies on that because it dereferences it
     * on every tap.
     */
    private PostInteraction commentRequest;

    /**
     * Intent extras read in onCreate. postId, requestType, flag and requestIndex are the arguments
     * of the details request, and communityId decides whether a community switch runs first.
     */
    private String postId, flag, requestType, communityId = "", requestIndex;

    private RecyclerView commentRecyclerView;
    /**
     * Final and built in the constructor, so the same listener instance exists before any view
     * setup; bindPostDetails registers it on the list.
     */
    private final RecyclerView.OnScrollListener scrollListener;
    private RequestAdapter2 adapter;
    /**
     * canLoadMore gates paging. bindPostDetails sets it only when the loaded post has comments,
     * and each loaded page sets it again; it is cleared before each page request. hasMoreComments mirrors the server's
     * commentsCapacity.
     */
    private boolean hasMoreComments, canLoadMore, isDeepLinked, liked;
    private LinearLayoutManager layoutManager;
    /**
     * Scratch values rewritten by the scroll listener on each downward scroll and only meaningful
     * inside that callback.
     */
    private int visibleCount, firstVisibleItem, lastVisibleItem;
    /**
     * Current post as Post2. Its parallel comment lists grow in place as pages load, and it is
     * null between clearComments and the next bind.
     */
    private Post2 postDetails;
    private ProgressBar progressBar;
    private FrameLayout container;
    /**
     * Id of the loaded post, taken from Post2 in bindPostDetails. It is null until the first
     * details response arrives, and both comment calls and paging send it.
     */
    private String requestId;
    /**
     * Copied from the post DTO in bindPostDetails and handed to every RequestAdapter2 built here,
     * including one that loadComments may create.
     */
    private String unitName, categoryName, plannedDate, requestDate, postType, startDate5, endDate, approvedEndDate, approvedStartDate;

    private ImageView backIcon;

    /**
     * Holds one false entry per comment row, kept parallel to the Post2 comment lists.
     * bindPostDetails seeds one per commentsCount and loadComments adds one per fetched comment.
     * clearComments empties it before each reload so entries do not pile up across refreshes. The
     * same list object is passed to RequestAdapter2.
     */
    private final List<Boolean> commentFlags = new ArrayList<>();
    /**
     * Paths of the images picked for the current attachment. Its size sets the picker limit as 1 -
     * size, and a successful image comment replaces it with an empty list.
     */
    ArrayList imagePaths = new ArrayList<String>();
    /**
     * Multipart image parts delivered by the picker callback and uploaded unchanged by
     * submitCommentWithImages.
     */
    ArrayList<MultipartBody.Part> imageParts7 = new ArrayList<MultipartBody.Part>();

    public RequestsAndPermissionsDetailsScreen() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Empties the recycled view pool on every scroll event, so rows coming into view
                // get newly created holders instead of reused ones.
                recyclerView.getRecycledViewPool().clear();
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls while canLoadMore is set can start paging. The flag drops
                // to false just before loadComments runs and is raised again when a page arrives,
                // so one fling cannot start several page requests at once.
                if (canLoadMore) {
                    if (dy > 0) {
                        try {
                            // Here firstVisibleItem holds the attached child count,
                            // lastVisibleItem the total item count and visibleCount the first
                            // visible position. With 20 items, 6 children and first position 14,
                            // the sum 6 + 14 = 20 is >= 20, so the next page loads.
                            firstVisibleItem = layoutManager.getChildCount();
                            lastVisibleItem = layoutManager.getItemCount();
                            lastVisibleItem = layoutManager.getItemCount();
                            visibleCount = layoutManager.findFirstVisibleItemPosition();
                            // Load the next page of comments once the end of the list is reached
                            if ((firstVisibleItem + visibleCount) >= lastVisibleItem) {
                                // hasMoreComments comes from the server's commentsCapacity. Once a
                                // response reports no more, reaching the end does nothing and
                                // canLoadMore stays true.
                                if (hasMoreComments) {
                                    canLoadMore = false;
                                    loadComments();
                                }
                            }
                        } catch (Exception e) {
                            // An exception here, including one thrown synchronously by
                            // loadComments after canLoadMore was cleared, is only logged. Paging
                            // can then stay off until the next details reload.
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Sends the picked images as a comment on requestId through the multipart addCommentV2 call.
     * The id and the fixed type "request_permission" go as text/plain parts and the images as
     * imageParts7, with no comment text. Work runs on the io scheduler and results come back on
     * the main thread.
     */
    private void submitCommentWithImages() {
        RequestBody requestId2 = RequestBody.create(MediaType.parse("text/plain"), (requestId));
        RequestBody type1 = RequestBody.create(MediaType.parse("text/plain"), ("request_permission"));
        ApiClient.getSocialApis().addCommentV2(UserPrefs.getAccessToken(), requestId2, type1, imageParts7).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Each failure logs the failed event, calls UiHelper.clearFlag and hides the
                // spinner before the error code is examined.
                Analytics.logFirebaseEvent(getApplicationContext(), "Services", "Services Request failed");
                UiHelper.clearFlag(RequestsAndPermissionsDetailsScreen.this);
                progressBar.setVisibility(View.GONE);
                int errorCode = ApiErrorHandler.handelErrorCodes(e, RequestsAndPermissionsDetailsScreen.this, false, false, false, false);
                // On 401 the token is refreshed, and once the new login arrives the whole upload
                // is sent again with the same parts. A failed refresh ends silently.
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
                            // relogin done, call again
                            Analytics.logFirebaseEvent(getApplicationContext(), "Services", "Services Request succeeded");
                            submitCommentWithImages();
                        }
                    }, getApplicationContext());
                }
            }

            @Override
            public void onNext(ApiResponse apiResponse) {
                progressBar.setVisibility(View.GONE);
                // Only the exact message "success" clears the picked paths and triggers the
                // reload; any other reply just leaves the spinner hidden.
                if (apiResponse.message.equals("success")) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's current state rather than forcing it
                    // closed.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    imagePaths = new ArrayList<String>();
                    sendButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    onCommentPosted();
                }
            }
        });
    }

    /**
     * Drops the cached post and the row flags. It is called before every details fetch and also
     * from onDestroy and onSwitchComplete.
     */
    private void clearComments() {
        postDetails = null;
        commentFlags.clear();
    }

    /**
     * Fetches the page after the last loaded comment. The start value is the last entry of the
     * post's comment indices, so at least one comment must already be loaded. With indices [4, 9,
     * 12], for example, the request passes 12 along with "new".
     */
    private void loadComments() {
        List<Integer> comments = postDetails.getCommentsIndices();
        int start = comments.get(comments.size() - 1);
        SocialRepository.getComments(this.requestId, requestType, start, "new", new Subscriber<CommentsResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(CommentsResponse commentsResponse) {
                try {
                    // Each returned comment is appended to all seven parallel Post2 lists and gets
                    // one false flag, keeping every list the same length as the adapter's rows.
                    // Its time text comes from DateHelper.timeAgo applied to the comment's id.
                    for (int i = 0; i < commentsResponse.comments.size(); i++) {
                        postDetails.getComments().add(commentsResponse.comments.get(i).comment);
                        postDetails.getCommentUserNames().add(commentsResponse.comments.get(i).userName);
                        postDetails.getCommentUserTypes().add(commentsResponse.comments.get(i).memberType);
                        postDetails.getCommentsIndices().add(commentsResponse.comments.get(i).index);
                        postDetails.getCommentsTime().add(DateHelper.timeAgo(commentsResponse.comments.get(i).id));
                        postDetails.getCommentUserIds().add(commentsResponse.comments.get(i).user_id);
                        postDetails.getCommentsImagesItemDto().add(ImageItem.fromPostDTO(commentsResponse.comments.get(i).imagesObject));
                        commentFlags.add(false);
                    }
                    // With at least one comment, the existing adapter, built over the same Post2
                    // and flag list, is only notified. A fresh adapter with the current fields is
                    // built only when the post still has no comments after the append.
                    if (postDetails.getComments().size() > 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new RequestAdapter2(RequestsAndPermissionsDetailsScreen.this, RequestsAndPermissionsDetailsScreen.this, commentFlags, postDetails, liked, container, getViewPager(), getExpandedImageLayout(), "request_permission"
                                , hasMoreComments, unitName, categoryName, plannedDate, postType, startDate5, endDate, approvedStartDate, approvedEndDate, requestDate);
                        commentRecyclerView.setAdapter(adapter);
                    }
                    // Paging reopens only after a page is handled without an exception. An error
                    // or a thrown exception leaves canLoadMore false, so no more pages load until
                    // the next details reload.
                    hasMoreComments = commentsResponse.commentsCapacity;
                    canLoadMore = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, getApplicationContext());
    }

    /**
     * Looks up views, gives the list its layout manager and wires the attach and send buttons. It
     * runs before the intent is read, so the listeners read postId, requestId and commentRequest
     * only when tapped.
     */
    private void initViews() {

        bindViews(this);

        commentView = (RelativeLayout) findViewById(R.id.comment_view);
        commentInput = (EditText) findViewById(R.id.comment);
        sendButton = (TextView) findViewById(R.id.send);
        container = (FrameLayout) findViewById(R.id.container);
        findViewById(R.id.menu).setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner shows from the start; the details request hides it on both success and
        // error.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        backIcon = (ImageView) findViewById(R.id.back);
        backIcon.setVisibility(View.VISIBLE);

        RelativeLayout pageHeaderLayout = (RelativeLayout) findViewById(R.id.pageHeaderView);

        commentRecyclerView = (RecyclerView) findViewById(R.id.commentRecyclerView);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        commentRecyclerView.setLayoutManager(layoutManager);


        attachImageButton = (ImageButton) findViewById(R.id.attachImage);
        // With storage access, the picker opens allowing 1 - imagePaths.size() images: 1 when none
        // are held, 0 once one is. Without access, permission is requested instead.
        attachImageButton.setOnClickListener(v -> {
            if (PermissionHelper.hasStoragePermissions(RequestsAndPermissionsDetailsScreen.this)) {
                showChangePictureDialog(RequestsAndPermissionsDetailsScreen.this, 1 - imagePaths.size(), 102);
            } else {
                PermissionHelper.requestPhotoPermissions(RequestsAndPermissionsDetailsScreen.this);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentBody = commentInput.getText().toString();
                commentRequest.setComment(commentBody);
                commentRequest.setType(requestType);
                // An empty box sends nothing, although the text and type have already been written
                // into commentRequest.
                if (commentBody.length() > 0) {
                    if (!progressBar.isShown()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Blocks repeat taps while the request runs; a "success" reply or an error
                    // enables the button again.
                    sendButton.setEnabled(false);
                    {
                        // Posts through SocialRepository with both the loaded requestId and the
                        // intent's postId. On error the button and spinner are restored with no
                        // retry or token refresh.
                        SocialRepository.addComment(requestId, postId, commentRequest, new Subscriber<ApiResponse>() {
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
                                // Only a "success" message re-enables the button and hides the
                                // spinner; any other reply leaves both as they were.
                                if (apiResponse.message.equals("success")) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                    sendButton.setEnabled(true);
                                    progressBar.setVisibility(View.GONE);
                                    onCommentPosted();
                                }
                            }
                        }, getApplicationContext());

                    }
                }
            }
        });
    }

    /**
     * Binds a fetched container. It converts the post to Post2, records its id and paging state,
     * shows or hides the comment box and seeds commentFlags. It then copies the detail strings,
     * builds and attaches the adapter and scroll listener, and logs the open event.
     */
    private void bindPostDetails(PostContainer postContainer) {
        this.postDetails = Post2.fromPostDTO(postContainer.post, true, true);
        this.requestId = this.postDetails.getId();
        this.hasMoreComments = postContainer.commentsCapacity;

        // Paging starts enabled only when the post arrived with comments, because loadComments
        // starts from the last comment index.
        if (this.postDetails.getComments().size() > 0) {
            this.canLoadMore = true;
        }
        // The status is compared lower-cased, so "Closed" or "APPROVED" also hide the comment box;
        // every other status shows it.
        if (this.postDetails.getPostStatus().toLowerCase().equals("closed") ||
                this.postDetails.getPostStatus().toLowerCase().equals("approved") || this.postDetails.getPostStatus().toLowerCase().equals("rejected")) {
            commentView.setVisibility(View.GONE);
        } else {
            commentView.setVisibility(View.VISIBLE);
        }

        // commentsCount is a string parsed on each loop check, so "3" adds three false flags and a
        // non-numeric value throws NumberFormatException.
        for (int i = 0; i < Integer.valueOf(this.postDetails.getCommentsCount()); i++) {
            commentFlags.add(false);
        }

        unitName = postContainer.post.unit.unit_name;
        int rate = postContainer.post.rate;
        categoryName = postContainer.post.category_name;
        plannedDate = postContainer.post.plannedDate;
        postType = postContainer.post.postType;
        startDate5 = postContainer.post.startDate;
        approvedStartDate = postContainer.post.approved_start_date;
        endDate = postContainer.post.endDate;
        approvedEndDate = postContainer.post.approved_end_date;
        requestDate = postContainer.post.requestDate;

        this.adapter = new RequestAdapter2(this, this,
                commentFlags, this.postDetails, liked, container, getViewPager(), getExpandedImageLayout(), "request_permission"
                , hasMoreComments, unitName, categoryName, plannedDate, postType, startDate5, endDate,
                approvedStartDate, approvedEndDate, requestDate);
        this.commentRecyclerView.setAdapter(this.adapter);
        this.commentRecyclerView.addOnScrollListener(this.scrollListener);

        adapter.notifyDataSetChanged();
        ArrayList<String> serviceItems = new ArrayList<>();
        // Formats each ordered service as id::name QTY: quantity; id 7, name Plumbing and quantity
        // 2 give "7::Plumbing QTY: 2".
        for (ServiceOrderDto i : postContainer.post.serviceOrderItems) {
            serviceItems.add(i.id + "::" + i.name + " QTY: " + i.quantity);
        }
        // The analytics properties take delivery date, delivery time, unit and category straight
        // from the DTO, not from the fields copied above.
        HashMap<String, Object> params = new HashMap<>();
        params.put("Preferred Delivery Date", postContainer.post.requestTime);
        params.put("Preferred Delivery Time", postContainer.post.timeRange);
        params.put("Unit Number", postContainer.post.unit.unit_name);
        params.put("Service Category Name", postContainer.post.category_name);
        params.put("Cart List", serviceItems);
        Analytics.trackEventWithProperties("SEAMLESS", "Open A Service Inprogress", params, null, null, null);
    }

    /**
     * Refreshing reruns the full details load, which discards all loaded comment pages.
     */
    @Override
    public void refreshData() {
        loadRequestDetails();
    }

    /**
     * Picker callback that stores the chosen paths and parts and uploads them at once, so each
     * completed pick becomes its own image-only comment.
     */
    @Override
    public void onImagesReady(ArrayList images, ArrayList<MultipartBody.Part> imageParts7, String fallbackPath, String fieldName, String keyword, int
            outerslack) {
        ArrayList imagePaths2 = images;
        this.imagePaths = imagePaths2;
        ArrayList<MultipartBody.Part> imageParts72 = imageParts7;
        this.imageParts7 = imageParts72;
        Toast.makeText(getApplicationContext(),
                "Image Added ", Toast.LENGTH_LONG).show();
        submitCommentWithImages();
    }

    /**
     * Clears cached comments first so bindPostDetails starts from empty lists. The request carries
     * postId, requestType, flag, the access token and requestIndex, runs on io and reports on the
     * main thread.
     */
    public void loadRequestDetails() {
        clearComments();
        ApiClient.getRequestsAndPermissions().getRequestsDetails(this.postId, requestType, this.flag, UserPrefs.getAccessToken(), this.requestIndex)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<PostContainer>() {

                    @Override
                    public void onNext(PostContainer postContainer) {
                        bindPostDetails(postContainer);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        int errorCode = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false,
                                false, true, false);
                        // On 401 a token refresh reruns loadRequestDetails, which clears again
                        // before refetching. Other codes end after the handler call.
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
                                    // relogin done, call again
                                    loadRequestDetails();
                                }
                            }, getApplicationContext());
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Deep-linked screens go to the main page instead of the previous screen.
        if (this.isDeepLinked) {
            new UiHelper(getApplicationContext()).openMainPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_requests_and_permissions_details_screen);
        initViews();
        setupPageHeader(getString(R.string.request_titleScreen), false);
        this.commentRequest = new PostInteraction();
        final Intent intent = getIntent();
        // When deep-linked, the back icon opens the main page; in every case it then finishes this
        // screen.
        backIcon.setOnClickListener(v -> {
            if (this.isDeepLinked) {
                new UiHelper(getApplicationContext()).openMainPage();
            }
            finish();
        });
        this.postId = intent.getStringExtra("post_id");
        this.requestType = intent.getStringExtra("type");
        this.flag = intent.getStringExtra("flag");
        this.communityId = intent.getStringExtra("communityId");
        this.requestIndex = intent.getStringExtra("index");

        final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int screenW = metrics.widthPixels;
        int screenH = metrics.heightPixels;
        String memberId = intent.getStringExtra("userId");
        try {
            this.liked = intent.getBooleanExtra("liked", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When "key" is true and communityId differs from the stored community, the screen
        // switches account and returns without loading, leaving the load to onSwitchComplete. A
        // same-community link loads right away and isDeepLinked stays false.
        if (intent.getBooleanExtra("key", false)) {
            if (!communityId.equals(UserPrefs.getCommunityId())) {
                this.isDeepLinked = true;
                switchAccount2(this, this.getString(R.string.service_details_title), communityId);
                return;
            }
        }
        loadRequestDetails();
    }

    /**
     * Clears the cached post and flags when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearComments();
    }

    /**
     * Handles request codes 5 and 3, where a result of 0 is PackageManager.PERMISSION_GRANTED. On
     * denial an indefinite Snackbar (-2 is LENGTH_INDEFINITE) offers ENABLE, which asks again with
     * the same code on API 23 and above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean audioPermission = false;
        boolean storagePermission = false;
        boolean cameraPermission = false;
        // Code 5 needs its first two results granted, and a grant only shows a toast.
        if (requestCode == 5 && grantResults.length > 0) {
            audioPermission = grantResults[0] == 0;
            storagePermission = grantResults[1] == 0;
            if (audioPermission && storagePermission) {
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
            } else {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_take_photo_error), -2);
                final Snackbar finalSnackbar = snackbar;
                snackbar.setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                        }
                    }

                });
                snackbar.show();
                // Dismisses the otherwise indefinite Snackbar after 5000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalSnackbar.dismiss();
                    }
                }, 5000);
            }
        }
        // Code 3 needs all three results granted before the picker opens with the same 1 -
        // imagePaths.size() limit.
        if (requestCode == 3 && grantResults.length > 0) {
            storagePermission = grantResults[0] == 0;
            audioPermission = grantResults[1] == 0;
            cameraPermission = grantResults[2] == 0;
            if (storagePermission && audioPermission && cameraPermission) {
                showChangePictureDialog(RequestsAndPermissionsDetailsScreen.this, 1 - imagePaths.size(), 102);
            } else {
                Snackbar snackbar2 = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_take_photo_error), -2);
                final Snackbar finalSnackbar2 = snackbar2;
                snackbar2.setAction("ENABLE", view -> {
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    }
                });
                snackbar2.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalSnackbar2.dismiss();
                    }
                }, 5000);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Clears the text box and refetches the whole post, so the new comment comes from the server's
     * data and paging starts over.
     */
    public void onCommentPosted() {
        commentInput.setText("");
        loadRequestDetails();

    }

    /**
     * Loads the details after an account switch; the cross-community path in onCreate depends on
     * this because it returns without loading.
     */
    @Override
    public void onSwitchComplete() {
        clearComments();
        loadRequestDetails();
    }
}
