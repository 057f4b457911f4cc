/*
 * Shows the user's notifications in a RecyclerView, loading them page by page with a numeric
 * offset. Each notification is split across twelve parallel lists that share one position index,
 * and the adapter is built from eleven of them. onResume and pull-to-refresh request offset 0,
 * which replaces the lists. Scrolling near the end requests the next page, starting at the current
 * list size, which is appended. Each request's result comes back through a NotificationsObserver,
 * which calls onNotificationsLoaded on the main thread.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnolio.main.R;
import com.garnolio.main.adapters.NotificationsAdapter;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.model.NotificationWrapper;
import com.garnolio.main.model.NotificationsResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotificationsScreen extends BaseActivity {
    NotificationsAdapter adapter;
    ProgressBar progressBar;
    ImageView  backButton;
    TextView pageTitleView;
    /**
     * These lists are parallel: the same position in each holds fields of the same notification,
     * so they must always be added to or cleared together.
     */
    List<String> notificationTexts, postIds, itemTitles, notificationTypes, senderIds, senderNames,actions, communityIds, itemIds;
    private RecyclerView recyclerView;
    List<Boolean> seenFlags;
    List<Integer> notificationIndexes;
    String notificationId;
    SwipeRefreshLayout swipeRefreshLayout;
    List<String> communityNames;
    /**
     * Paging goes on only while both flags are true. hasMorePages is set by a non-empty page and
     * cleared when a page request starts, so one request is made at a time. maxCapacity comes from
     * each response's max_capacity.
     */
    boolean hasMorePages, maxCapacity;


    LinearLayoutManager layoutManager;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;

    /**
     * The lists are created in the constructor, so they already exist before any view setup or
     * response arrives.
     */
    public NotificationsScreen() {
        notificationTexts = new ArrayList<>();
        postIds = new ArrayList<>();
        seenFlags = new ArrayList<>();
        actions = new ArrayList<>();
        notificationTypes = new ArrayList<>();
        notificationIndexes = new ArrayList<>();
        senderNames = new ArrayList<>();
        senderIds = new ArrayList<>();
        itemTitles = new ArrayList<>();
        communityIds = new ArrayList<>();
        communityNames = new ArrayList<>();
        itemIds = new ArrayList<>();
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        pageTitleView = (TextView) findViewById(R.id.pageTitleHeader);
        pageTitleView.setTypeface(iCommunity.getInstance().getGroteskMedium());
        recyclerView = (RecyclerView) findViewById(R.id.notificationsRecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);

        layoutManager = new LinearLayoutManager(this.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) //check for scroll down
                {
                    try {
                        // A page is loaded when the child count plus the first visible position
                        // reaches the item count. For example, 8 children with the first visible
                        // at 12 and 20 items gives 8 + 12 = 20 >= 20.
                        firstVisibleItem = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                            if(maxCapacity && hasMorePages) {
                                // This is cleared before the request so further scroll events do
                                // nothing until a non-empty page sets it true again. An empty page
                                // leaves it false, which stops paging.
                                hasMorePages = false;
                                // The offset is the number of notifications already held, so after
                                // a first page of 20 items the next request uses index 20.
                                loadNotifications(notificationTexts.size(), true);
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotifications(0, false);
            }
        });
    }

    private void clearLists() {
        notificationTexts.clear();
        notificationTypes.clear();
        seenFlags.clear();
        postIds.clear();
        itemTitles.clear();
        senderIds.clear();
        senderNames.clear();
        notificationIndexes.clear();
        actions.clear();
        communityNames.clear();
        communityIds.clear();
        itemIds.clear();
    }

    final void onNotificationsLoaded(NotificationsResponse response, boolean loadMore) {
        try {
            // A response whose message is not "success" changes nothing. Any exception while
            // reading it is caught and printed, leaving whatever was already added.
            if (response.message.equals("success")) {
                if(!loadMore) {
                    // Only a fresh load with loadMore false clears the lists; a loaded page is
                    // appended to them.
                    clearLists();
                }
                notificationId = response.notificationId;
                maxCapacity = response.max_capacity;
                ArrayList<NotificationWrapper> wrapper = response.notifications;

                if (response.notifications.size() > 0) {
                    hasMorePages = true;
                    UserPrefs.setNotificationId(notificationId);
                    for (int i = 0; i < response.notifications.size(); i++) {
                        notificationTexts.add(response.notifications.get(i).notificationItemDetails.notification);
                        communityIds.add(response.notifications.get(i).notificationItemDetails.communityId);
                        notificationTypes.add(response.notifications.get(i).notificationItemDetails.n_type);
                        seenFlags.add(response.notifications.get(i).notificationItemDetails.seen);
                        postIds.add(response.notifications.get(i).notificationItemDetails.post_id);
                        // Each title is the relative time from timeAgo for the item id, joined to
                        // the community name with ". at ". For example, "2h" and "Park" give "2h.
                        // at Park".
                        itemTitles.add(DateHelper.timeAgo(response.notifications.get(i).notificationItemDetails.notificationItemId) + ". at " + response.notifications.get(i).notificationItemDetails.comm_name);
                        senderIds.add(response.notifications.get(i).notificationItemDetails.sender.userId);
                        senderNames.add(response.notifications.get(i).notificationItemDetails.sender.name);
                        communityNames.add(response.notifications.get(i).notificationItemDetails.comm_name);
                        notificationIndexes.add(response.notifications.get(i).notificationItemDetails.index);
                        actions.add(response.notifications.get(i).notificationItemDetails.action);
                        itemIds.add(response.notifications.get(i).notificationItemDetails.notificationItemId);
                    }
                } else {
                    if(!loadMore) {
                        // The empty-list toast is shown only for a fresh load, not when a later
                        // page comes back empty.
                        Toast.makeText(getApplicationContext(), getString(R.string.notification_empty), Toast.LENGTH_LONG).show();
                    }
                }
                if(!loadMore) {
                    // A fresh load makes a new adapter over the same list objects, and a page load
                    // only notifies the existing one. A page that arrives before any fresh load
                    // has set an adapter would fail on null, and that exception is caught.
                    adapter = new NotificationsAdapter(this, notificationTexts, itemTitles, seenFlags, notificationTypes, postIds, notificationIndexes, communityIds, senderNames, senderIds, itemIds);
                    recyclerView.setAdapter(adapter);
                }
                else {
                    adapter.notifyDataSetChanged();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void loadNotifications(int index, boolean loadMore) {

        ApiClient.getNotification().getNotifications(UserPrefs.getAccessToken(), index)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new NotificationsObserver(this,index, loadMore));
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_notifications_screen);
        initViews();
        setupDrawer(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearLists();
        if(adapter != null){
            adapter.clearLists();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        setupPageHeader(getString(R.string.notification_title), false);
        // Every return to the foreground reloads from offset 0 and replaces the lists.
        loadNotifications(0, false);
        Analytics.logFirebaseEvent(getApplicationContext(),"Notifications","Notifications");
    }
}
