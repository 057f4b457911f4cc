/*
 * Shows the user's notifications in a paged list kept in parallel lists, one list per notification
 * field, where index i of every list describes the same notification. loadNotifications requests a
 * page by skip offset on an IO thread and delivers it on the main thread to a
 * NotificationsSubscriber, which calls back into onNotificationsLoaded. A fresh load (skip 0, from
 * onResume or pull-to-refresh) clears the lists and installs a new adapter. A load-more appends
 * and only notifies the existing adapter. Scrolling down to the end asks for the next page, gated
 * by isLastPage and canLoadMore.
 */
package com.garnolio.main.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnolio.main.R;
import com.garnolio.main.adapters.NotificationsAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.model.NotificationWrapper;
import com.garnolio.main.model.NotificationsResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscription;

public class NotificationsFragment extends FabMenuFragment {

    private RecyclerView recyclerView;
    NotificationsAdapter adapter;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar progressBar;
    /**
     * Replaced on every loadNotifications call, so it refers only to the latest request.
     */
    Subscription subscription;
    String notificationId;
    /**
     * Copied from the response's max_capacity flag; while true, scrolling never requests another
     * page.
     */
    boolean isLastPage;
    /**
     * Cleared before each scroll-triggered request and set again only when a successful response
     * contains at least one notification. So at most one load-more is pending at a time, and an
     * empty page stops paging until a later load brings items.
     */
    boolean canLoadMore;
    /**
     * Written by the scroll listener: firstVisible receives the layout manager's child count, and
     * visibleCount receives the first visible position.
     */
    int firstVisible;
    int totalCount;
    int visibleCount;
    /**
     * These lists must always be appended and cleared together so that their indexes stay aligned.
     */
    List<String> messages = new ArrayList<>();
    List<String> postIds = new ArrayList<>();
    List<Boolean> seenFlags = new ArrayList<>();
    List<String> types = new ArrayList<>();
    List<Integer> indexes = new ArrayList<>();
    List<String> senderIds = new ArrayList<>();
    List<String> senderNames = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    List<String> actions = new ArrayList<>();
    List<String> communityNames = new ArrayList<>();
    List<String> communityIds = new ArrayList<>();
    List<String> itemIds = new ArrayList<>();


    public NotificationsFragment() {
        new ArrayList<>();
    }


    /**
     * Only a response whose message equals "success" changes state; any other message leaves the
     * lists and adapter as they were. Any exception, such as a null message or a missing nested
     * field, is caught below and only printed.
     */
    final void onNotificationsLoaded(NotificationsResponse response, boolean isLoadMore) {

        try {

            if (response.message.equals("success")) {

                // A fresh load replaces the list contents instead of appending to them.
                if (!isLoadMore) {
                    clearLists();
                }

                notificationId = response.notificationId;
                isLastPage = response.max_capacity;

                ArrayList<NotificationWrapper> notifications = response.notifications;
                if (response.notifications.size() > 0) {
                    canLoadMore = true;
                    // The stored notification id is updated only when the page is non-empty.
                    UserPrefs.setNotificationId(notificationId);
                    for (int i = 0; i < response.notifications.size(); i++) {
                        messages.add(response.notifications.get(i).notificationItemDetails.notification);
                        communityIds.add(response.notifications.get(i).notificationItemDetails.communityId);
                        types.add(response.notifications.get(i).notificationItemDetails.n_type);
                        seenFlags.add(response.notifications.get(i).notificationItemDetails.seen);
                        postIds.add(response.notifications.get(i).notificationItemDetails.post_id);
                        // The title joins DateHelper.timeAgo of the item id, the text ". at " and
                        // the community name.
                        titles.add(DateHelper.timeAgo(response.notifications.get(i).notificationItemDetails.notificationItemId) + ". at " + response.notifications.get(i).notificationItemDetails.comm_name);
                        senderIds.add(response.notifications.get(i).notificationItemDetails.sender.userId);
                        senderNames.add(response.notifications.get(i).notificationItemDetails.sender.name);
                        communityNames.add(response.notifications.get(i).notificationItemDetails.comm_name);
                        indexes.add(response.notifications.get(i).notificationItemDetails.index);
                        actions.add(response.notifications.get(i).notificationItemDetails.action);
                        itemIds.add(response.notifications.get(i).notificationItemDetails.notificationItemId);

                    }
                } else {
                    // The empty-list toast appears only on a fresh load; an empty load-more page
                    // shows nothing.
                    if (!isLoadMore) {
                        Toast.makeText(getActivity(), getString(R.string.notification_empty),
                                Toast.LENGTH_LONG).show();
                    }
                }

                // A fresh load builds a new adapter over the same list objects. A load-more reuses
                // the adapter from the last fresh load and tells it that the data changed.
                if (!isLoadMore) {
                    adapter = new NotificationsAdapter(getActivity(), messages, titles, seenFlags, types, postIds, indexes, communityIds, senderNames, senderIds, itemIds);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adjusts the host activity's toolbar: inbox and menu are shown, profile settings and back are
     * hidden. It then wires the list. The "pageTitle" argument must be present, or requireNonNull
     * throws. Loading starts in onResume, not here.
     */
    private void initViews(View view) {
        setupFabMenu(getActivity(), false, false, false);

        getActivity().findViewById(R.id.inbox_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.profile_setting).setVisibility(View.GONE);
        getActivity().findViewById(R.id.back).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.VISIBLE);
        TextView pageHeading = getActivity().findViewById(R.id.pageTitleHeader);
        pageHeading.setText(Objects.requireNonNull(getArguments()).getString("pageTitle"));

        progressBar = view.findViewById(R.id.progressBar);
        // Stays visible until the subscriber's first response or error hides it.
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) view.findViewById(R.id.notificationsRecyclerView);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    try {
                        // Example: with 6 attached children, first visible position 14 and 20
                        // items, 6 + 14 = 20 reaches the total, so the next page is requested.
                        firstVisible = layoutManager.getChildCount();
                        totalCount = layoutManager.getItemCount();
                        visibleCount = layoutManager.findFirstVisibleItemPosition();

                        // load the next page once the end of the list is reached
                        if (firstVisible + visibleCount >= totalCount) {
                            if (!isLastPage && canLoadMore) {
                                // Cleared before the request so that scroll events arriving while
                                // it runs do not send duplicates.
                                canLoadMore = false;
                                // The current item count is the skip offset; after two pages of
                                // 10, skip is 20.
                                loadNotifications(messages.size(), true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Pull-to-refresh reloads from offset 0 as a fresh load, replacing the list.
        swipeRefresh.setOnRefreshListener(() -> loadNotifications(0, false));
    }

    private void clearLists() {
        messages.clear();
        types.clear();
        seenFlags.clear();
        postIds.clear();
        titles.clear();
        senderIds.clear();
        senderNames.clear();
        indexes.clear();
        actions.clear();
        communityNames.clear();
        communityIds.clear();
        itemIds.clear();
    }

    final void loadNotifications(int skip, boolean isLoadMore) {
        // subscribeOn runs the network call on the IO scheduler, and observeOn delivers results on
        // the main thread, where views are touched.
        subscription = ApiClient.getNotification()
                .getNotifications(UserPrefs.getAccessToken(), skip)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new NotificationsSubscriber(this, skip, isLoadMore));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_notifications, container, false);

        Analytics.trackCategoryEvent("NOTIFICATIONS", "View Notifications");

        // initViews reads views of the host activity, so it needs the fragment to be attached.
        initViews(v);

        return v;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the latest request is cancelled, which ends its delivery to this fragment after
        // destruction.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the first page as a fresh load.
        loadNotifications(0, false);
    }

}
