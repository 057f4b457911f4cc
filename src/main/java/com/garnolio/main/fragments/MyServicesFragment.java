/*
 * Shows the user's services for the filter in the "service_filter" argument, refreshed on resume,
 * on swipe and when the page becomes visible. refreshServices sends fetchServices for the first
 * page, and RefreshServicesSubscriber hands the reply to onServicesLoaded, which rebuilds the
 * lists and installs a new adapter. Scrolling to the end calls loadNextPage, and
 * LoadMoreServicesSubscriber hands that reply to onMoreServicesLoaded, which appends it and
 * notifies the adapter. The flags and the maxCapacity string shared by these methods gate paging,
 * and nothing is fetched unless the data manager reports user permissions.
 */
package com.garnolio.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnolio.main.R;
import com.garnolio.main.adapters.ServicesAdapter;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.model.PostsResponse;
import com.garnolio.main.model.Post3;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyServicesFragment extends FabMenuFragment {
    RecyclerView recyclerView7;
    ProgressBar progressBar;
    TextView emptyView;
    ServicesAdapter adapter10;
    /**
     * ids, categories, statuses, rates and plannedDates are parallel lists filled per post by the
     * two load methods. Within this class only ids is read, for the last id used as the page
     * cursor.
     */
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> categories=new ArrayList<>();
    ArrayList<String> statuses = new ArrayList<>();
    ArrayList<Integer> rates=new ArrayList<>();
    /**
     * A post without a planned date gets an empty string, which keeps this list aligned with the
     * others.
     */
    ArrayList<String> plannedDates=new ArrayList<>();
    /**
     * Copied from each reply; scroll paging continues only while it contains "true".
     */
    String maxCapacity = "";
    /**
     * hasMore gates scroll paging. canLoadMore decides whether a swipe keeps its spinner until
     * the reply. Both are cleared before each first-page request.
     */
    boolean hasMore, canLoadMore, paginationEnabled;
    SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager layoutManager;
    int firstVisibleItem, visibleCount, totalItemCount;
    String filter;
    /**
     * After a first-page reply this is the reply's own list, the same object passed to the new
     * adapter. Later pages are added to it with addAll before notifyDataSetChanged.
     */
    ArrayList<Post3> posts5 = new ArrayList<>();

    /**
     * refreshServices calls this with mode "0" and lastId "0". The reply, which replaces the list,
     * arrives on the main thread.
     */
    final void fetchServices(String filter, final String mode, final String lastId) {
        ApiClient.getServices().getPosts(filter, mode, lastId, UserPrefs.getAccessToken()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new RefreshServicesSubscriber(MyServicesFragment.this, filter, mode, lastId));

    }

    /**
     * Same server call as fetchServices, but its reply goes to LoadMoreServicesSubscriber, which
     * appends instead of replacing.
     */
    final void fetchMoreServices(String filter,final String mode,final String lastId){
        ApiClient.getServices().getPosts(filter, mode, lastId, UserPrefs.getAccessToken()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new LoadMoreServicesSubscriber(MyServicesFragment.this, filter, mode, lastId));

    }

    public void initViews(View view) {
        // When false, refreshServices requests nothing and the scroll listener never pages.
        paginationEnabled = iCommunity.getInstance().getDataManager().isUserPermissions();
        if (getArguments() != null) {
            filter = getArguments().getString("service_filter");
        }
        progressBar = view.findViewById(R.id.progressBar);
        // The spinner stays visible from view creation until a first-page reply or error hides it.
        progressBar.setVisibility(View.VISIBLE);
        emptyView = view.findViewById(R.id.emptyResults);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView7 = view.findViewById(R.id.my_recycler_view);
        recyclerView7.setLayoutManager(layoutManager);
        swipeRefresh = view.findViewById(R.id.swipeToRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When paging is on and a reply has brought posts, the swipe spinner keeps running
                // until RefreshServicesSubscriber stops it. Otherwise it is stopped right after
                // refreshServices returns.
                if (canLoadMore&&paginationEnabled) {
                    canLoadMore = false;
                    refreshServices(filter);
                } else {
                    refreshServices(filter);
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        recyclerView7.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Request the next page once the list is scrolled down to its end
                if (hasMore&&paginationEnabled) {
                    if (dy > 0) {
                        // Uses the same measure as the requests list. For example, 6 attached rows
                        // starting at position 14 of 20 gives 20 >= 20 and asks for the next page.
                        firstVisibleItem = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        visibleCount = layoutManager.findFirstVisibleItemPosition();
                        if (firstVisibleItem + visibleCount >= totalItemCount) {
                            // hasMore is cleared before the request so further scroll events do
                            // not repeat it; onMoreServicesLoaded sets it again while posts5 has
                            // entries.
                            if (maxCapacity.contains("true")) {
                                if (ids.get(ids.size() - 1) != null) {
                                    hasMore = false;
                                    loadNextPage(filter,ids.get(ids.size()-1));
                                }
                            }
                        }

                    }
                }
            }
        });
        // Needs the "service_filter" argument; a missing argument leaves filter null for this call
        // and for refreshServices.
        if (filter.equals("open")){
            emptyView.setText(Objects.requireNonNull(getActivity()).getString(R.string.services_empty_openResults));
        }
        else {
            emptyView.setText(Objects.requireNonNull(getActivity()).getString(R.string.services_empty_closedResults));

        }

    }

    public void loadNextPage(String filter,String lastId){
        fetchMoreServices(filter,"scroll",lastId);
    }

    /**
     * The lists are cleared before the reply is read. If anything inside the try throws, the
     * exception is printed and the lists stay cleared.
     */
    public void onServicesLoaded(PostsResponse response) {
        clearLists();
        try {
            maxCapacity = response.maxCapacity;
            posts5 = response.posts;
            // An empty reply leaves both flags false from refreshServices, so scroll paging and
            // the swipe hold-off stay off. RefreshServicesSubscriber then shows the empty text.
            if (posts5.size() > 0) {
                hasMore = true;
                canLoadMore = true;
            }
            for (int i = 0; i < posts5.size(); i++) {
                ids.add(posts5.get(i).id);
                categories.add(posts5.get(i).category_name);
                statuses.add(posts5.get(i).status);
                rates.add(posts5.get(i).rate);
                if (posts5.get(i).plannedDate!=null) {
                    plannedDates.add(DateHelper.formatDayMonthTimeLong(posts5.get(i).plannedDate));
                }
                else {
                    plannedDates.add("");
                }
            }

            // A new adapter is built for each first-page reply, on the reply's posts list that
            // posts5 now refers to.
            adapter10=new ServicesAdapter(getActivity(),filter,response.posts);
            recyclerView7.setAdapter(adapter10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onMoreServicesLoaded(PostsResponse response) {
        try {
            maxCapacity = response.maxCapacity;
            // hasMore is tested after appending, so it stays true whenever earlier pages held
            // posts. For example, a first page of 10 followed by an empty page still gives size
            // 10.
            posts5.addAll(response.posts);
            if (posts5.size() > 0) {
                hasMore = true;
            }
            // The loop runs over all of posts5, old and new alike. The last id added is the newest
            // post's, which the scroll listener uses as the next cursor.
            for (int i = 0; i < posts5.size(); i++) {
                ids.add(posts5.get(i).id);
                categories.add(posts5.get(i).category_name);
                statuses.add(posts5.get(i).status);
                rates.add(posts5.get(i).rate);
                if (posts5.get(i).plannedDate!=null) {
                    plannedDates.add(DateHelper.formatDayMonthTimeLong(posts5.get(i).plannedDate));
                }
                else {
                    plannedDates.add("");

                }
            }
            // Later pages reuse the adapter made by onServicesLoaded and only ask it to redraw.
            adapter10.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_services_layout, container, false);
        initViews(view);
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the loaded data on detach; the next resume loads the first page again.
        clearLists();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts over from the first page.
        if (isAdded() && iCommunity.getInstance().isLoggedIn()) {
            refreshServices(filter);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getFragmentManager must be non-null here, so this only works while the fragment is
        // attached. The rebuilt view runs initViews again through onCreateView.
        if (isVisibleToUser) {
            // Detach and re-attach this fragment to rebuild its view
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.detach(this);
            fragmentTransaction.attach(this);
            fragmentTransaction.commit();

        }
    }

    public void clearLists() {
        ids.clear();
        categories.clear();
        statuses.clear();
        posts5.clear();
        plannedDates.clear();
        rates.clear();
    }

    public void refreshServices(String filter) {
        // Clears both flags before the request so scroll paging and the swipe hold-off stay off
        // until a reply with posts. With paging disabled nothing is fetched and the spinners are
        // left as they are.
        if (paginationEnabled) {
            canLoadMore = false;
            hasMore = false;
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fetchServices(filter, "0", "0");
        }
    }
}
