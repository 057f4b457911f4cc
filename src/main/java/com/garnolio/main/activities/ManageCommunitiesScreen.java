/*
 * Shows the communities of the current user in a list. onCreate binds the header, back button and
 * "add" button, then calls loadCommunities once. loadCommunities requests the communities with the
 * stored access token and passes a successful response to onCommunitiesLoaded. That method
 * rebuilds three index-aligned lists of ids, names and statuses. It saves each list to UserPrefs
 * as a comma-joined string and sets a new adapter on the list view. The add button opens
 * AddCommunityScreen.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.CommunityListAdapter;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.network.ApiErrorHandler;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class ManageCommunitiesScreen extends BaseActivity
{
    /*-------------------------Fields-------------------------------*/
    TextView pageTitle;
    ImageButton backButton;
    ImageView menuButton;
    ListView communitiesList;
    Button actionButton;
    ProgressBar progressBar;

    CommunityListAdapter communitiesAdapter;
    /**
     * Names, ids and statuses are index-aligned: entry i of each belongs to the same community,
     * and all three are rebuilt together.
     */
    List<String> communityNames = new ArrayList<>();
    List<String> communityIds = new ArrayList<>();
    List<String> communityStatuses = new ArrayList<>();

/*-------------------------Methods-------------------------------*/

    /**
     * Called with response of loading communities
     * */
    private void onCommunitiesLoaded(ApiResponse response){
        // Only a "success" message clears the lists and fills them again from communityItems.
        if(response.message.equals("success")){
            progressBar.setVisibility(View.GONE);

            communityStatuses.clear();
            communityNames.clear();
            communityIds.clear();

            for (int i=0;i<response.communityItems.size();i++) {

                communityIds.add(response.communityItems.get(i).community_id);
                communityNames.add(response.communityItems.get(i).community_name);
                communityStatuses.add(response.communityItems.get(i).status);

            }

            // Stored in the same order as the lists. For example, names North and South become
            // "North,South", and their ids and statuses are joined in matching positions.
            UserPrefs.setCommunitiesList(TextUtils.join(",", communityNames));
            UserPrefs.setCommunitiesListIds(TextUtils.join(",", communityIds));
            UserPrefs.setCommunitiesStates(TextUtils.join(",", communityStatuses));

            // A new adapter is created on every successful load, replacing the previous one on the
            // list view.
            communitiesAdapter = new CommunityListAdapter(getApplicationContext(),
                    this,
                    communityNames,
                    communityStatuses,
                    communityIds);
            communitiesList.setAdapter(communitiesAdapter);
        }
    }

    /**
     * Loads the communities of the current user
     * */
    private void loadCommunities(){
        // Shown before the request; it is hidden in onCommunitiesLoaded on success or in onError
        // on failure.
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getUser().
                getCommunities(UserPrefs.getAccessToken()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        // The status code returned by the error handler is not used here.
                        ApiErrorHandler.handelErrorCodes(e,
                                getApplicationContext(),
                                false,false,false,false);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        onCommunitiesLoaded(response);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_communities_screen);

        pageTitle = findViewById(R.id.pageTitleHeader);
        pageTitle.setTypeface(iCommunity.getInstance().getGroteskMedium());

        menuButton = findViewById(R.id.menu);
        menuButton.setVisibility(View.GONE);
        backButton = findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        RelativeLayout pageHeaderView = findViewById(R.id.pageHeaderView);
        progressBar = findViewById(R.id.progressBar);

        // These fields are not declared in this class; they are filled here from the layout.
        headerErrorLayout= findViewById(R.id.header_error);
        connectionErrorText = findViewById(R.id.connection_error_text);

        boolean connected = NetworkUtils.isConnected(getApplicationContext());

        communitiesList = findViewById(R.id.listView);
        actionButton = findViewById(R.id.actionButton);

        backButton = findViewById(R.id.back);
        // Setting a second click listener replaces the earlier one on the same view; both call
        // finish().
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),AddCommunityScreen.class);
                startActivity(intent);
            }
        });

        setupPageHeader(getString(R.string.manage_communities),false);
        setButtonText(actionButton,getString(R.string.add_communities));
        // Runs only in onCreate, so the list is loaded once per creation of the screen.
        loadCommunities();
    }
}
