/*
 * Lists the user's beach-pass invites and lets them add a new one. Every onResume calls
 * loadBeachPasses. That method clears all lists, shows the progress bar and requests the invites
 * with the stored access token. It turns the nested groups of invites into Invite2 objects, sorts
 * them newest first, and splits them into parallel lists for a new BeachPassAdapter. A 401 error
 * refreshes the token and reloads. The back button and the system back both open the main page.
 * The add button opens CreateBeachInvitation, and its new pass appears on the reload when this
 * screen resumes.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.BeachPassAdapter;
import com.garnolio.main.model.BeachPassInvitesResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.records.Invite2;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.network.ApiErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public  class ManageBeachPasses extends BaseActivity{

    ProgressBar progressBar;

    TextView noPassesText;

    BeachPassAdapter inviteAdapter;
    ListView inviteeList;
    /**
     * These parallel lists are index-aligned: entry i of each describes the same pass. clearLists
     * empties them together and populateList fills them together.
     */
    List<String> postIds = new ArrayList<>();
    List<String> inviteeNames = new ArrayList<>();
    List<String> inviteeDates = new ArrayList<>();
    List<String> formattedDates = new ArrayList<>();
    List<String> qrUrls = new ArrayList<>();
    List<String> unitIds10 = new ArrayList<>();
    List<String> unitNames9 = new ArrayList<>();
    List<Boolean> usedFlags = new ArrayList<>();

    /**
     * Holds the invites parsed during one load, before sorting.
     */
    List<Invite2> beachPasses = new ArrayList<>();
    ImageView backButton;
    ImageView addVisitorButton;

    /**
     * Appends one entry per invite to each parallel list, in the given order, then builds a fresh
     * adapter. It relies on clearLists having run first; otherwise earlier entries would be shown
     * again.
     */
    private void populateList(List<Invite2> invitee) {
        for(Invite2 guest: invitee){
            postIds.add(guest.getPostId());
            inviteeNames.add(guest.getInviteeName());
            inviteeDates.add(guest.getInviteeDate());
            formattedDates.add(guest.getDateFormatted());
            qrUrls.add(guest.getQrUrl());
            usedFlags.add(guest.getIsUsedFlag());
            unitNames9.add(guest.getUnitName());
            unitIds10.add(guest.getUnitId());
        }

        inviteAdapter = new BeachPassAdapter(this,this,
                inviteeNames,
                inviteeDates,
                postIds,
                qrUrls,
                usedFlags,
                formattedDates,
                unitNames9,unitIds10,true);
        inviteeList.setAdapter(inviteAdapter);
    }
    /**
     * Uses findViewById, so it must run after setContentView in onCreate.
     */
    private void setupViews() {
        TextView pageTitle = findViewById(R.id.pageTitleHeader);
        noPassesText = findViewById(R.id.no_passes);
        progressBar = findViewById(R.id.progressBar);

        ImageView menu = findViewById(R.id.menu);
        menu.setVisibility(View.GONE);
        backButton = findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main page instead of finishing, the same as onBackPressed.
                new UiHelper(getApplicationContext()).openMainPage();
            }
        });

        addVisitorButton = findViewById(R.id.add_visitor);
        inviteeList = findViewById(R.id.invitee_list);

        addVisitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logFirebaseEvent(getApplicationContext(),"Beach_pass", "New Beach Pass");
                Intent intent = new Intent(ManageBeachPasses.this.getApplicationContext(),
                        CreateBeachInvitation.class);
                startActivity(intent);
            }
        });
        setupPageHeader(getString(R.string.manage_beach_title), false);
    }

    /**
     * Sorts in place in descending order by swapping the comparison operands, so the latest time
     * comes first. For example, passes at 10:00 and 12:00 end up ordered 12:00, 10:00. Returns the
     * same list object.
     */
    private List<Invite2> sortByTime(List<Invite2> list){
        Collections.sort(list, new Comparator<Invite2>() {

            @Override
            public int compare(Invite2 lhs, Invite2 rhs) {
                return rhs.getTime().compareTo(lhs.getTime());
            }
        });
        return list;
    }

    /**
     * Clears beachPasses along with the parallel lists, so a reload starts from empty.
     */
    private void clearLists() {
        postIds.clear();
        inviteeNames.clear();
        inviteeDates.clear();
        formattedDates.clear();
        qrUrls.clear();
        usedFlags.clear();
        unitNames9.clear();
        unitIds10.clear();
        beachPasses.clear();
    }

    /**
     * Each call logs an analytics event, resets all lists and hides the "no passes" text before
     * the request. The request runs on an io thread and results are delivered on the main thread.
     */
    private void loadBeachPasses() {
        Analytics.logFirebaseEvent(getApplicationContext(),"Beach_pass","View Beach Passes");
        clearLists();
        progressBar.setVisibility(View.VISIBLE);
        noPassesText.setVisibility(View.GONE);

        ApiClient.getInvite()
                .getBeachPass(UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BeachPassInvitesResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        progressBar.setVisibility(View.GONE);
                        // Only status 401 leads to a token refresh; other statuses end after the
                        // progress bar is hidden.
                        int status = ApiErrorHandler.handelErrorCodes(e,
                                ManageBeachPasses.this.getApplicationContext(),
                                false,
                                false,
                                false,
                                false);
                        boolean refreshUsed = false;

                        if(status==401)
                            refreshUsed = true;

                        if(refreshUsed)
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse response) {
                                    loadBeachPasses();
                                }
                            },
                            getApplicationContext());
                    }

                    @Override
                    public void onNext(BeachPassInvitesResponse response) {

                        if(response.message.equals("success")){
                            progressBar.setVisibility(View.GONE);

                            // A non-empty list of groups is parsed and shown. An empty list shows
                            // noPassesText instead.
                            if(response.beachPassInvites != null){
                                if(response.beachPassInvites.size()>0){

                                    for(int i = 0 ; i < response.beachPassInvites.size() ; i++){

                                        // The try wraps the whole inner loop, so a
                                        // NullPointerException drops the failing invite and the
                                        // rest of its group, while earlier invites and later
                                        // groups are kept. For example, in a group of three where
                                        // the second has no unit, only the first is added.
                                        try {
                                            for (int j = 0; j < response.beachPassInvites.get(i).beachPassInvites.size(); j++){
                                                // Each invite is built from: name, parsed UTC date,
                                                // id, day-month-time text, day-month text, QR URL,
                                                // use count, used flag, code, unit id and unit name.
                                                beachPasses.add(new Invite2(
                                                        response.beachPassInvites.get(i).
                                                                beachPassInvites.get(j).invitee.name,
                                                        DateHelper.parseIsoDateUtc(response.beachPassInvites.get(i).
                                                                beachPassInvites.get(j).date),
                                                        response.beachPassInvites.get(i).
                                                                beachPassInvites.get(j).id,
                                                        DateHelper.formatDayMonthTime(response.beachPassInvites.get(i).
                                                                beachPassInvites.get(j).date),
                                                        DateHelper.formatDayMonth(response.beachPassInvites.get(i).
                                                                beachPassInvites.get(j).date),
                                                        response.beachPassInvites.get(i).
                                                                beachPassInvites.get(j).qrUrl,
                                                        response.beachPassInvites.get(i).
                                                                beachPassInvites.get(j).numberOfUses,
                                                        response.beachPassInvites.get(i).
                                                                beachPassInvites.get(j).isUsed,

                                                        response.beachPassInvites.get(i).
                                                                beachPassInvites.get(j).code,
                                                        response.beachPassInvites.get(i).
                                                                beachPassInvites.get(j).unit.unit_id,
                                                        response.beachPassInvites.get(i).
                                                                beachPassInvites.get(j).unit.unit_name));
                                            }

                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // sortedList is the same object as beachPasses, not a copy;
                                    // sortByTime reorders it in place.
                                    List<Invite2> sortedList = beachPasses;
                                    sortByTime(sortedList);
                                    populateList(sortedList);
                                }

                                else
                                    noPassesText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The system back press also opens the main page rather than returning to the previous
        // screen.
        new UiHelper(getApplicationContext()).openMainPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_invitations_screen);
        setupFab(getApplicationContext(), false, false, false, true, false);
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including after returning from CreateBeachInvitation.
        loadBeachPasses();
    }
}
