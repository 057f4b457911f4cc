/*
 * Shows a paged list of requests and permissions for the filter in the "request_filter" argument.
 * onResume calls reload, which asks fetchPermissions for the first page (mode "0", lastId "0").
 * PermissionsSubscriber hands the reply to onPermissionsLoaded, which fills the items list and
 * passes it to the adapter. Scrolling to the end asks for the next page with mode "scroll" and the
 * id of the last item. canLoadMore is cleared before each scroll request so further scroll events
 * wait for the reply, and nothing is fetched unless the data manager reports user permissions.
 */
package com.garnolio.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.RequestAdapter;
import com.garnolio.main.activities.RequestsAndPermissionsDetailsScreen;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.model.PostsResponse;
import com.garnolio.main.model.Post3;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.analytics.Analytics;

import java.util.ArrayList;
import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyRequestsAndPermissionsFragment extends FabMenuFragment{
    private RecyclerView recyclerView6;
    /**
     * Set true only by a reply that has at least one post, and cleared before each reload or page
     * request. An empty reply therefore stops scroll paging until the next reload.
     */
    private boolean canLoadMore;
    /**
     * Read once in initViews; when false, reload and the scroll listener never request data.
     */
    private boolean paginationEnabled;
    private ArrayList<Post3> items=new ArrayList<>();
    private RequestAdapter adapter;
    private LinearLayoutManager layoutManager;
    private int firstVisibleItem,visibleCount,totalItemCount;
    private TextView emptyView;
    /**
     * moreFlag holds the last reply's maxCapacity string; the scroll listener asks for a page only
     * while it contains "true".
     */
    private String moreFlag="",filter;
    ProgressBar progressBar;

    /**
     * The call runs on the io scheduler and its reply or error arrives on the main thread in a
     * PermissionsSubscriber. That subscriber also carries filter, mode and lastId so a 401 retry
     * can repeat this exact call.
     */
    final void fetchPermissions(String filter, final String mode, final String lastId){
        // The retry after a session refresh calls this method asynchronously, so the fragment may
        // not be added; the guard keeps such a call from touching the spinner.
        if (isAdded()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiClient.getRequestsAndPermissions()
                .getPermissions(filter,mode,lastId,UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new PermissionsSubscriber(MyRequestsAndPermissionsFragment.this,filter,mode,lastId));


    }

    /**
     * A null response leaves the list untouched and only hides the empty view. A non-null reply
     * replaces the list contents with its posts in mode "0" and appends them otherwise.
     */
    final void onPermissionsLoaded(PostsResponse response, String mode) {
        if (response!=null){
            if (mode.equals("0")){
                clearItems();
            }
            items.addAll(response.posts);
            // maxCapacity is stored as received, even when this page is empty.
            moreFlag=response.maxCapacity;
            // Both branches do the same thing. With posts, the next page is allowed; with none,
            // canLoadMore keeps the false set before the request.
            if (mode.equals("0")){
                if (response.posts.size()>0){
                    canLoadMore = true;
                }
            }
            else {
                if ((response.posts.size() > 0)) {
                    canLoadMore = true;

                }
            }
            // The whole accumulated list is passed after every reply, whether it was a first page
            // or a later one.
            adapter.setItemArrayList(items);
            // An empty list shows the empty text and returns early so the last line does not hide
            // it again. For example, a first-page reply with zero posts ends here.
            if (items.size()==0){
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Reached for a null response or a non-empty list.
        emptyView.setVisibility(View.GONE);
    }

    public void clearItems(){
        items.clear();
    }

    /**
     * Hides the empty text and disables scroll paging until the first-page reply arrives; that
     * reply then replaces the list. With paging disabled nothing happens.
     */
    public void reload(String filter){
        if (paginationEnabled) {
            canLoadMore = false;
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fetchPermissions(filter, "0", "0");
        }
    }

    /**
     * The reply to this request is appended by onPermissionsLoaded because its mode is not "0".
     */
    public void loadNextPage(String filter,String lastId){
        fetchPermissions(filter,"scroll",lastId);
    }


    private void initViews(View itemView){
        paginationEnabled=iCommunity.getInstance().getDataManager().isUserPermissions();
        if (getArguments()!=null){
            // The fragment needs a "request_filter" argument, since filter is dereferenced below
            // and in onResume.
            filter=getArguments().getString("request_filter");
        }
        layoutManager=new LinearLayoutManager(getActivity());
        progressBar=itemView.findViewById(R.id.progressBar);
        recyclerView6=itemView.findViewById(R.id.recyclerView);
        recyclerView6.setLayoutManager(layoutManager);
        emptyView=itemView.findViewById(R.id.emptyResults);
        // Tapping an item opens the details screen for that item's id, typed as
        // "request_permission", with the community id from preferences.
        adapter=new RequestAdapter(getContext(), item -> {
            Intent intent = new Intent(getActivity(), RequestsAndPermissionsDetailsScreen.class);
            intent.putExtra("post_id", item.id);
            intent.putExtra("type", "request_permission");
            intent.putExtra("flag", "false");
            intent.putExtra("index", "");
            intent.putExtra("key", false);
            intent.putExtra("communityId", UserPrefs.getCommunityId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        recyclerView6.setAdapter(adapter);
        recyclerView6.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Request the next page once the list is scrolled down to its end
                if (canLoadMore&&paginationEnabled) {
                    if (dy > 0) {
                        // firstVisibleItem here holds the count of attached child views and
                        // visibleCount the first visible position. Their sum is the position just
                        // past the last attached row.
                        firstVisibleItem = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        visibleCount = layoutManager.findFirstVisibleItemPosition();
                        // Example: firstVisibleItem 15 plus visibleCount 5 against totalItemCount
                        // 20 gives 20 >= 20, so a page is requested.
                        if (firstVisibleItem + visibleCount >= totalItemCount) {
                            // A page is requested only while the last reply's maxCapacity contains
                            // "true" and the last item has an id. canLoadMore is cleared first so
                            // later scroll events do not send the same request before the reply.
                            if (moreFlag.contains("true")) {
                                if (items.get(items.size() - 1).id != null) {
                                    canLoadMore = false;
                                    loadNextPage(filter,items.get(items.size()-1).id);


                                }
                            }
                        }

                    }
                }
            }
        });
        // Any filter other than "open" gets the closed-results empty text.
        if (filter.equals("open")){
            emptyView.setText(Objects.requireNonNull(getActivity()).getString(R.string.permission_empty_open));
        }
        else {
            emptyView.setText(Objects.requireNonNull(getActivity()).getString(R.string.permission_empty_closed));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_my_requests_and_permissions,container,false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts again from the first page. The analytics events are sent only for
        // the "open" filter.
        if(isAdded() && iCommunity.getInstance().isLoggedIn()) {
            reload(filter);
            if (filter.equals("open")){
                Analytics.trackCategoryEvent("PERMISSION", "Open A Permission Inprogress");
                Analytics.trackEvent("PERMISSION", "Open A Permission Inprogress");
                Analytics.logFirebaseEvent(getActivity(), "PERMISSION", "Open A Permission Inprogress");
            }
        }
    }
}
