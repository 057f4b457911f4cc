/*
 * Lets a user verify an invite code and then loads their communities. A tap sends the code with
 * the stored email, trimmed and lowercased, to verifyCode2. An "account verified" reply calls
 * fetchCommunities, whose reply goes to saveCommunities. That step writes the community ids, names
 * and statuses as comma-joined strings through UserPrefs and opens the main page. verifying blocks
 * repeat taps and canGoBack blocks the back key while requests run; each failure path restores
 * both.
 */
package com.garnolio.main.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class VerifyCommunityScreen extends BaseActivity {

  Button verifyButton;
  EditText inviteCodeInput;
  String inviteCode;
  /**
   * True from the tap until a failure clears it. It stays true on the success path, which leaves
   * the screen.
   */
  boolean verifying;
  /**
   * These three lists are index-aligned: entry i of each comes from the same community item.
   */
  List<String> communityNames = new ArrayList<>();
  List<String> communityIds = new ArrayList<>();
  List<String> communityStatuses = new ArrayList<>();
  ProgressBar progressBar;
  /**
   * Cleared when a request starts. onBackPressed ignores back while it is false.
   */
  boolean canGoBack = true;

  private void verifyCode2(String code) {
    // Back is disabled and the spinner shown for the whole verify request.
    canGoBack = false;
    progressBar.setVisibility(View.VISIBLE);
    progressBar.bringToFront();
    ApiClient.getUser()
        .verifyCode(code, UserPrefs.getEmail().trim().toLowerCase(), "102")
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<ApiResponse>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            canGoBack = true;
            progressBar.setVisibility(View.GONE);
            verifying = false;
            Analytics.logFirebaseEvent(getApplicationContext(),
                                       "Authentication",
                                       "Verification code failed");
            // The error handler reports the failure. Clearing the flags above lets the user try
            // another code.
            ApiErrorHandler.handelErrorCodes(e,
                                             getApplicationContext(),
                                             false,
                                             false,
                                             false,
                                             true);
          }

          @Override
          public void onNext(ApiResponse apiResponse) {
            Analytics.logFirebaseEvent(getApplicationContext(),
                                       "Authentication",
                                       "Verification code succeeded");
            progressBar.setVisibility(View.GONE);
            // Only this exact message continues. verifying stays true, so taps are ignored while
            // communities load.
            if (apiResponse.message.equals("account verified")) {
              fetchCommunities();
              Toast.makeText(getApplicationContext(),
                             getApplicationContext().getString(R.string.verify_community),
                             Toast.LENGTH_LONG).show();
            } else {
              // Any other message restores back and tap handling, as the error path does.
              canGoBack = true;
              verifying = false;
              Toast.makeText(getApplicationContext(),
                             getApplicationContext().getString(R.string.generic_error),
                             Toast.LENGTH_SHORT).show();
            }
          }
        });

  }

  /**
   * Acts only when message is "success". Otherwise the spinner is hidden and the back and
   * verifying flags are restored.
   */
  private void saveCommunities(ApiResponse apiResponse) {
    if (apiResponse.message.equals("success")) {
      SharedPreferences mySharedPreferences = getSharedPreferences("UserDataConf",
                                                                   MODE_PRIVATE);

      // Reading item i into all three lists keeps positions matched. For items with ids x and y,
      // the joined ids are "x,y", and names and statuses follow in the same order.
      for (int i = 0; i < apiResponse.communityItems.size(); i++) {


        communityIds.add(apiResponse.communityItems.get(i).community_id);
        communityNames.add(apiResponse.communityItems.get(i).community_name);
        communityStatuses.add(apiResponse.communityItems.get(i).status);

      }
      // Removes the old entries from "UserDataConf" before the UserPrefs setters store the new
      // joined values.
      mySharedPreferences.edit()
          .remove("communities_list").apply();
      mySharedPreferences.edit()
          .remove("communities_list_ids")
          .apply();
      mySharedPreferences.edit()
          .remove("communities_states")
          .apply();
      mySharedPreferences.edit().apply();
      // TextUtils.join gives an empty string for an empty list.
      UserPrefs.setCommunitiesList(TextUtils.join(",", communityNames));
      UserPrefs.setCommunitiesListIds(TextUtils.join(",", communityIds));
      UserPrefs.setCommunitiesStates(TextUtils.join(",", communityStatuses));
      UiHelper uiHelper = new UiHelper(getApplicationContext());
      // The main page opens only after all three values are written.
      uiHelper.openMainPage();
      progressBar.setVisibility(View.GONE);

    } else {
      canGoBack = true;
      verifying = false;
      progressBar.setVisibility(View.GONE);
    }

  }

  private void fetchCommunities() {
    // Back stays disabled while the community list loads. The verify success path left it false
    // already.
    canGoBack = false;
    ApiClient.getUser()
        .getCommunities(UserPrefs.getAccessToken())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<ApiResponse>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            // On failure, back, the spinner and the verifying flag are all reset so the screen can
            // be used again.
            canGoBack = true;
            progressBar.setVisibility(View.GONE);
            verifying = false;
            ApiErrorHandler.handelErrorCodes(e,
                                             getApplicationContext(),
                                             false,
                                             false,
                                             false,
                                             false);

          }

          @Override
          public void onNext(ApiResponse apiResponse) {
            saveCommunities(apiResponse);

          }
        });
  }

  @Override
  public void onBackPressed() {
    // While canGoBack is false, the back key does nothing.
    if (canGoBack) {
      finish();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.invite_layout);
    View background = findViewById(R.id.logo);
    background.setVisibility(View.VISIBLE);
    progressBar = findViewById(R.id.progressBar);
    progressBar.setVisibility(View.GONE);
    inviteCodeInput = findViewById(R.id.invite_code);
    verifyButton = findViewById(R.id.actionButton);
    setButtonText(verifyButton, getString(R.string.verify_button_text));
    verifyButton.setOnClickListener(view -> {
      // Ignores taps while a verification is in progress.
      if (!verifying) {
        verifying = true;
        if (getApplicationContext() != null) {
          InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
              Context.INPUT_METHOD_SERVICE);
          // toggleSoftInput changes the keyboard's current state rather than always hiding it.
          imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
        // When offline, the tap does nothing and verifying is cleared, so later taps work again.
        if (NetworkUtils.isConnected(getApplicationContext())) {
          inviteCode = inviteCodeInput.getText().toString();
          // A code must be at least two characters. "7" is rejected with code_error and clears
          // verifying, while "AB" is sent.
          if (inviteCode.length() > 1) {
            verifyCode2(inviteCode);
          } else {
            verifying = false;
            Toast.makeText(getApplicationContext(),
                           getApplicationContext().getString(R.string.code_error),
                           Toast.LENGTH_SHORT).show();
          }
        } else {
          verifying = false;
        }
      }
    });
  }

}
