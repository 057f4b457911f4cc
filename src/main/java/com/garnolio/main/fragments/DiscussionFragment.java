/*
 * Shows a paged list of discussion posts for the type given in the arguments, with pull-to-refresh
 * and endless scrolling. onCreateView builds the views and a TimelineAdapter, then
 * onActivityCreated starts loadDiscussions when the user is logged in. Each page response goes
 * through bindDiscussions, which keeps only the latest page in discussionItems and posts while
 * appending its rows to the adapter. The last post id of that page is the cursor for loadNextPage
 * when the scroll listener asks for more. The flags canPaginate, hasResults and isMember are
 * shared by the listener, the loaders and the refresh handler and decide when a request may start,
 * and a 401 from either loader refreshes the session token and retries.
 */
package com.garnolio.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnolio.main.R;
import com.garnolio.main.adapters.TimelineAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.model.Discussion2;
import com.garnolio.main.model.EventDetail;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model2.DiscussionParams;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.helpers.SessionManager;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class DiscussionFragment extends FabMenuFragment {
    /**
     * Raw items of the most recent page only; bindDiscussions replaces the reference with each
     * response rather than adding to it.
     */
    ArrayList<EventDetail> discussionItems = new ArrayList<>();
    TimelineAdapter adapter;
    RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);


            // Three gates: canPaginate is cleared while a page request is in flight and set again
            // only when a page with items arrives, isMember comes from setupViews, and hasResults
            // is set by the loaders and cleared by a refresh.
            if (!canPaginate) return;
            if (!isMember) return;
            if (!hasResults) return;

            if (dy > 0) //check for scroll down
            {
                // The field names do not match what is stored: firstVisibleItem gets the number of
                // attached child views and visibleItemCount the position of the first visible
                // item. Their sum is about one past the last visible position, e.g. 8 children
                // from position 42 of 50 gives 42 + 8 = 50 >= 50, so the end of the list has been
                // reached.
                firstVisibleItem = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // maxCapacity is the server's string from the last page; paging goes on only
                    // while it contains "true", which its initial empty value never does.
                    if (maxCapacity.contains("true")) {
                        if (posts.get(posts.size() - 1).getId() != null) {

                            // Cleared before the request so further scroll events cannot start a
                            // second request for the same cursor.
                            canPaginate = false;

                            params.setFlag("scroll");
                            // The cursor is the id of the last post in the most recent page,
                            // because bindDiscussions replaces posts with each page.
                            params.setDate(posts.get(posts.size() - 1).getId());
                            params.setType(type);

                            // loadNextPage reads the cursor from posts itself, not from params.
                            loadNextPage();
                        }
                    }
                }
            }
        }


    };
    /**
     * Scratch values for the end-of-list check in onScrolled.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    boolean isMember, canPaginate, hasResults;
    String maxCapacity = "";
    LinearLayoutManager layoutManager;
    String type;
    private SwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;
    FrameLayout container2;
    /**
     * Posts converted from the latest page; the id of its last element is the paging cursor.
     */
    List<Post2> posts;
    DiscussionParams params;

    public DiscussionFragment() {
    }

    /**
     * Fetches the first page with flag and cursor both "0"; it is also the pull-to-refresh path
     * and the retry after a 401.
     */
    private void loadDiscussions() {
        progressBar.setVisibility(View.VISIBLE);

        params.setDate("0");
        params.setFlag("0");
        params.setType(type);

        ApiClient.getDiscussion()
                .getDiscussions(type, "0", "0", UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Discussion2>() {

                    @Override
                    public void onNext(Discussion2 apiResponse) {
                        refreshLayout.setRefreshing(false);


                        // Clearing first makes a refresh replace the list instead of adding the
                        // first page below the rows already shown.
                        adapter.clear();
                        bindDiscussions(apiResponse);

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stop if the fragment is no longer attached, since the error handler and
                        // the Toast need the activity.
                        if (getActivity() == null) return;
                        refreshLayout.setRefreshing(false);
                        // Keeps pull-to-refresh usable after a failed reload while rows are still
                        // shown, because onRefresh had set hasResults to false.
                        hasResults = adapter.getItemCount() > 0;
                        progressBar.setVisibility(View.GONE);

                        ApiErrorHandler.handelErrorCodes(e, getActivity(), false,false,false,false);
                        int response2 = ApiErrorHandler.handelErrorCodes(e, getActivity(), false,false,false,false);
                        // On 401 the session token is refreshed and the first-page load repeated
                        // when the new login arrives; a failed refresh is dropped without a
                        // message.
                        if (response2 == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {

                                    loadDiscussions();
                                }
                            }, getActivity());
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });
    }


    /**
     * Requests the page after the last post in posts; results go through onDiscussionsReceived and
     * are appended without clearing the adapter.
     */
    private void loadNextPage() {
        ApiClient.getDiscussion()
                .getDiscussions(type, "scroll", posts.get(posts.size() - 1).getId(), UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Discussion2>() {

                    @Override
                    public void onNext(Discussion2 apiResponse) {
                        onDiscussionsReceived(apiResponse);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() == null) return;
                        ApiErrorHandler.handelErrorCodes(e, getActivity(), false,false,false,false);
                        int response2 = ApiErrorHandler.handelErrorCodes(e, getActivity(), false,false,false,false);
                        // Same 401 handling as loadDiscussions, retrying this page with the same
                        // cursor once the token is refreshed.
                        if (response2 == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {

                                    loadNextPage();
                                }
                            }, getActivity());
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });
    }


    /**
     * Stores the page's items and maxCapacity, converts the items to Post2 and appends them to the
     * adapter. An empty page leaves canPaginate false, which ends scroll paging until the next
     * full load. Any exception, such as a response whose discussion list is null, is printed and
     * that page is dropped.
     */
    public void bindDiscussions(Discussion2 eventResponse) {
        if (eventResponse == null)
            return;

        try {

            this.discussionItems = eventResponse.discussion;
            maxCapacity = eventResponse.maxCapacity;
            if (discussionItems.size() > 0) {
                canPaginate = true;
                hasResults = true;
            }

            posts = Post2.fromPostDTO(discussionItems, true, false);
            adapter.addPosts(posts);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDiscussionsReceived(Discussion2 eventResponse) {
        bindDiscussions(eventResponse);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load runs only when attached and logged in; otherwise the list stays empty and
        // hasResults false, so refresh and paging stay off.
        if (isAdded() && iCommunity.getInstance().isLoggedIn()) loadDiscussions();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_discussions2, container,
                false);


        // Must run before the adapter is built, because it assigns recyclerView and container2,
        // which the next lines use.
        setupViews(view);

        // The adapter is given the host activity's view pager, expanded-image layout and fab menu.
        adapter = new TimelineAdapter(getActivity(), getActivity(), false, container2,getHostActivity().getViewPager(),getHostActivity().getExpandedImageLayout(),getHostActivity().fabMenu);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        return view;

    }

    private void setupViews(View view) {

        params = new DiscussionParams();

        isMember = (iCommunity.getInstance().getDataManager().isUserPermissions());
        TextView pageTitleHeader = getActivity().findViewById(R.id.pageTitleHeader);
        // The arguments must carry a "type" entry; it selects which discussions the API returns
        // for the first page and every later one.
        type = getArguments().getString("type");

        pageTitleHeader.setText(R.string.general_discussion);


        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(1); // set Vertical orientation
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(layoutManager);

        isMember = (iCommunity.getInstance().getDataManager().isUserPermissions());


        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        container2 = view.findViewById(R.id.container);

        refreshLayout = view.findViewById(R.id.swipeToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refresh is refused until a load has produced rows, and for users without
                // permissions; the spinner is just stopped.
                if (!hasResults || !isMember) {
                    refreshLayout.setRefreshing(false);

                } else {
                    // Cleared so onScrolled cannot start paging during the reload; success with
                    // rows sets it again, and an error recomputes it from the adapter count.
                    hasResults = false;
                    loadDiscussions();
                }
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the adapter and scroll listener and empties the lists so the detached fragment
        // holds no rows; recyclerView stays null until onCreateView runs again.
        adapter.clear();
        adapter = null;
        scrollListener = null;
        recyclerView.clearOnScrollListeners();
        recyclerView = null;
        if (discussionItems != null)
            discussionItems.clear();
        if (posts != null)
            posts.clear();
    }
}
