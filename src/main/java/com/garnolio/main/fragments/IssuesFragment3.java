/*
 * Shows a paged list of issue posts with pull-to-refresh and load-more on scroll. A refresh (from
 * onResume or a swipe) asks for page "0" through RefreshPostsCallback, and showPosts rebuilds
 * three index-aligned lists and a new adapter. Scrolling to the end asks for the page after the
 * last post id through LoadMorePostsCallback, and appendPosts adds to the same lists. canRefresh
 * and canLoadMore are cleared before each request and set again only by a response that holds
 * posts, so only one request of each kind is started at a time.
 */
package com.garnolio.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnolio.main.R;
import com.garnolio.main.adapters.IssuesAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.model.Post3;
import com.garnolio.main.model.PostsResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IssuesFragment3 extends FabMenuFragment {

    /**
     * Held so onDetach can release it; showPosts sets its adapter on every refresh.
     */
    RecyclerView recyclerView5;
    int visibleCount;

    SwipeRefreshLayout refreshLayout;

    ProgressBar progressBar;

    TextView emptyView;

    LinearLayoutManager layoutManager;
    IssuesAdapter adapter8;

    /**
     * Both start false, so swiping and paging do nothing until a response with at least one post
     * has arrived.
     */
    boolean canLoadMore;
    boolean canRefresh;

    int totalCount;
    int firstVisiblePosition;

    /**
     * postIds, titles and statuses are filled together, so entry i of each list belongs to the
     * same post.
     */
    ArrayList<Post3> posts4 = new ArrayList<>();
    ArrayList<String> postIds = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> statuses = new ArrayList<>();

    /**
     * Set from each response; paging goes on only while this text contains "true", and the initial
     * empty value stops it.
     */
    String maxCapacity = "";




    /**
     * Called by refreshPosts and again, with the same arguments, by RetryRefreshCallback once a
     * token refresh succeeds.
     */
    final void fetchRefreshPosts(String filter, String page, String cursor) {
        ApiClient.getIssue().getPosts(filter, page, cursor, UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn( Schedulers.io())
                .subscribe(new RefreshPostsCallback(this, filter, page, cursor));
    }

    /**
     * Does nothing when the user is not logged in; otherwise it blocks swipe and paging and shows
     * the progress bar until the callback answers.
     */
    public void refreshPosts(String filter) {
        if (iCommunity.getInstance().isLoggedIn()) {
            canRefresh = false;
            canLoadMore = false;
            progressBar.setVisibility(View.VISIBLE);
            fetchRefreshPosts(filter, "0", "0");
        }
    }



    /**
     * Empties the lists that the current adapter reads, so the next showPosts or appendPosts
     * starts from a known state.
     */
    private void clearLists() {
        postIds.clear();
        titles.clear();
        statuses.clear();
        posts4.clear();
    }

    public void bindViews(View view){

        // The page title comes from the activity's header view and the "pageTitle" argument, so
        // the fragment must be attached and given arguments.
        TextView title  = getActivity().findViewById(R.id.pageTitleHeader);
        title.setText(getArguments().getString("pageTitle"));

        progressBar = view.findViewById(R.id.progressBar);
        // Visible from the start; RefreshPostsCallback hides it once the first response or error
        // arrives.
        progressBar.setVisibility(View.VISIBLE);

        emptyView = view.findViewById(R.id.emptyResults);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView5 = view.findViewById(R.id.my_recycler_view);
        recyclerView5.setLayoutManager(layoutManager);

        refreshLayout = view.findViewById(R.id.swipeToRefresh);

        FrameLayout video = view.findViewById(R.id.container);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores swipes while a request is running or before any posts have loaded.
                if (!canRefresh || !iCommunity.getInstance().isLoggedIn()) {
                    return;
                }
                canRefresh    = false;
                refreshPosts("all");
                // The swipe spinner stops right away. progressBar marks the running request
                // instead.
                refreshLayout.setRefreshing(false);
            }
        });


        recyclerView5.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!canLoadMore || !iCommunity.getInstance().isLoggedIn())
                    return;

                // Only downward scrolls can start paging; upward scrolls and layout passes with dy
                // 0 are ignored.
                if (dy > 0) {

                    // Example: visibleCount 5 + firstVisiblePosition 15 >= totalCount 20 requests
                    // more; at 14 + 5 = 19 nothing happens.
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisiblePosition  = layoutManager.findFirstVisibleItemPosition();

                    // Reached the end of the list: load the next page after the last post
                    if((visibleCount + firstVisiblePosition) >= totalCount){

                        // The last id in postIds is the cursor for the next page; canLoadMore is
                        // cleared first so further scroll events don't send a second request while
                        // this one runs.
                        if(maxCapacity.contains("true")){
                            if (postIds.get(postIds.size() - 1) != null) {
                                canLoadMore = false;
                                loadPosts("all", "scroll", postIds.get(postIds.size() - 1));
                            }
                            else {
                                return;
                            }
                        }

                    }

                }

            }
        });


    }

    public IssuesFragment3() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_issues, container, false);

        bindViews(view);

        return view;
    }

    /**
     * Drops the list data and view references when the fragment leaves its activity; onCreateView
     * builds them again.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        clearLists();

        if (recyclerView5 != null)
            recyclerView5.addOnScrollListener(null);

        recyclerView5 = null;

        adapter8 = null;
    }

    /**
     * Runs after onCreateView on first display and again on each return to the screen, so the
     * first page is reloaded every time.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isAdded() && iCommunity.getInstance().isLoggedIn())
            refreshPosts("all");

    }

    /**
     * Page is "scroll" when called from the scroll listener, with the last shown post id as the
     * cursor.
     */
    public void loadPosts(String filter, String page, String lastPostId) {
        fetchMorePosts(filter, page, lastPostId);
    }

    /**
     * RetryLoadMoreCallback calls this again with the same arguments after a token refresh.
     */
    final void fetchMorePosts(String filter, String page, String lastPostId){
        ApiClient.getIssue().getPosts(filter, page, lastPostId, UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new LoadMorePostsCallback(this, filter, page, lastPostId));
    }

    /**
     * Replaces all shown posts with the response's first page and builds a new adapter over the
     * refilled lists; any exception, such as a null posts list, is caught and printed.
     */
    public void showPosts(PostsResponse response){
        clearLists();

        try{

            maxCapacity = response.maxCapacity;

            // posts4 now refers to the response's own list and no longer to the list that was
            // cleared.
            posts4 = response.posts;

            // An empty response leaves both flags false, which keeps swipe and paging blocked.
            if (posts4.size() > 0) {
                canLoadMore = true;
                canRefresh = true;
            }

            for (int i = 0; i < (posts4.size()); i++) {
                postIds.add(posts4.get(i).id);
                titles.add(posts4.get(i).title);
                statuses.add(posts4.get(i).status);
            }

            adapter8  = new IssuesAdapter( getActivity(), titles, postIds, statuses);
            recyclerView5.setAdapter(adapter8);

        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Appends to the same lists that adapter8 was built on, then notifies it. An empty page leaves
     * canLoadMore false, which ends paging. If showPosts has not built adapter8 yet, the
     * exception is caught and printed.
     */
    public void appendPosts(PostsResponse response) {
        try {
            maxCapacity = response.maxCapacity;

            ArrayList<Post3> posts = response.posts;

            if (posts.size() > 0) {
                canLoadMore = true;
            }

            // New entries go after the existing ones in all three lists, so the index alignment
            // holds across pages.
            for (int i = 0; i < (posts.size()); i++) {
                postIds.add(posts.get(i).id);
                titles.add(posts.get(i).title);
                statuses.add(posts.get(i).status);
            }

            adapter8.notifyDataSetChanged();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
