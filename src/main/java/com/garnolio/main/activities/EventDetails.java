/*
 * Shows one event with its comment thread. The intent supplies the post id and query values,
 * loadPost fetches the event on an IO thread, and showPost fills a list header with the event's
 * fields and fills seven parallel comment lists that back CommentsAdapter. loadComments fetches
 * older comments a page at a time, using lastIndex as a cursor. sendComment posts a new comment
 * and, on success, reloads the whole post. Tapping the going row updates the status and count at
 * once, sends the earlier status to the server and flips back on error; when the event belongs to
 * another community, the account is switched first and onSwitchComplete does the load.
 */
package com.garnolio.main.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.denzcoskun.imageslider.ImageSlider;
import com.garnolio.main.R;
import com.garnolio.main.adapters.CommentsAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.logging.AppLogger;
import com.garnolio.main.model2.EventRequest;
import com.garnolio.main.model2.PostInteraction;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.CommentsResponse;
import com.garnolio.main.model.Event2;
import com.garnolio.main.model.ImageSet;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.PostDetailResponse;
import com.garnolio.main.prefs.UserPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class EventDetails extends BaseActivity {
    /**
     * These seven lists are parallel: position i in each describes the same comment, and
     * CommentsAdapter receives the list objects themselves, so every add, insert or clear must
     * touch all seven together to keep them the same length and order.
     */
    List<String> comments = new ArrayList<String>();
    List<String> memberTypes2 = new ArrayList<String>();
    List<String> userNames = new ArrayList<String>();
    List<Integer> commentIndexes = new ArrayList<Integer>();
    /**
     * Holds the relative time text that DateHelper.timeAgo produces from each comment's id, not
     * the raw id.
     */
    List<String> commentIds = new ArrayList<String>();
    List<String> commentUserIds = new ArrayList<String>();
    /**
     * One flag per comment, added as false here; the same list is handed to showCommentOptions and
     * to the adapter.
     */
    List<Boolean> commentFlags = new ArrayList<Boolean>();
    EditText commentEditText;
    TextView addCommentView;
    LinearLayout socialView;
    LinearLayout oldCommentsLayout;
    String postId;
    String type;
    TextView goingText;
    PostInteraction commentRequest;
    ListView commentList;
    CommentsAdapter commentAdapter;
    String eventStatus = "";
    LinearLayout goingLayout;
    TextView descriptionView;
    TextView timeView;
    TextView titleView;
    TextView locationView;
    TextView commentsCounter;
    TextView goingCount;
    TextView usernameView;
    TextView eventTimeView;
    TextView costView;
    CircleImageView profileImage3;
    ProgressBar progressBar;
    ImageButton commentButton;
    RelativeLayout commentView;
    /**
     * Set only in showPost from the loaded event, so it is null until the first load succeeds; the
     * comment, join and report calls all use it.
     */
    String eventId;
    ImageView backButton;

    /**
     * Written by loadComments from the last entry of commentIndexes.
     */
    int oldestIndex;
    boolean hasMoreComments;
    LinearLayout newCommentsLayout;
    RelativeLayout separatorView;
    /**
     * Index of the first comment in the lists; loadComments sends it with "old" to ask for the
     * comments before it.
     */
    int lastIndex = 0;
    View headerView;
    View footerView;
    String creatorId;
    ImageSlider imageSlider;
    String communityId = "";
    String eventIndex;

    public ImageView eventStatusImage;
    ArrayList<com.denzcoskun.imageslider.models.SlideModel> sliderImages = new ArrayList<com.denzcoskun.imageslider.models.SlideModel>();
    ArrayList<String> imageUrls = new ArrayList<String>();
    ImageView reportButton;
    CardView cardView;
    /**
     * True once initViews starts an account switch into another community; back navigation then
     * opens the main page.
     */
    private boolean isFromOtherCommunity;
    String flag;


    /**
     * Empties all seven comment lists together so a reload starts from nothing; loadPost,
     * onSwitchComplete and onDestroy rely on this.
     */
    private void clearLists() {
        comments.clear();
        userNames.clear();
        commentIndexes.clear();
        commentIds.clear();
        commentUserIds.clear();
        memberTypes2.clear();
        commentFlags.clear();
    }

    /**
     * Fetches the page of comments older than lastIndex and puts it in front of the loaded ones.
     * Each item is inserted at position 0, so a batch with indexes [4, 3] turns lists holding [5,
     * 6, 7] into [3, 4, 5, 6, 7], and lastIndex then becomes 3 for the next request.
     */
    private void loadComments() {

        SocialRepository.getComments(eventId,type,lastIndex,"old",new Subscriber<CommentsResponse>() {

            @Override
            public void onNext(CommentsResponse result) {
                try {

                    for (int i = 0; i < result.comments.size(); i++) {
                        comments.add(0, result.comments.get(i).comment);
                        userNames.add(0, result.comments.get(i).userName);
                        memberTypes2.add(0, result.comments.get(i).memberType);
                        commentIndexes.add(0, result.comments.get(i).index);
                        commentIds.add(0, DateHelper.timeAgo(result.comments.get(i).id));
                        commentUserIds.add(0, result.comments.get(i).user_id);
                        commentFlags.add(0, false);
                    }


                    // Guarded because get on an empty list would throw.
                    if (comments.size() > 0) {
                        oldestIndex = commentIndexes.get(commentIndexes.size() - 1);
                        lastIndex = commentIndexes.get(0);
                    }

                    commentAdapter.notifyDataSetChanged();
                    // commentsCapacity decides whether the older comments row stays visible for
                    // another page.
                    hasMoreComments = result.commentsCapacity;

                    if (hasMoreComments) {
                        oldCommentsLayout.setVisibility(View.VISIBLE);
                    } else {
                        oldCommentsLayout.setVisibility(View.GONE);
                    }

                    // Shows the number of comments loaded so far, not a server total.
                    commentsCounter.setText(String.valueOf(comments.size()));

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                AppLogger.debug(throwable.toString());

            }
        }, getApplicationContext());


    }

    /**
     * Reads the intent extras, binds the header and footer views that sit inside the comment
     * ListView and wires the click handlers. It then either loads the post or starts a community
     * switch.
     */
    private void initViews() {
        Intent posst = getIntent();
        postId = posst.getStringExtra("post_id");
        flag = posst.getStringExtra("flag");
        type = posst.getStringExtra("type");
        eventIndex = posst.getStringExtra("index");
        communityId = posst.getStringExtra("communityId");
        bindViews(this);
        FrameLayout container = findViewById(R.id.container);
        ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setVisibility(View.GONE);
        cardView = findViewById(R.id.cv);
        cardView.setVisibility(View.GONE);
        TextView pageTitleView = (TextView) findViewById(R.id.pageTitleHeader);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        // The header and footer are inflated with no parent and added to commentList below, so
        // they scroll together with the comment rows.
        headerView = getLayoutInflater().inflate(R.layout.event_header, null, false);
        footerView = getLayoutInflater().inflate(R.layout.footer_view_list, null, false);

        LinearLayout content = headerView.findViewById(R.id.content);
        commentView = findViewById(R.id.comment_view);
        imageSlider = headerView.findViewById(R.id.carouselView);
        commentButton = (ImageButton) headerView.findViewById(R.id.comment);
        LinearLayout titleLayout = (LinearLayout) headerView.findViewById(R.id.title_view);
        LinearLayout descriptionLayout = headerView.findViewById(R.id.des_view);
        socialView = (LinearLayout) headerView.findViewById(R.id.social_view);
        separatorView = (RelativeLayout) headerView.findViewById(R.id.separator);
        RelativeLayout pageHeader = findViewById(R.id.pageHeaderView);
        commentList = findViewById(R.id.comment_list);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header row, so the header count is subtracted to
                // get an index into the comment lists; with one header, position 3 maps to comment
                // 2.
                position = position - commentList.getHeaderViewsCount();
                // taps on the header or footer rows are not comments
                if (position < 0 || position >= commentUserIds.size()) {
                    return;
                }

                // Options open only for the viewer's own comments, and only when both bit 10 and
                // bit 1 of the community settings are set.
                String userId = commentUserIds.get(position);
                iCommunity.getInstance().getDataManager();
                if(userId.equals(UserPrefs.getUserId())) {
                    try {
                        if (BitFlags.isBit10Set(UserPrefs.getCommSettings())) {
                            if (BitFlags.isBit1Set(UserPrefs.getCommSettings())) {
                                showCommentOptions(commentIndexes.get(position), position, eventId, type, commentFlags, commentAdapter);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // eventId is still null at this point; showPost builds a replacement adapter once the
        // event id is known.
        commentAdapter = new CommentsAdapter(commentIndexes, eventId, type, getApplicationContext(), comments, userNames, commentIds, commentUserIds, memberTypes2, commentFlags);
        commentList.setAdapter(commentAdapter);

        commentEditText = findViewById(R.id.comment_edit_text);
        addCommentView = findViewById(R.id.add_comment);
        goingLayout = headerView.findViewById(R.id.going_layout);
        commentsCounter = (TextView) headerView.findViewById(R.id.comments_counter);
        commentsCounter.setTypeface(iCommunity.getInstance().getGroteskMedium());
        goingCount = (TextView) headerView.findViewById(R.id.going_num);
        costView = (TextView) headerView.findViewById(R.id.cost);
        costView.setTypeface(iCommunity.getInstance().getHelvetica());
        goingText = headerView.findViewById(R.id.going_textView);
        eventStatusImage = headerView.findViewById(R.id.event_status_image);
        titleView = (TextView) headerView.findViewById(R.id.title);
        titleView.setTypeface(iCommunity.getInstance().getGroteskMedium());
        goingText.setTypeface(iCommunity.getInstance().getGroteskMedium());
        goingCount.setTypeface(iCommunity.getInstance().getGroteskMedium());
        descriptionView = headerView.findViewById(R.id.description);
        descriptionView.setTypeface(iCommunity.getInstance().getHelvetica());
        eventTimeView = headerView.findViewById(R.id.event_time);
        eventTimeView.setTypeface(iCommunity.getInstance().getHelvetica());
        locationView = headerView.findViewById(R.id.location);
        locationView.setTypeface(iCommunity.getInstance().getHelvetica());
        usernameView = (TextView) headerView.findViewById(R.id.username);
        timeView = headerView.findViewById(R.id.time);
        newCommentsLayout = footerView.findViewById(R.id.new_comments);
        newCommentsLayout.setVisibility(View.GONE);
        oldCommentsLayout = (LinearLayout) headerView.findViewById(R.id.old_comments);
        profileImage3 = headerView.findViewById(R.id.userProfile);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        reportButton = (ImageView) headerView.findViewById(R.id.report);
        reportButton.setVisibility(View.GONE);

        // Opens the post options for this event; showPost makes the button visible only when the
        // viewer is the creator.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostHelper.showPostOptions(getApplicationContext(),EventDetails.this,eventId,"event",null);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the event was opened from another community, the main page is started
                // before this activity finishes.
                if(isFromOtherCommunity == true){
                    UiHelper uiHelper = new UiHelper(getApplicationContext());
                    uiHelper.openMainPage();
                }

                EventDetails.this.finish();
            }
        });
        // Tapping the older comments row fetches the next page.
        oldCommentsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadComments();
            }
        });


        // The account switch happens only when the "key" extra is true and the event's community
        // differs from the current one; in that case onSwitchComplete calls loadPost instead of it
        // being called here.
        boolean isOtherCommunity = posst.getBooleanExtra("key", false);
        if (isOtherCommunity && !communityId.equals(UserPrefs.getCommunityId())) {
            isFromOtherCommunity = true;
            switchAccount2(this, getString(R.string.event), communityId);
        } else {
            loadPost();
        }
        commentList.addHeaderView(headerView);
        commentList.addFooterView(footerView);


        // Bit 10 of the community settings turns on the social row, the separator and the comment
        // input; without it they keep their layout visibility.
        if (BitFlags.isBit10Set(UserPrefs.getCommSettings())) {

            separatorView.setVisibility(View.VISIBLE);
            socialView.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.VISIBLE);
        }



        // The comment button and counter start invisible, which keeps their space, and bit 1 of
        // the settings reveals them.
        commentButton.setVisibility(View.INVISIBLE);
        commentsCounter.setVisibility(View.INVISIBLE);

        if (BitFlags.isBit1Set(UserPrefs.getCommSettings())) {
            commentsCounter.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Copies one loaded event into the header views and appends its comments to the lists in
     * server order. The whole body is inside one try, so a missing field stops the rest of the
     * filling and only prints the stack trace.
     */
    private void showPost(PostDetailResponse response) {
        try {
            Event2 event =  response.post;
            descriptionView.setText(event.description);
            descriptionView.setTypeface(iCommunity.getInstance().getHelvetica());
            eventId = event.id;
            usernameView.setText(event.creator.name);
            usernameView.setTypeface(iCommunity.getInstance().getGroteskMedium());
            creatorId = event.creator.userId;

            // headerErrorLayout comes from the base activity; it is hidden here when there is no
            // network connection.
            if(!NetworkUtils.isConnected(getApplicationContext())){
                headerErrorLayout.setVisibility(View.INVISIBLE);
            }

            // Only the event's creator sees the options button.
            if (UserPrefs.getUserId().equals(creatorId)) {
                reportButton.setVisibility(View.VISIBLE);
            }
            // Each slide URL is the image_base_url string plus the image's original path, while
            // imageUrls keeps the bare paths.
            if (event.images.size() > 0) {
                imageSlider.setVisibility(View.VISIBLE);
                sliderImages = new ArrayList<>();
                imageUrls = new ArrayList<>();

                for (ImageSet item : event.images) {{
                    sliderImages.add(new com.denzcoskun.imageslider.models.SlideModel(getResources().getString(R.string.image_base_url) + item.original));
                    imageUrls.add(item.original);
                }}
                imageSlider.setImageList(sliderImages, true);
            }
            titleView.setText(event.title);
            eventStatus = event.eventStatus;
            commentsCounter.setText(String.valueOf(event.comments.size()));
            goingCount.setVisibility(View.VISIBLE);
            goingCount.setText(String.valueOf(event.going.size()));
            eventTimeView.setText(DateHelper.formatDateRange(event.start_date, event.end_date));
            SessionManager.loadProfileImage(event.creator.userId, event.creator.memberType, profileImage3, getApplicationContext());
            // The relative post time is computed by DateHelper.timeAgo from the post id.
            timeView.setText(DateHelper.timeAgo(postId));
            timeView.setTypeface(iCommunity.getInstance().getGroteskMedium());
            locationView.setText(event.location);
            costView.setText(event.price);
            // Any status other than "going" is shown as not going, with the join text.
            if (eventStatus.equals("going")) {
                eventStatusImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.going));
                goingText.setText(getResources().getString(R.string.event_going_status));
                goingText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.event_going_status));
                goingCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.event_going_status));
            } else {
                eventStatusImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.not_going));
                goingText.setText(getResources().getString(R.string.event_join_status));
                goingText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.event_not_going_status));
                goingCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.event_not_going_status));
            }
            hasMoreComments = response.commentsCapacity;


            for (int i = 0; i < event.comments.size(); i++) {
                comments.add(event.comments.get(i).comment);
                userNames.add(event.comments.get(i).userName);
                memberTypes2.add(event.comments.get(i).memberType);
                commentIndexes.add(event.comments.get(i).index);
                commentIds.add(DateHelper.timeAgo(event.comments.get(i).id));
                commentUserIds.add(event.comments.get(i).user_id);
                commentFlags.add(false);
            }
            // lastIndex takes the index of the first comment in server order, which is the cursor
            // loadComments sends for the older page.
            if (comments.size() > 0) {
                commentIndexes.get(commentIndexes.size() - 1);
                lastIndex = commentIndexes.get(0);
            }
            // A new adapter is set because the one from initViews was built before eventId was
            // known; it wraps the same list objects.
            commentAdapter = new CommentsAdapter(commentIndexes, eventId, type, getApplicationContext(), comments, userNames, commentIds, commentUserIds, memberTypes2, commentFlags);
            commentList.setAdapter(commentAdapter);
            // The older comments row shows only when the server reports more and at least one
            // comment is already loaded.
            if (hasMoreComments && comments.size() > 0) {

                oldCommentsLayout.setVisibility(View.VISIBLE);
            } else {
                oldCommentsLayout.setVisibility(View.GONE);
            }


            // The username and the avatar open the creator's profile only when the creator's
            // memberType is "member".
            usernameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (event.creator.memberType.equals("member")){
                        UiHelper.openProfile(creatorId, EventDetails.this.getApplicationContext());
                    }
                }
            });

            profileImage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (event.creator.memberType.equals("member")) {
                        UiHelper.openProfile(creatorId, EventDetails.this.getApplicationContext());
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the typed text as an event comment; empty text sends nothing. commentRequest is
     * created in onCreate after initViews, so this runs only from the click listener set there.
     */
    private void sendComment() {
        String commentText = commentEditText.getText().toString();
        commentRequest.setComment(commentText);
        commentRequest.setType("event");

        if (commentText.length() > 0) {
            if (!progressBar.isShown()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Disabling the add button while the request runs keeps repeat taps from sending the
            // same comment twice; the success and error paths both turn it back on.
            addCommentView.setEnabled(false);

            SocialRepository.addComment(eventId, postId, commentRequest, new Subscriber<ApiResponse>() {
                @Override
                public void onNext(ApiResponse result) {
                    if (result.message.equals("success")) {
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Toggles the soft keyboard, hiding it if it is still open from typing.
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        addCommentView.setEnabled(true);
                        // The new comment appears by reloading the whole post, not by inserting it
                        // locally.
                        refreshAfterComment();
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    AppLogger.debug(throwable.toString());
                    addCommentView.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                }

            }, getApplicationContext());
        }
    }

    /**
     * Clears the comment lists and then fetches the event on an IO thread, delivering the result
     * on the main thread so showPost can touch views. Clearing first matters because showPost
     * appends to the lists.
     */
    public void loadPost() {
        clearLists();

        ApiClient.getEvent().getPost(postId, type,flag, UserPrefs.getAccessToken(),eventIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<PostDetailResponse>() {
                    @Override
                    public void onNext(PostDetailResponse result) {
                        showPost(result);
                        progressBar.setVisibility(View.GONE);
                        cardView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(throwable, getApplicationContext(), false, false,true,false);
                        // The status code that handelErrorCodes returns selects the branch below.
                        int statusCode = ApiErrorHandler.handelErrorCodes(throwable, getApplicationContext(), false, false,true,false);
                        // on an expired session, refresh the token and load again
                        if(statusCode ==401){
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onNext(LoginResponse result) {
                                    loadPost();

                                }

                                @Override
                                public void onCompleted() {

                                }

                                // A failed refresh is ignored, so the progress bar stays hidden
                                // and no event is shown.
                                @Override
                                public void onError(Throwable throwable) {

                                }
                            },getApplicationContext());
                        }else {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * Empties the input and reloads, so the server's copy of the thread, including the new
     * comment, replaces the lists.
     */
    public void refreshAfterComment() {

        commentEditText.setText("");
        loadPost();
    }

    @Override
    public void refreshData() {
        // Posts loadPost to the main thread so its view work runs there, whichever thread calls
        // refreshData.
        runOnUiThread(this::loadPost);

    }

    @Override
    public void onBackPressed() {
        // When the event came from another community, back opens the main page instead of the
        // normal back navigation.
        if(isFromOtherCommunity){
            UiHelper uiHelper = new UiHelper(getApplicationContext());
            uiHelper.openMainPage();
        }else{
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, which looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(EventDetails.this);
        com.garnolio.main.model2.EventRequest eventRequest = new EventRequest();
        initViews();
        setupPageHeader(getString(R.string.event), false);
        // Created after initViews and reused by sendComment for every comment.
        commentRequest = new PostInteraction();
        int height;
        int width;
        DisplayMetrics displayInfo = getApplicationContext().getResources().getDisplayMetrics();
        width = displayInfo.widthPixels;
        height = displayInfo.heightPixels;

        addCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // Flips the going status and count at once, then sends joinEvent the status from before
        // the tap. With a count of 4 while not going, a tap shows "going" and 5; success then
        // shows the server's going_count, and an error flips back to not going and 4.
        goingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String status = eventStatus;
                // A one-element array lets the anonymous subscriber below change the count this
                // tap computed.
                final int[] num = new int[1];
                goingCount.setVisibility(View.VISIBLE);
                // The count is read back from the displayed text, so it includes any earlier tap.
                num[0] = Integer.parseInt(goingCount.getText().toString());

                // toggle the status in the UI right away; it is flipped back if the request fails
                try {

                    if (!status.equals("going")) {
                        eventStatus = "going";
                        eventStatusImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.going));
                        goingText.setText(EventDetails.this.getResources().getString(R.string.event_going_status));
                        goingText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.event_going_status));
                        goingCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.event_going_status));
                        num[0] = num[0] + 1;
                        goingCount.setText(String.valueOf(num[0]));

                    } else {
                        eventStatus = "not";
                        eventStatusImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.not_going));
                        goingText.setText(EventDetails.this.getResources().getString(R.string.event_join_status));
                        goingText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.event_not_going_status));
                        goingCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.event_not_going_status));
                        // The count never drops below zero.
                        if (num[0] > 0) {
                            num[0] = num[0] - 1;
                        }
                        goingCount.setText(String.valueOf(num[0]));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // status still holds the value from before the tap, so the server receives the old
                // state.
                SocialRepository.joinEvent(getApplicationContext(), status, eventId, new Subscriber<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse result) {
                        // On success the server's count and status replace the local ones, while
                        // the icon and text colors stay as the tap set them.
                        goingCount.setText(String.valueOf(result.going_count));
                        eventStatus = result.currentStatus;
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        // Reverts by flipping eventStatus again, which at this point holds the
                        // tapped value, and applying the opposite step to num[0].
                        try {
                            if (!eventStatus.equals("going")) {
                                eventStatus = "going";
                                eventStatusImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.going));
                                goingText.setText(EventDetails.this.getResources().getString(R.string.event_going_status));
                                goingText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.event_going_status));
                                goingCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.event_going_status));
                                num[0] = num[0] + 1;
                                goingCount.setText(String.valueOf(num[0]));

                            } else {
                                eventStatus = "not";
                                eventStatusImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.not_going));
                                goingText.setText(EventDetails.this.getResources().getString(R.string.event_join_status));
                                goingText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.event_not_going_status));
                                goingCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.event_not_going_status));
                                if (num[0] > 0) {
                                    num[0] = num[0] - 1;
                                }
                                goingCount.setText(String.valueOf(num[0]));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });


            }
        });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the comment data held by the lists and the adapter.
        clearLists();
        if (commentAdapter != null) {
            commentAdapter.clear();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Logs a "Post_Details" analytics event each time the screen comes back to the foreground.
        Analytics.logFirebaseEvent(getApplicationContext(), "Post_Details", "event");
    }

    @Override
    public void onSwitchComplete() {
        clearLists();
        loadPost();
    }
}
