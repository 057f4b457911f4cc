/*
 * Shows the current community's announcements in a RecyclerView, backed by five parallel string
 * lists (author names, contents, ids, relative times, photo URLs) that feed AnnouncementsAdapter.
 * loadAnnouncements fetches the first page and builds the adapter. The scroll listener asks for
 * the page after the last id through fetchAnnouncementsPage and AnnouncementsCallback, which
 * append it. Swipe-to-refresh asks for items around the first id and prepends them. The
 * hasMoreItems and hasNewItems flags are cleared when scroll paging or refresh starts and are set
 * again by the response or the error, so each of these waits for its previous request. A 401 from
 * any request refreshes the token and repeats that request.
 */
package com.garnolio.main.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnolio.main.R;
import com.garnolio.main.adapters.AnnouncementsAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.Announcement;
import com.garnolio.main.model.AnnouncementsResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class GeneralAnnouncements extends BaseActivity {

    ImageButton backButton;
    TextView noAnnouncementsView, headerTitle;
    AnnouncementsAdapter announcementsAdapter;
    /**
     * Holds the raw max_capacity string from the last first-page or scroll response; paging
     * continues only while it contains "true".
     */
    String maxCapacity;
    List<String> contents = new ArrayList<>();
    List<String> ids = new ArrayList<>();
    List<String> idsNotInLocaleFormat = new ArrayList<>();
    List<String> photoUrls = new ArrayList<>();
    List<String> authorNames = new ArrayList<>();
    /**
     * Each response replaces this with its own item list, so after a refresh or scroll it holds
     * only the latest batch, not every shown item; the empty check in onRefresh reads it.
     */
    List<Announcement> announcements_objects = new ArrayList<>();
    /**
     * hasMoreItems gates scroll paging and hasNewItems gates swipe refresh; both start false until
     * a non-empty first page arrives.
     */
    boolean hasMoreItems,hasNewItems;
    private boolean openedFromCommunity;

    String communityId = "";

    private SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    FrameLayout container;

    /**
     * Called from onDestroy. It drops the RecyclerView reference, resets maxCapacity and
     * communityId to null and empties the five display lists; announcements_objects and the flags
     * are left as they are.
     */
    private void clearLists() {
        if (recyclerView != null) {
            recyclerView = null;
        }
        maxCapacity = null;
        communityId = null;

        photoUrls.clear();
        contents.clear();
        idsNotInLocaleFormat.clear();
        ids.clear();
        authorNames.clear();
    }

    ProgressBar loadingProgress;

    /**
     * Fetches the first page with id "0" and flag "0", showing the progress bar on the UI thread,
     * and passes the response to showAnnouncements. On a 401 it refreshes the token and calls
     * itself again; a failed refresh is silent and leaves the list unchanged.
     */
    private void loadAnnouncements() {
        runOnUiThread(() -> {
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.bringToFront();
        });
        // The request is subscribed on the io scheduler and observed on the main thread, so the
        // callbacks may touch views.
        ApiClient.getNotification().getAnnouncements(UserPrefs.getAccessToken(), "0", "0")
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<AnnouncementsResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        loadingProgress.setVisibility(View.GONE);
                        int st = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                        if (st == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse fp) {
                                    loadAnnouncements();
                                }
                            }, getApplicationContext());
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(AnnouncementsResponse response) {
                        // The swipe indicator is stopped here because onRefresh calls this method
                        // when the last batch was empty.
                        swipeRefresh.setRefreshing(false);
                        GeneralAnnouncements.this.showAnnouncements(response);
                        loadingProgress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Requests items newer than id with flag "refresh". On 401 the token is refreshed and the same
     * request resent; a failed refresh is not reported.
     */
    private void fetchNewAnnouncements(String id, String flag) {
        ApiClient.getNotification().getAnnouncements(UserPrefs.getAccessToken(), id, flag)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<AnnouncementsResponse>() {
                    @Override
                    public void onError(Throwable e) {

                        swipeRefresh.setRefreshing(false);

                        // Refresh is re-enabled on failure so the next pull can retry; onRefresh
                        // cleared the flag before calling this method.
                        hasNewItems = true;
                        int st = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                        if (st == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse fp) {
                                    fetchNewAnnouncements(id, flag);
                                }
                            }, getApplicationContext());
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(AnnouncementsResponse response) {
                        GeneralAnnouncements.this.prependAnnouncements(response);
                    }
                });
    }

    /**
     * Requests the page that follows id. AnnouncementsCallback keeps both id and flag, so a retry
     * after a token refresh repeats exactly this request.
     */
    final void fetchAnnouncementsPage(String id, String flag) {
        ApiClient.getNotification().getAnnouncements(UserPrefs.getAccessToken(), id, flag)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new AnnouncementsCallback(this, id, flag));
    }

    private void initViews() {
        container = findViewById(R.id.container);
        bindViews(this);
        setupFab(getApplicationContext(), false, false, false, false, false);
        Intent intent = getIntent();
        findViewById(R.id.menu).setVisibility(View.GONE);
        // getStringExtra gives null when the extra is absent; the value is compared only when the
        // "key" extra is true.
        communityId = intent.getStringExtra("communityId");
        loadingProgress = findViewById(R.id.progressBar);
        headerTitle = (TextView) findViewById(R.id.pageTitleHeader);
        headerTitle.setTypeface(iCommunity.getInstance().getGroteskMedium());
        backButton = findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        // When the screen switched communities on entry, back opens the main page instead of
        // returning to the previous screen; onBackPressed does the same.
        backButton.setOnClickListener(v -> {
            if (openedFromCommunity) {
                new UiHelper(getApplicationContext()).openMainPage();
            } else finish();
        });
        layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        noAnnouncementsView = findViewById(R.id.no_announc);
        noAnnouncementsView.setVisibility(View.GONE);
        swipeRefresh = findViewById(R.id.swipeToRefresh);

        // Loads the next page once the list has been scrolled down to its end
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // The checks run only while paging is enabled, the user is logged in and
                        // the scroll moves downward (dy > 0).
                        if (hasMoreItems) {
                            if (getCommunityApp().isLoggedIn()) {
                                if (dy > 0) {
                                    firstVisibleItem = layoutManager.getChildCount();
                                    totalItemCount = layoutManager.getItemCount();
                                    visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                                    // For example, with 5 attached children, first visible
                                    // position 15 and 20 items, 5 + 15 >= 20, so the end of the
                                    // list is reached and the next page is requested.
                                    if ((firstVisibleItem + visibleItemCount ) >= totalItemCount) {
                                        if (maxCapacity.contains("true")) {
                                            {
                                                // Only a non-null last id is used as the cursor;
                                                // with a null id nothing is requested and paging
                                                // stays enabled.
                                                if ((ids.get(ids.size() - 1) != null)){
                                                    // The flag is cleared before the request so further
                                                    // scroll events don't send the same page again; the
                                                    // response or the error sets it back.
                                                    hasMoreItems = false;
                                                    // The id of the last row serves as the paging
                                                    // cursor, sent with the flag "scroll".
                                                    fetchAnnouncementsPage(ids.get(ids.size() - 1), "scroll");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        );
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // With items present, this asks for items relative to the first id. hasNewItems is
                // cleared first, so a second pull waits for this request to finish.
                if (hasNewItems) {
                    hasNewItems = false;
                    fetchNewAnnouncements(ids.get(0), "refresh");
                } else {
                    // The first page is reloaded only when the last received batch was empty; if
                    // hasNewItems is false and that batch was not empty, nothing is requested
                    // here.
                    if (announcements_objects.size() == 0) {
                        loadAnnouncements();
                    }

                }
            }
        });
        // Opened for another community: switch to it before showing its announcements
        if (intent.getBooleanExtra("key", false)) {
            // When the id matches the current community, no switch is needed and the announcements
            // load directly; openedFromCommunity is set only for an actual switch.
            if (!communityId.equals(UserPrefs.getCommunityId())) {
                openedFromCommunity = true;

                switchAccount2(this, getString(R.string.community_announc_title), communityId);
            } else
                loadAnnouncements();
        } else
            loadAnnouncements();
    }

    /**
     * Appends each item to the five lists in the same order, so row i matches across all of them,
     * then sets a new adapter over the lists. A non-empty page enables both paging and refresh,
     * and an empty page shows the placeholder text. Any message other than "success" is ignored,
     * and exceptions are printed and swallowed.
     */
    private void showAnnouncements(AnnouncementsResponse response) {
        try {
            {
                if (response.message.equals("success")) {
                    announcements_objects = response.announcmentItems;
                    maxCapacity = response.max_capacity;
                    if (announcements_objects.size() > 0) {

                        noAnnouncementsView.setVisibility(View.GONE);
                        hasMoreItems = true;
                        hasNewItems = true;
                    } else {
                        noAnnouncementsView.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < announcements_objects.size(); i++) {
                        authorNames.add(announcements_objects.get(i).title);
                        contents.add(announcements_objects.get(i).content);
                        ids.add(announcements_objects.get(i).id);
                        // The relative time is computed from the id string itself, which is passed
                        // to DateHelper.timeAgo.
                        idsNotInLocaleFormat.add(DateHelper.timeAgo(announcements_objects.get(i).id));
                        photoUrls.add(announcements_objects.get(i).images.resized_300Url);
                    }

                    announcementsAdapter = new AnnouncementsAdapter(getApplicationContext(), this, authorNames, contents, idsNotInLocaleFormat, photoUrls, ids, container, getViewPager(), getExpandedImageLayout());
                    recyclerView.setAdapter(announcementsAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts each item at index 0 of all five lists, so the new items end up at the top in
     * reverse response order. For example, a response [a, b] gives rows b, a, followed by the old
     * rows.
     */
    private void prependAnnouncements(AnnouncementsResponse response) {
        try {
            {
                if (response.message.equals("success")) {

                    announcements_objects = response.announcmentItems;
                    hasNewItems = true;
                    for (int i = 0; i < announcements_objects.size(); i++) {

                        authorNames.add(0, announcements_objects.get(i).title);
                        contents.add(0, announcements_objects.get(i).content);
                        ids.add(0, announcements_objects.get(i).id);
                        idsNotInLocaleFormat.add(0,
                                DateHelper.timeAgo(
                                        announcements_objects.get(i).id));

                        photoUrls.add(
                                0,
                                announcements_objects.get(i).images.resized_300Url
                        );
                    }

                    // The adapter is rebuilt only when something was prepended, but the refresh
                    // indicator stops on every successful response.
                    if (announcements_objects.size() > 0) {

                        announcementsAdapter = new AnnouncementsAdapter(
                                getApplicationContext(),
                                this,
                                authorNames,
                                contents,
                                idsNotInLocaleFormat,
                                photoUrls,
                                ids,
                                container,
                                getViewPager(),
                                getExpandedImageLayout()
                        );

                        recyclerView
                                .setAdapter(
                                        announcementsAdapter
                                );
                    }

                    swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by AnnouncementsCallback for a scroll page. Items are added at the end of the five
     * lists and the existing adapter is notified, so the adapter built by showAnnouncements must
     * already exist. An empty page leaves hasMoreItems false, which ends scroll paging.
     */
    final void appendAnnouncements(AnnouncementsResponse response) {
        try {
            {
                if (response.message.equals("success")) {
                    announcements_objects = response.announcmentItems;
                    maxCapacity = response.max_capacity;
                    if (announcements_objects.size() > 0) {
                        hasMoreItems = true;
                    }

                    for (int i = 0; i < announcements_objects.size(); i++) {
                        authorNames.add(announcements_objects.get(i).title);
                        contents.add(announcements_objects.get(i).content);
                        ids.add(announcements_objects.get(i).id);
                        idsNotInLocaleFormat.add(DateHelper.timeAgo(announcements_objects.get(i).id));
                        photoUrls.add(announcements_objects.get(i).images.resized_300Url);

                    }
                    announcementsAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshData() {
        loadAnnouncements();
    }

    @Override
    public void onBackPressed() {
        if (openedFromCommunity) {
            new UiHelper(getApplicationContext()).openMainPage();
        } else finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_announcments);
        new ProgressDialog(this);
        initViews();
        setupPageHeader(getString(R.string.community_announc_title), false);
        enableDrawer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lists are cleared after super.onDestroy, and the adapter is asked to clear its own
        // data if one was created.
        clearLists();
        if (announcementsAdapter != null) {
            announcementsAdapter.clearAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateProfileImage();
        // An analytics event is logged on every resume, not only on the first display.
        Analytics.logFirebaseEvent(getApplicationContext(), "Post_Details", "Announcements");

    }

}
