/*
 * Shows the home timeline of posts, with ads mixed in when the response carries them. Three calls
 * hit the same posts endpoint and differ only in their subscriber. loadTimeline does the first
 * load from onActivityCreated. refreshTimeline serves swipe-to-refresh, and its subscriber clears
 * the adapter through replacePosts. loadMoreTimeline serves scroll paging, and its subscriber adds
 * through appendPosts. All three share one request object: the scroll listener and the refresh
 * handler set its flag and date before sending, and each subscriber keeps a reference to it, so a
 * retry after a token refresh reads whatever values it holds at that moment.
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
import com.garnolio.main.adapters.TimelineAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.model2.AdItem;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.model2.PostFlag;
import com.garnolio.main.model.EventDetail;
import com.garnolio.main.model.PostListResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimelineFragment extends FabMenuFragment {

    RecyclerView recyclerView;
    TimelineAdapter adapter;
    ArrayList<EventDetail> posts = new ArrayList<>();
    FrameLayout container;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set from each response's maxCapacity; paging continues only while it contains "true".
     */
    String pagingFlag = "";
    int visibleCount, lastVisible, itemCount;
    /**
     * hasAccess comes from the user's permissions at setup and gates both paging and refresh.
     * isLoggedIn is set only when a non-empty access token is stored at view creation.
     */
    boolean canLoadMore = false, hasPosts = false, hasAccess, isLoggedIn;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    /**
     * The one PostFlag shared by every timeline request and its subscriber.
     */
    PostFlag request;
    /**
     * Converted posts of the latest page; its last id is the cursor for the next page.
     */
    List<Post2> timelinePosts;
    List<AdItem> adPosts;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);


        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Emptying the pool on every scroll event means rows that scroll back into view are
            // inflated anew instead of reused.
            recyclerView.getRecycledViewPool().clear();
            super.onScrolled(recyclerView, dx, dy);

            // Paging needs open paging state, user access and a downward scroll.
            if (canLoadMore && hasAccess)

                if (dy > 0) {
                    try {

                        // When isOpened() reports true, this scroll event ends here and no
                        // page is requested.
                        boolean result = getFabMenu().isOpened();
                        if (result)
                            return;

                        // Same end-of-list test as the issues list: first visible position plus
                        // visible rows reaching the item count. Example: 15 items, first visible
                        // 11, 4 rows shown gives 11 + 4 = 15 >= 15, so a page is requested.
                        visibleCount = layoutManager.getChildCount();
                        itemCount = layoutManager.getItemCount();
                        itemCount = layoutManager.getItemCount();
                        lastVisible = layoutManager.findFirstVisibleItemPosition();
                        if ((visibleCount + lastVisible) >= itemCount && pagingFlag.contains("true") && timelinePosts.get(timelinePosts.size() - 1).getId() != null) {

                            // Cleared before sending, so later scroll events wait until a response
                            // with posts reopens paging.
                            canLoadMore = false;
                            request.setFlag("scroll");
                            request.setDate(timelinePosts.get(timelinePosts.size() - 1).getId());
                            loadMoreTimeline(request);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
        }
    };

    public TimelineFragment() {
        // Required empty public constructor
    }


    /**
     * Swipe-refresh path; its subscriber replaces the list.
     */
    final void refreshTimeline(PostFlag request) {


        ApiClient.getPost().getPosts(request.getFlag(), request.getDate(), UserPrefs.getAccessToken()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(new TimelineRefreshSubscriber(this, request));

    }

    /**
     * Paging path; its subscriber adds the page to the list.
     */
    final void loadMoreTimeline(PostFlag request) {


        ApiClient.getPost().getPosts(request.getFlag(), request.getDate(), UserPrefs.getAccessToken()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(new TimelineMoreSubscriber(this, request));


    }

    /**
     * First-load path; its subscriber adds to whatever the adapter already holds, without clearing
     * it.
     */
    final void loadTimeline(PostFlag request) {

        ApiClient.getPost().getPosts(request.getFlag(), request.getDate(), UserPrefs.getAccessToken()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(new TimelineLoadSubscriber(this, request));

    }

    /**
     * Switches the host toolbar views for the timeline and reads "pageTitle" from the arguments,
     * so it needs an attached activity with those views and non-null arguments.
     */
    public void setupViews(View rootView) {

        setupFabMenu(getActivity(), true, false, false);

        getActivity().findViewById(R.id.profile_setting).setVisibility(View.GONE);
        getActivity().findViewById(R.id.inbox_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.back).setVisibility(View.GONE);

        getActivity().findViewById(R.id.menu).setVisibility(View.VISIBLE);

        TextView title = getActivity().findViewById(R.id.pageTitleHeader);
        title.setText(getArguments().getString("pageTitle"));
        progressBar = rootView.findViewById(R.id.progressBar);
        // Read once here; a later permission change is not seen until the view is built again.
        hasAccess = iCommunity.getInstance().getDataManager().isUserPermissions();
        request = new PostFlag();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        container = rootView.findViewById(R.id.container);
        swipeRefresh = rootView.findViewById(R.id.swipeToRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                // A refresh is sent only with access and after some page had posts; otherwise
                // nothing is requested.
                if (hasAccess && hasPosts) {

                    request.setDate("0");
                    request.setFlag("0");

                    refreshTimeline(request);
                }
            }
        });
    }


    /**
     * Same binding as the issues list: the latest page replaces posts and pagingFlag, then is
     * converted and added to the adapter. Ads are added only when present. Null responses are
     * ignored, and an exception is printed, leaving any field already assigned.
     */
    public void showPosts(PostListResponse res) {


        if (res != null) {
            try {
                posts = res.posts;
                pagingFlag = res.maxCapacity;

                // An empty page leaves canLoadMore false, since each paging request clears it
                // before sending, so paging stops.
                if (posts.size() > 0) {
                    canLoadMore = true;
                    hasPosts = true;
                }
                timelinePosts = Post2.fromPostDTO(posts, false, false);
                adapter.addPosts(timelinePosts);

                if (res.adsItems != null) {
                    adPosts = AdItem.fromPostDTO(res.adsItems);
                    adapter.addAds(adPosts);
                }

                adapter.notifyDataSetChanged();

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }

    public void appendPosts(PostListResponse res) {

        showPosts(res);

    }

    /**
     * Clears first because showPosts only adds to the adapter.
     */
    public void replacePosts(PostListResponse response) {

        adapter.clear();

        showPosts(response);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Must run before the adapter is built, because the adapter takes this.container, which
        // setupViews sets.
        setupViews(view);


        // Only the stored token's length decides this, so getAccessToken must return non-null.
        if (UserPrefs.getAccessToken().length() != 0)
            isLoggedIn = true;

        adapter = new TimelineAdapter(getActivity(),
                getActivity(), true,
                this.container, getHostActivity().getViewPager(), getHostActivity().getExpandedImageLayout(), getFabMenu());

        recyclerView.setAdapter(adapter);


        //add a scroll listener to handle pagination

        recyclerView.addOnScrollListener(scrollListener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load needs a stored token, an added fragment, network access and a logged-in
        // session. If any check fails, no request is sent and the list starts empty.
        if (isLoggedIn && isAdded() && NetworkUtils.isNetworkAvailable(getActivity()) && iCommunity.getInstance().isLoggedIn()) {

            request.setDate("0");
            request.setFlag("0");

            progressBar.setVisibility(View.VISIBLE);

            loadTimeline(request);

        }

        // Both analytics events are logged each time this runs, whether or not a load was sent.
        Analytics.trackCategoryEvent("SOCIAL", "View Timeline");
        Analytics.logFirebaseEvent(getActivity(),"Timeline","View Timeline");

    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the adapter, listener and RecyclerView and empties the post lists when the
        // fragment leaves its activity.
        adapter.clear();
        adapter = null;
        scrollListener = null;
        recyclerView.clearOnScrollListeners();
        recyclerView = null;

        if (posts != null)
            posts.clear();

        if (timelinePosts != null)
            timelinePosts.clear();


    }



}
