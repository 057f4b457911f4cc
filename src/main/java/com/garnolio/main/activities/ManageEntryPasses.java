/*
 * Shows the signed-in user's entry passes and reloads them each time the screen resumes. The
 * request is made with the stored access token on an io thread, and its callbacks run on the main
 * thread. Each returned pass is turned into an Invite2 and the records are sorted newest first.
 * showPasses then copies the sorted records field by field into the parallel lists and binds a
 * fresh BeachPassAdapter. A 401 error refreshes the token, and a successful refresh starts the
 * load again. Both the back button and the system back key open the main page.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.adapters.BeachPassAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model.records.Invite2;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.EntryPass;
import com.garnolio.main.model.EntryPassesResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * Lists passes, newest first. The lists below are parallel: index i in each one describes the same
 * pass, in the order BeachPassAdapter reads them.
 */
public class ManageEntryPasses extends BaseActivity {

    /**
     * View references are assigned in initViews from the layout shared with ManageVisitors.
     * entryPassAdapter is replaced with a new instance on every successful load.
     */
    ImageView backButton;
    ImageView addVisitorButton;
    ListView inviteeList;
    TextView noPassesText;
    ProgressBar loadingIndicator;
    BeachPassAdapter entryPassAdapter;

    List<String> inviteIds = new ArrayList<>();
   List<String> inviteeNames = new ArrayList<>();
   List<String> inviteeDates = new ArrayList<>();
    List<String> formattedDates = new ArrayList<>();

   List<String> qrUrls = new ArrayList<>();
   List<Boolean> usedFlags = new ArrayList<>();

   List<String> unitIds11 = new ArrayList<>();
   List<String> unitNames10 = new ArrayList<>();

