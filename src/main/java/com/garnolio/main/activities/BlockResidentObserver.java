/*
 * Handles the server's reply to a block, mute or unblock request sent by
 * UserProfileScreen.blockResident. On a "success" message it shows a toast and closes the profile
 * screen, and for any other flag it also reopens the profile. A 401 from ApiErrorHandler starts a
 * token refresh with a RetryBlockObserver, which sends the same request again using the resident
 * id and flag kept here. Any other error shows a generic toast and hides the screen's progress
 * bar.
 */
package com.garnolio.main.activities;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import rx.Subscriber;


class BlockResidentObserver extends Subscriber<ApiResponse> {
  
  final UserProfileScreen profileScreen;
  final String residentId;
  final String flag;
  
  BlockResidentObserver(UserProfileScreen profileScreen, String residentId, String flag) {
    this.profileScreen = profileScreen;
    this.residentId = residentId;
    this.flag = flag;
  }
  
  @Override
  public void onNext(ApiResponse apiResponse) {
    // Only the exact message "success" acts. Any other message leaves the screen open and shows
    // nothing.
    if (apiResponse.message.equals("success")) {
      Toast.makeText(profileScreen.getApplicationContext(),
                     profileScreen.getApplicationContext().getString(R.string.success),
                     Toast.LENGTH_SHORT).show();
      
      // showBlockDialog sends "block" or "Unblock", so "Unblock" takes the else branch.
      if (flag.equals("block") || flag.equals("mute")) {
        profileScreen.finish();
      } else {
        profileScreen.finish();
        // Reopens using the screen's profileId rather than residentId. At the dialog call sites
        // both hold the same value. The new screen's onResume loads the profile again.
        UiHelper.openProfile(profileScreen.profileId, profileScreen.getApplicationContext());
        
      }
    }
  }
  
  @Override
  public void onError(Throwable e) {
    int errorCode = ApiErrorHandler.handelErrorCodes(e,
                                                     profileScreen.getApplicationContext(),
                                                     false,
                                                     false,
                                                     false,
                                                     false);
    // The 401 path shows no toast and leaves the progress bar as it is; the retry takes over.
    if (errorCode == 401) {
      SessionManager.refreshToken2(new RetryBlockObserver(this),
                                   profileScreen.getApplicationContext());
      
    } else {
      Toast.makeText(profileScreen.getApplicationContext(),
                     profileScreen.getApplicationContext().getString(R.string.generic_error),
                     Toast.LENGTH_SHORT).show();
      profileScreen.progressBar.setVisibility(View.GONE);
    }
    
  }
  
  @Override
  public void onCompleted() {
    
  }
}
