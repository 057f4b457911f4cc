/*
 * Shows a paged list of public issues. The first page is requested from onActivityCreated through
 * reloadIssues and fetchIssues, and IssuesRefreshSubscriber clears the adapter and hands the
 * response to bindIssues. Scrolling to the end asks for the next page through loadNextPage and
 * fetchMoreIssues, using the last issue's id as the cursor; IssuesMoreSubscriber passes that page
 * to bindIssues without clearing. The scroll listener and the responses share canLoadMore,
 * pagingFlag and issues. Each request clears canLoadMore and only a page with posts sets it again,
 * so the listener sends no second page request until a page with posts arrives.
 */
package com.garnolio.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnolio.main.R;
import com.garnolio.main.adapters.TimelineAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.model2.FeedState;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.model.IssuesResponse;
import com.garnolio.main.model.Post3;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IssuesFragment extends FabMenuFragment {

    RecyclerView recyclerView;
    TimelineAdapter adapter;
    FeedState request;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    FrameLayout container;
    /**
     * Copied from each response's maxCapacity; the scroll listener asks for more only while it
     * contains "true", so an empty value or any value without "true" ends paging.
     */
    String pagingFlag = "";
    /**
     * Raw items of the latest response; bindIssues replaces this list on each page instead of
     * adding to it.
     */
    ArrayList<Post3> posts = new ArrayList<>();
    /**
     * Converted form of the latest page only; its last element's id becomes the cursor for the
     * next page.
     */
    List<Post2> issues;
    int visibleCount, lastVisible, itemCount;
    /**
     * canLoadMore gates the scroll listener. It is cleared when a page or a reload is requested
     * and set true only by a response with at least one post. hasIssues records that some page had
     * posts and steers the swipe-to-refresh handler.
     */
    boolean canLoadMore = false, hasIssues = false;


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);


        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);


            // Only a logged-in user with paging open can trigger a load, and only on a downward
            // scroll (dy > 0).
            if (canLoadMore && iCommunity.getInstance().isLoggedIn())

                if (dy > 0) {
                    visibleCount = layoutManager.getChildCount();
                    itemCount = layoutManager.getItemCount();
                    // Holds the first visible position. That position plus the visible child count
                    // reaching the item count means the last row is on screen. Example: 20 items,
                    // first visible 17, 3 rows shown gives 17 + 3 = 20 >= 20, so the next page is
                    // requested.
                    lastVisible = layoutManager.findFirstVisibleItemPosition();
                    if ((visibleCount + lastVisible) >= itemCount && pagingFlag.contains("true")) {
                        // A null id on the last issue gives no cursor, so no request is sent and
                        // canLoadMore stays true for the next scroll.
                        if (issues.get(issues.size() - 1).getId() != null) {
                            // Cleared before the call so the scroll events that follow don't send
                            // the same page again while it is in flight.
                            canLoadMore = false;
                            loadNextPage(issues.get(issues.size() - 1).getId());
                        }
                    }
                }
        }
    };

    public IssuesFragment() {
        // Required empty public constructor
    }

    /**
     * Runs the request on the io scheduler and delivers the result on the main thread, since the
     * subscriber touches views. Flag and date go to the subscriber so a token refresh can repeat
     * the same call.
     */
    final void fetchIssues(String flag, String date) {
        ApiClient.getIssue().getPublicIssues(flag, date, UserPrefs.getAccessToken()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new IssuesRefreshSubscriber(this, flag, date));
    }

    final void showIssues(IssuesResponse posts) {

        bindIssues(posts);

    }

    /**
     * Same endpoint as fetchIssues; only the subscriber differs, and it adds the page without
     * clearing the adapter.
     */
    final void fetchMoreIssues(String flag, String date) {

        ApiClient.getIssue().getPublicIssues(flag, date, UserPrefs.getAccessToken()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new IssuesMoreSubscriber(this, flag, date));
    }

    /**
     * Null responses are ignored. Any exception is printed and swallowed, so fields assigned
     * before it keep their new values. An empty page leaves canLoadMore as the caller left it,
     * which is false after any request, so paging stops.
     */
    final void bindIssues(IssuesResponse res) {
        if (res != null) {
            try {
                posts = res.posts;
                pagingFlag = res.maxCapacity;

                if (posts.size() > 0) {
                    canLoadMore = true;
                    hasIssues = true;

                }


                issues = Post2.fromPublicPostDTO(posts);
                adapter.addPosts(issues);
                adapter.notifyDataSetChanged();


            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }


    /**
     * Does nothing before the fragment is attached or when no user is logged in. Otherwise it
     * resets paging and asks for the first page with "0" as both flag and date; the call passes
     * these literals, not request's values.
     */
    public void reloadIssues() {

        if (getActivity() == null || !iCommunity.getInstance().isLoggedIn())
            return;

        hasIssues = false;
        canLoadMore = false;
        request.setFlag("0");
        request.setDate("0");
        progressBar.setVisibility(View.VISIBLE);
        fetchIssues("0", "0");


    }

    public void setupViews(View rootView) {

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        request = new FeedState();
        swipeRefresh = rootView.findViewById(R.id.swipeToRefresh);
        container = rootView.findViewById(R.id.container);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                if (hasIssues && iCommunity.getInstance().isLoggedIn())
                    hasIssues = false;
                else if (posts.size() != 0)
                    return;

                request.setDate("0");
                request.setFlag("0");

                reloadIssues();


            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh = rootView.findViewById(R.id.swipeToRefresh);
        // When issues were shown, the spinner is left for IssuesRefreshSubscriber to stop.
        // Otherwise it is stopped here at once, which also covers reloadIssues returning without
        // sending a request.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (hasIssues && iCommunity.getInstance().isLoggedIn()) {
                    hasIssues = false;
                    reloadIssues();

                } else {

                    reloadIssues();
                    swipeRefresh.setRefreshing(false);
                }


            }
        });


    }

    /**
     * Sends flag "scroll" with the last issue's id as the date argument, the form the scroll
     * listener uses for the next page.
     */
    public void loadNextPage(String date) {

        request.setDate(date);
        request.setFlag("scroll");
        fetchMoreIssues("scroll", date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_my_issues, container, false);
        // Runs before the adapter is built because the adapter takes this.container, which
        // setupViews looks up.
        setupViews(rootView);


        // false and the host screen's FAB menu are where this list differs from the timeline's adapter.
        adapter = new TimelineAdapter(getActivity(),
                getActivity(), false, this.container, getHostActivity().getViewPager(), getHostActivity().getExpandedImageLayout(), getHostActivity().fabMenu);

        recyclerView.setAdapter(adapter);


        //add a scroll listener to handle pagination

        recyclerView.addOnScrollListener(scrollListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sends the first page request once the host activity exists, but only for an added
        // fragment and a logged-in user.
        if (isAdded() && iCommunity.getInstance().isLoggedIn()) {

            reloadIssues();

        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the adapter, listener and RecyclerView references and empties both lists, so the
        // detached fragment keeps no rows.
        adapter.clear();
        adapter = null;
        scrollListener = null;
        recyclerView.clearOnScrollListeners();
        recyclerView = null;

        if (posts != null)
            posts.clear();

        if (issues != null)
            issues.clear();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