    /**
     * Holds the Invite2 records built from the response. sortByTimeDescending sorts this same list
     * in place, so the list passed to showPasses is this object.
     */
    List<Invite2> entryPassList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_invitations_screen);
        setupFab(getApplicationContext(), false, false, false, false, true);
        initViews();
    }

    private void initViews(){
        TextView pageTitle = findViewById(R.id.pageTitleHeader);
        noPassesText = findViewById(R.id.no_passes);
        loadingIndicator = findViewById(R.id.progressBar);
        ImageView menuButton = findViewById(R.id.menu);
        // The menu icon is hidden and the back icon shown, so the header offers only a way back.
        menuButton.setVisibility(View.GONE);
         backButton = findViewById(R.id.back);
         backButton.setVisibility(View.VISIBLE);
         backButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Opens the main page through UiHelper, the same target as onBackPressed, instead
                 // of just finishing this activity.
                 new UiHelper(getApplicationContext()).openMainPage();
             }
         });
        addVisitorButton = findViewById(R.id.add_visitor);
         inviteeList = findViewById(R.id.invitee_list);
         addVisitorButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // After AddEntryPass closes, onResume runs again and reloads the list, so a newly
                 // added pass appears.
                 Intent intent = new Intent(getApplicationContext(), AddEntryPass.class);
                 startActivity(intent);
             }
         });
        setupPageHeader(getString(R.string.manage_gate_entry_title), false);
    }


   /**
    * Reverses the natural order by comparing post2 against post1. For example, passes at 10:00 and
    * 12:00 come out as 12:00 then 10:00. Collections.sort works in place and the same list is
    * returned. compareTo is called on post2's time, so a null time would throw.
    */
   private List<Invite2> sortByTimeDescending(List<Invite2> data){

        Collections.sort(data, new Comparator<Invite2>() {
            @Override
            public int compare(Invite2 post1, Invite2 post2) {
                return post2.getTime().compareTo(post1.getTime());
            }
        });
        return data;
    }

    /**
     * Runs before every request so repeated resumes do not append duplicates to the parallel lists
     * or to entryPassList.
     */
    private void clearLists() {
        inviteIds.clear();
        inviteeNames.clear();
        inviteeDates.clear();
        formattedDates.clear();
        qrUrls.clear();
        usedFlags.clear();
        unitNames10.clear();
        unitIds11.clear();
        entryPassList.clear();
    }

    private void loadEntryPasses(){
        clearLists();
        loadingIndicator.setVisibility(View.VISIBLE);
        noPassesText.setVisibility(View.GONE);
        // subscribeOn(io) keeps the network call off the UI thread. observeOn(mainThread) lets the
        // callbacks below touch views directly.
        ApiClient.getInvite().getEntryPasses(UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<EntryPassesResponse>(){
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingIndicator.setVisibility(View.GONE);
                        // handelErrorCodes handles the error and returns a code. This screen acts
                        // only on 401.
                        int errorCode = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                        if (errorCode == 401) {
                            // A successful refresh calls loadEntryPasses again, which clears and
                            // refetches. A failed refresh is ignored, so the list stays empty with
                            // no retry.
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {


                                    loadEntryPasses();
                                }
                            }, getApplicationContext());
                        }
                    }

                    @Override
                    public void onNext(EntryPassesResponse entryPassesResponse) {
                        // The status must be exactly "success". Any other status leaves the list
                        // empty and shows the generic error.
                        if (entryPassesResponse.status.equals("success")){
                            loadingIndicator.setVisibility(View.GONE);
                          // When entryPasses is null, the spinner is hidden but neither the empty
                          // text nor an error is shown.
                          if (entryPassesResponse.entryPasses != null){
                              if (entryPassesResponse.entryPasses.size() > 0){
                                  for (EntryPass data : entryPassesResponse.entryPasses){
                                      // Each pass is built in its own try block. A pass whose data
                                      // throws, for example a null invitees object, is skipped and
                                      // the remaining passes are still shown. Two display strings
                                      // are derived from the same startDate.
                                      try {
                                          entryPassList.add(new Invite2(data.invitees.name,
                                                  DateHelper.parseIsoDateUtc(data.invitees.startDate),
                                                  data.id,
                                                  DateHelper.formatDayMonthTime(data.invitees.startDate),
                                                  DateHelper.formatDayMonth(data.invitees.startDate),
                                                  null, 0,
                                                  UiHelper.isPositive(data.isUsed), null, data.unitId, data.unitName));
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                      }
                                  }
                                  // If every pass failed to build, an adapter with no rows is set
                                  // and the empty-state text stays hidden.
                                  List<Invite2> sortedDataList = sortByTimeDescending(entryPassList);
                                  showPasses(sortedDataList);
                              } else {
                                  // The no-passes text appears only when the server returns an
                                  // empty list.
                                  noPassesText.setVisibility(View.VISIBLE);
                              }
                          }
                        } else {
                            loadingIndicator.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Walks the sorted records once and appends each field to its list, so index i in every list
     * refers to the same pass in newest-first order.
     */
    private void showPasses(List<Invite2> data){

        for (Invite2 invitation : data){
            inviteIds.add(invitation.getPostId());
            inviteeNames.add(invitation.getInviteeName());
            inviteeDates.add(invitation.getInviteeDate());
            formattedDates.add(invitation.getDateFormatted());
            qrUrls.add(invitation.getQrUrl());
            usedFlags.add(invitation.getIsUsedFlag());
            unitNames10.add(invitation.getUnitName());
            unitIds11.add(invitation.getUnitId());
        }
        // The argument order here differs from the field declaration order. It must match the
        // BeachPassAdapter constructor.
        entryPassAdapter = new BeachPassAdapter(this, ManageEntryPasses.this, inviteeNames, inviteeDates, inviteIds, qrUrls, usedFlags, formattedDates, unitNames10, unitIds11, false);
        inviteeList.setAdapter(entryPassAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first start right after onCreate and on every return to the screen, so the
        // list always reflects the server.
        loadEntryPasses();
    }

    @Override
    public void onBackPressed() {
        // Overrides the default finish so back always lands on the main page.
        new UiHelper(getApplicationContext()).openMainPage();
    }
}
