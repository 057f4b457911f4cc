/*
 * Receives the unit users response for ManageUserScreen and builds its sections. onNext hides the
 * spinner. On success it clears old sections and adds an active section and a pending section,
 * each only when non-empty. It sets the sectioned adapter on the recycler view in every case.
 * onError refreshes the token on 401 through RelogObserver, which reruns loadUsers with the same
 * unit, and shows a toast for other errors.
 */
package com.garnolio.main.activities;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.adapters.UserManagementAdapter;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model2.UnitUser;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.UnitUsersResponse;
import rx.Subscriber;


class UnitUsersObserver extends Subscriber<UnitUsersResponse> {
    final String unitId;
    final int unitNumber;
    final ManageUserScreen screen;

    UnitUsersObserver(ManageUserScreen screen, String unitId, int unitNumber) {
        super();
        this.screen = screen;
        this.unitId = unitId;
        this.unitNumber = unitNumber;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

        int errorCode = ApiErrorHandler.handelErrorCodes(e, screen.getApplicationContext(), false, false, false, false);
        if (errorCode == 401) {
            // RelogObserver reads unitId, unitNumber and screen from this object to repeat the
            // same load.
            SessionManager.refreshToken2(new RelogObserver(this), screen.getApplicationContext());
        } else {
            Toast.makeText(screen.getApplicationContext(), screen.getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNext(UnitUsersResponse unitUsersResponse) {
         screen.progressBar.setVisibility(View.GONE);
        // Success here is the exact string "successfully". Any other status skips all section
        // changes, so the previous sections remain.
        if (unitUsersResponse.status.equals("successfully")) {
           screen.refreshSections();
            if (unitUsersResponse.unitUsers.size() > 0) {
                // Users are filtered by the unit number as a string. The filter runs once for the
                // size check and again to build the section.
                if (UnitUser.activeUsers(unitUsersResponse.unitUsers, String.valueOf(unitNumber)).size() > 0) {
                    screen.userSectionAdapter = new UserManagementAdapter(screen.getApplicationContext(), screen, unitId, String.valueOf(unitNumber), screen.getString(R.string.manage_users_section_active), UnitUser.activeUsers(unitUsersResponse.unitUsers, String.valueOf(unitNumber)), () -> screen.onMembersChanged());
                    screen.sectionAdapter.addSection(screen.userSectionAdapter);
                }
                if (UnitUser.pendingUsers(unitUsersResponse.unitUsers, String.valueOf(unitNumber)).size() > 0) {
                    screen.userSectionAdapter = new UserManagementAdapter(screen.getApplicationContext(), screen, unitId, String.valueOf(unitNumber), screen.getString(R.string.manage_users_section_pending), UnitUser.pendingUsers(unitUsersResponse.unitUsers, String.valueOf(unitNumber)), () -> screen.onMembersChanged());
                    screen.sectionAdapter.addSection(screen.userSectionAdapter);
                }
            } else {
                screen.noUsersText.setVisibility(View.VISIBLE);
            }
        }
        // Runs on failure too, so the recycler always shows the current state of sectionAdapter.
        screen.usersRecyclerView.setAdapter(screen.sectionAdapter);
    }
}
