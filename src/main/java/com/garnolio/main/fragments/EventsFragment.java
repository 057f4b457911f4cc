/*
 * Shows a paged list of events in a RecyclerView. loadEvents asks for the first page, and its
 * EventsLoadSubscriber passes the result to showEvents, which clears and refills a set of parallel
 * per-event lists and builds a new adapter over them. Scrolling near the end calls loadMoreEvents,
 * and its EventsPageSubscriber passes each page to appendEvents, which adds to those same lists in
 * place. The lists filled by these two methods get one entry per event at matching indexes, so
 * clearing and filling must touch them together. The flags initialLoaded, hasMorePages and
 * moreFlag gate paging, and flagged with dateOption picks the date sent in each request.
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
import com.garnolio.main.adapters.EventListAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.model.EventListResponse;
import com.garnolio.main.model.ImageSet;
import com.garnolio.main.model.Post2;
import com.garnolio.main.model2.EventRequest;
import com.garnolio.main.prefs.UserPrefs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EventsFragment extends FabMenuFragment {

    SwipeRefreshLayout swipeRefresh;
    FrameLayout container3;
    RecyclerView recyclerView3;
    LinearLayoutManager layoutManager;
    EventListAdapter adapter4;

    int visibleCount;
    int totalCount;
    int lastVisible;

    ProgressBar progressBar;

    ArrayList<String> userStatuses = new ArrayList<>();

    /**
     * Set true only by showEvents when a first page has events; a swipe refresh resets it to
     * false, and the scroll listener does nothing while it is false.
     */
    boolean initialLoaded = false;
    /**
     * Set true whenever a page arrives with events and cleared just before each page request, so
     * further scroll callbacks cannot start a second request while one is pending.
     */
    boolean hasMorePages = false;
    /**
     * When true, requests send dateOption parsed by parseDate; when false they send the current
     * time.
     */
    boolean flagged;

    /**
     * Copied from each response's maxCapacity; paging continues only while it contains "true".
     * onDetach sets it to null.
     */
    String moreFlag = "";
    String statusFilter = "";
    String categoryFilter = "";
    /**
     * Read only when flagged is true and must then match parseDate's pattern; the default "anyday"
     * does not parse, so parseDate returns null for it.
     */
    public String dateOption ="anyday";

    /**
     * Index-aligned with the other per-event lists; its last entry is the cursor that
     * loadMoreEvents sends for the next page.
     */
    ArrayList<String> postIds = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> descriptions = new ArrayList<>();
    ArrayList<String> costs = new ArrayList<>();
    ArrayList<String> startDates = new ArrayList<>();
    ArrayList<String> endDates = new ArrayList<>();
    ArrayList<String> dateRanges = new ArrayList<>();
    ArrayList<String> userIds = new ArrayList<>();
    ArrayList<String> commentCounts = new ArrayList<>();
    /**
     * Holds DateHelper.timeAgo text derived from each post id, not URLs.
     */
    ArrayList<String> postUrls = new ArrayList<>();
    ArrayList<String> goingCounts = new ArrayList<>();
    ArrayList<String> maybeCounts = new ArrayList<>();
    ArrayList<String> tags = new ArrayList<>();

    ArrayList<ArrayList<Object>> reporterLists = new ArrayList<>();
    ArrayList<ArrayList<Object>> goingLists = new ArrayList<>();
    ArrayList<ArrayList<Object>> maybeLists = new ArrayList<>();

    /**
     * Every event added by showEvents or appendEvents gets view type 2.
     */
    ArrayList<Integer> viewTypes = new ArrayList<>();
    ArrayList<String> authorNames = new ArrayList<>();
    ArrayList<String> locations = new ArrayList<>();
    ArrayList<String> memberTypes = new ArrayList<>();
    ArrayList<String> trimmedCosts = new ArrayList<>();
    ArrayList<String> mapLocations = new ArrayList<>();

    List<List<ImageSet>> imageLists = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // loadEvents returns early when both filters are empty, and onDetach sets them to null, so
        // they are set again here before any request.
        statusFilter = "all";
        categoryFilter = "all";

        if (!isAdded()){
            return;
        }

        // Without a login no request is made, and the progress bar shown by initViews stays
        // visible, since only the subscribers hide it.
        if (iCommunity.getInstance().isLoggedIn()){
            loadEvents(statusFilter,categoryFilter);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events2, container, false);
        initViews(view);
        return view;
    }

    private SimpleDateFormat dateFormat;

    private void initViews(View view){

        progressBar = view.findViewById(R.id.progressBar);
        // Stays visible until EventsLoadSubscriber or EventsPageSubscriber hides it.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        final Calendar calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC+2"));

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView3 = view.findViewById(R.id.my_recycler_view);
        recyclerView3.setLayoutManager(layoutManager);
        swipeRefresh = view.findViewById(R.id.swipeToRefresh);
        container3 = view.findViewById(R.id.container);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Both branches reload the first page; the logged-in branch first clears
                // initialLoaded so scrolling cannot page until showEvents sets it again. The
                // spinner is stopped by EventsLoadSubscriber.
                if (!initialLoaded || !iCommunity.getInstance().isLoggedIn()) {
                    loadEvents(statusFilter,categoryFilter);
                } else {
                    try {
                        initialLoaded = false;
                        loadEvents(statusFilter,categoryFilter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        recyclerView3.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!hasMorePages || !iCommunity.getInstance().isLoggedIn()) return;
                // dy <= 0 means no scroll or an upward scroll, which never triggers paging.
                if (!initialLoaded || dy <= 0) return;

                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findFirstVisibleItemPosition();

                // With visibleCount 5, lastVisible 15 and totalCount 20 the sum reaches 20, so
                // the next page is requested.
                if (visibleCount + lastVisible >= totalCount && moreFlag.contains("true")) {
                    // The last post id is what loadMoreEvents sends as the cursor, so there is no
                    // request without it.
                    int lastIndex = postIds.size() - 1;
                    if (postIds.get(lastIndex) == null) return;

                    // appendEvents sets this back only when the page has events, so an empty page
                    // ends paging until the next first-page load.
                    hasMorePages = false;
                    loadMoreEvents(statusFilter,categoryFilter);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    final void loadEvents(String filter, String category) {

        // Filters are "all" after onActivityCreated; both empty means no filter has been set.
        if (!iCommunity.getInstance().isLoggedIn() || (filter.equals("") && category.equals(""))) return;

        try {
            // With flagged false, each request sends the current time.
            Date selectedDate = flagged ? parseDate(dateOption) : new Date();

            EventRequest eventRequest = new EventRequest();
            // "0" for the flag and post id asks for the first page; loadMoreEvents sends "scroll"
            // and the last post id instead.
            eventRequest.setParamFlag("0");
            eventRequest.setPostId("0");
            eventRequest.setDate(selectedDate);
            eventRequest.setFlag(String.valueOf(flagged));
            eventRequest.setStatus(filter);

            // The request runs on an io thread and results come back on the main thread, so the
            // subscriber can touch views directly.
            ApiClient.getEvent()
                    .getEvents("0", "0", UserPrefs.getAccessToken(), eventRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new EventsLoadSubscriber(this, filter, category));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Adds one page to the lists already bound to adapter4, like showEvents but with no clearing
     * and no new adapter, so showEvents must have run first.
     */
    final void appendEvents(EventListResponse response)
    {
        try {
            ArrayList<Post2> events = response.events;
            if (events.size() > 0) {
               hasMorePages = true;
            }
             // Overwritten even for an empty page, so a page whose flag lacks "true" stops further
             // paging.
             moreFlag = response.maxCapacity;

             for (int i = 0; i < events.size(); i++) {

                 Post2 items = events.get(i);
                 postIds.add(items.postId);

                 titles.add(items.title);
                 userStatuses.add(items.userStatus);
                 imageLists.add(items.images);
                 authorNames.add(items.author.username);
                 memberTypes.add(items.author.memberType);
                 viewTypes.add(2);

                 locations.add(items.location);
                 userIds.add(items.author.userId);
                 // Counts are stored as text, for example a going list of 3 users gives "3".
                 commentCounts.add(String.valueOf(items.commentItems.size()));
                 goingCounts.add(String.valueOf(items.going.size()));
                 maybeCounts.add(String.valueOf(items.maybe.size()));

                 String timeAgo = DateHelper.timeAgo(items.postId);
                 postUrls.add(timeAgo);

                 String rageDate = DateHelper.formatDateRange(items.start_date, items.end_date);
                 dateRanges.add(rageDate);

                 descriptions.add(items.description);
                 costs.add(items.cost);
                 startDates.add(items.start_date);
                 endDates.add(items.end_date);

                 reporterLists.add(items.reporters);
                 goingLists.add(items.going);
                 maybeLists.add(items.maybe);

                 mapLocations.add(items.location);
                 trimmedCosts.add(items.cost.trim());
             }
            // The adapter shares these list objects, so a full rebind shows the new rows.
            adapter4.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The request uses the statusFilter field; the status and category parameters only reach
     * EventsPageSubscriber, which hands them back on a session retry.
     */
    final void loadMoreEvents(String status,String category) {
        if (statusFilter.equals("") && categoryFilter.equals("")) return;

        try {
            Date date;
            if (flagged) {
                date = parseDate(dateOption);
            } else {
                date = new Date();
            }

            EventRequest eventRequest = new EventRequest();
            eventRequest.setParamFlag("scroll");
            // Cursor: the server is asked for events after the last one already shown.
            eventRequest.setPostId(postIds.get(postIds.size() - 1));
            eventRequest.setDate(date);
            eventRequest.setFlag(String.valueOf(flagged));
            eventRequest.setStatus(statusFilter);

            ApiClient.getEvent()
                    .getEvents("0", "0", UserPrefs.getAccessToken(), eventRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new EventsPageSubscriber(this, status, category));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Parses an ISO-style timestamp such as one ending ".000Z" and returns null when parsing
     * fails, which is then sent as the request date.
     */
    private Date parseDate(String dateString) {
        DateFormat df_from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        df_from.setTimeZone(TimeZone.getTimeZone("UTC+2"));
        Date date = null;
        try {
            date = df_from.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Replaces the list with a first page: it clears all per-event lists, refills them from the
     * response and binds a new adapter.
     */
    public void showEvents(EventListResponse response) {
        try {

            clearEvents();

            ArrayList<Post2> events = response.events;
            moreFlag = response.maxCapacity;
            // An empty first page leaves both flags as they were, so after a swipe refresh reset
            // paging stays off.
            if (events.size() > 0) {
                initialLoaded = true;
                hasMorePages = true;
            }
            for (int i = 0; i < events.size(); i++) {
                Post2 items = events.get(i);
                postIds.add(items.postId);
                titles.add(items.title);
                userStatuses.add(items.userStatus);
                imageLists.add(items.images);
                viewTypes.add(2);
                authorNames.add(items.author.username);
                memberTypes.add(items.author.memberType);

                locations.add(items.location);
                userIds.add(items.author.userId);
                commentCounts.add(String.valueOf(items.commentItems.size()));
                goingCounts.add(String.valueOf(items.going.size()));
                maybeCounts.add(String.valueOf(items.maybe.size()));

                String timeAgo = DateHelper.timeAgo(items.postId);
                postUrls.add(timeAgo);

                String rageDate = DateHelper.formatDateRange(items.start_date, items.end_date);
                dateRanges.add(rageDate);
                descriptions.add(items.description);
                costs.add(items.cost);
                startDates.add(items.start_date);
                endDates.add(items.end_date);

                reporterLists.add(items.reporters);
                goingLists.add(items.going);
                maybeLists.add(items.maybe);

                mapLocations.add(items.location);
                trimmedCosts.add(items.cost.trim());
            }
            // A fresh adapter is made over the same list objects each time, so appendEvents can
            // later add rows by mutating them. The host activity supplies the view pager and
            // expanded-image layout.
            adapter4 = new EventListAdapter(getActivity(), getActivity(), postIds, titles, descriptions, startDates, endDates,
                    imageLists, dateRanges, userStatuses, userIds, commentCounts, postUrls, goingCounts, maybeCounts, authorNames, locations,
                    viewTypes, memberTypes, tags, mapLocations, trimmedCosts, container3,getHostActivity().getViewPager(),getHostActivity().getExpandedImageLayout());
            recyclerView3.setAdapter(adapter4);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Empties the per-event lists while the adapter still exists, so it is told about the
        // change before being dropped.
        clearEvents();

        if (recyclerView3 != null) {
            recyclerView3.addOnScrollListener(null);
        }

        // Filters become null here; onActivityCreated sets them back to "all" if the fragment is
        // attached again.
        recyclerView3 = null;
        adapter4 = null;
        moreFlag = null;
        statusFilter = null;
        categoryFilter = null;
    }
    /**
     * Empties the per-event lists that showEvents and appendEvents fill, then rebinds the adapter
     * when one exists.
     */
    public void clearEvents() {
        postIds.clear();
        titles.clear();
        descriptions.clear();
        costs.clear();
        startDates.clear();
        endDates.clear();
        reporterLists.clear();
        goingLists.clear();
        maybeLists.clear();
        imageLists.clear();
        dateRanges.clear();
        userIds.clear();
        postUrls.clear();
        commentCounts.clear();
        goingCounts.clear();
        maybeCounts.clear();
        authorNames.clear();
        trimmedCosts.clear();
        mapLocations.clear();
        memberTypes.clear();
        locations.clear();
        viewTypes.clear();
        userStatuses.clear();

        if (adapter4 != null) {
            adapter4.notifyDataSetChanged();
        }
    }


}
