/*
 * Shows the user's gate invites in server order and reloads them each time the screen resumes. The
 * request is made with the stored access token on an io thread, with callbacks on the main thread.
 * Each invite's fields are appended to six parallel lists, which are handed to a new
 * GatePassAdapter. A 401 error refreshes the token, and a successful refresh reloads. The page
 * header is set on every resume. The back button and the back key both open the main page, and the
 * add button opens CreateGatePass.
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
import com.garnolio.main.adapters.GatePassAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.InvitesResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * Lists the user's gate invites. Six parallel lists feed GatePassAdapter, where index i is the same
 * invite in each.
 */
public class ManageVisitors extends BaseActivity {
    GatePassAdapter visitorAdapter;
    ListView inviteeList;
    List<String> inviteIds = new ArrayList<>();
    List<String> visitorNames = new ArrayList<>();
    List<String> visitDates = new ArrayList<>();
    List<String> passTypes = new ArrayList<>();
    List<String> qrUrls = new ArrayList<>();
    /**
     * Used flags are kept as Integer values from isInvitationUsed and passed to the adapter as
     * they are.
     */
    List<Integer> usedFlags = new ArrayList<>();
    ImageView addVisitorButton;
    TextView noInvitesText;
    ProgressBar progressBar;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_invitations_screen);
        setupFab(getApplicationContext(), false, false, true, false, false);
        TextView pageTitle = findViewById(R.id.pageTitleHeader);
        noInvitesText = findViewById(R.id.no_passes);
        progressBar = findViewById(R.id.progressBar);
       ImageView menuButton = findViewById(R.id.menu);
       // Hides the menu icon and shows back, so the header only leads back to the main page.
       menuButton.setVisibility(View.GONE);
        backButton = findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the main page through UiHelper rather than finishing, matching
                // onBackPressed.
                new UiHelper(getApplicationContext()).openMainPage();
            }
        });
        addVisitorButton = findViewById(R.id.add_visitor);
        inviteeList = findViewById(R.id.invitee_list);

        addVisitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When CreateGatePass closes, onResume reloads, so the new invite shows up.
                Intent intent = new Intent(getApplicationContext(), CreateGatePass.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Empties every list before a request so a reload does not append duplicates.
     */
    private void clearLists() {
        inviteIds.clear();
        visitorNames.clear();
        passTypes.clear();
        qrUrls.clear();
        visitDates.clear();
        usedFlags.clear();
    }

    private void loadInvites(){
        clearLists();
        progressBar.setVisibility(View.VISIBLE);
        noInvitesText.setVisibility(View.GONE);
        // Network work runs on io and results are delivered on the main thread, so the callbacks
        // can update views.
        ApiClient.getInvite().getInvites(UserPrefs.getAccessToken()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<InvitesResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                // Only 401 is acted on here. Other codes are left to handelErrorCodes.
                int errorCode = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                if (errorCode == 401) {
                    // A successful refresh repeats loadInvites. A failed refresh is ignored and
                    // the list stays empty.
                    SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(LoginResponse loginResponse) {
                            loadInvites();
                        }
                    }, getApplicationContext());
                }
            }

            @Override
            public void onNext(InvitesResponse invitesResponse) {
                // Success is read from message here, not status, and must be exactly "success".
                // Any other message shows the generic error.
                if (invitesResponse.message.equals("success")){
                    progressBar.setVisibility(View.GONE);
                    // A null invites field hides the spinner and shows nothing else.
                    if (invitesResponse.invites != null){
                        if (invitesResponse.invites.size() > 0){
                            // Appends one entry per invite to each list in server order with no
                            // sorting. Names and dates come from each invite's invitee object.
                            for (int i = 0; i < invitesResponse.invites.size(); i++){
                                inviteIds.add(invitesResponse.invites.get(i).id);
                                visitorNames.add(invitesResponse.invites.get(i).invitee.name);
                                visitDates.add(DateHelper.formatDayMonthTime(invitesResponse.invites.get(i).invitee.startDate));
                                passTypes.add(invitesResponse.invites.get(i).invitee.passType);
                                qrUrls.add(invitesResponse.invites.get(i).qrUrl);
                                usedFlags.add(invitesResponse.invites.get(i).isInvitationUsed);
                            }

                            // The argument order differs from the field declaration order: names,
                            // dates, types, ids, QR URLs, used flags. It must match the
                            // GatePassAdapter constructor.
                            visitorAdapter = new GatePassAdapter(ManageVisitors.this, getApplicationContext(), visitorNames, visitDates, passTypes, inviteIds, qrUrls, usedFlags);
                            inviteeList.setAdapter(visitorAdapter);
                        } else {
                            // The empty-state text appears only when the server returns an empty
                            // list.
                            noInvitesText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is set here rather than in onCreate, so it is reapplied on every return to
        // the screen.
        setupPageHeader(getString(R.string.manage_visitor_title), false);
        loadInvites();
    }

    @Override
    public void onBackPressed() {
        // Overrides the default finish so back always opens the main page.
        new UiHelper(getApplicationContext()).openMainPage();
    }
}
