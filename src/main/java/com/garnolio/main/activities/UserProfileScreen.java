/*
 * Shows another resident's profile, loaded by the id passed in the "userId" intent extra. onCreate
 * wires the views and reads that id. Every onResume calls loadProfile, whose success sets
 * profileLoaded and hands the AccountInfo to bindProfile. bindProfile fills the views by privacy
 * status and stores profileId and userFlag. Those two fields drive the send-message button and the
 * block dialog, whose choices go through blockResident to BlockResidentObserver. Both the profile
 * load and the block request retry once a token refresh succeeds after a 401.
 */
package com.garnolio.main.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model2.AccountRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.AccountInfo;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.UserProfile;
import com.garnolio.main.prefs.UserPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class UserProfileScreen extends BaseActivity {

  RelativeLayout textLayout;
  TextView emailText, phoneText;
  UserProfile profile;
  TextView postsNumber, usernameText2;
  TextView jobText;
  CircleImageView profileImage4;
  LinearLayout jobView;
  LinearLayout mainInfoLayout;
  TextView pageTitle;
  /**
   * Analytics Variables
   */
  HashMap<String, Object> analyticsParams = new HashMap<String, Object>();
  /**
   * Id from the launching intent. loadProfile uses it, while the later actions use profileId from
   * the response.
   */
  String userId;
  ImageView moreButton, menuIcon;
  ImageButton backButton;
  /**
   * Null until bindProfile runs. The chat intent, the block dialog and BlockResidentObserver's
   * reopen all read it.
   */
  String profileId;
  /**
   * Replaced by accountInfo.userFlag on each bind. showBlockDialog treats "block" as "already
   * blocked" and offers unblock instead.
   */
  String userFlag = "block";
  TextView aboutText;
  /**
   * Kept so onPause can dismiss whichever dialog is showing.
   */
  AlertDialog optionsDialog;
  /**
   * Shown in initViews and hidden after the load succeeds or fails. BlockResidentObserver also
   * hides it on a non-401 error.
   */
  ProgressBar progressBar;
  ImageView fullImage;
  LinearLayout fullImageLayout;
  /**
   * Set in loadProfile's onNext. It gates the more button so the dialog never opens before
   * profileId and userFlag come from the server.
   */
  boolean profileLoaded;
  LinearLayout sendMessageButton;

  private void initViews() {
    postsNumber = findViewById(R.id.number_posts);
    jobView = findViewById(R.id.jobView);
    // jobView stays hidden unless bindProfile finds a profession longer than one character.
    jobView.setVisibility(View.GONE);
    textLayout = findViewById(R.id.text_layout);

    LinearLayout allView = findViewById(R.id.all_view);
    RelativeLayout pageHeaderView = findViewById(R.id.pageHeaderView);
    fullImage = findViewById(R.id.full_image);
    fullImageLayout = findViewById(R.id.full_Image_layout);
    moreButton = findViewById(R.id.more);
    mainInfoLayout = findViewById(R.id.mainInfo);
    // mainInfo is shown only for profiles that are not private.
    mainInfoLayout.setVisibility(View.GONE);
    backButton = findViewById(R.id.back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    usernameText2 = findViewById(R.id.username);
    usernameText2.setTypeface(iCommunity.getInstance().getGroteskMedium());
    aboutText = findViewById(R.id.about);
    aboutText.setVisibility(View.GONE);
    aboutText.setTypeface(iCommunity.getInstance().getGroteskMedium());
    jobText = findViewById(R.id.job);
    jobText.setTypeface(iCommunity.getInstance().getGroteskMedium());
    emailText = findViewById(R.id.email);
    phoneText = findViewById(R.id.phone);
    sendMessageButton = findViewById(R.id.send_msg);
    sendMessageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Before the first load, profile is null, so reading its names throws. The catch below
        // prints the error and no chat opens.
        try {
          // The same map is used by bindProfile for "Residents Name". Clearing it keeps that entry
          // out of this event.
          if (analyticsParams != null) {
            analyticsParams.clear();
          } else {
            analyticsParams = new HashMap<>();
          }

          analyticsParams.put("Messenger Name", profile.firstName + " " + profile.lastName);
          Analytics.trackEventWithProperties("PROFILE",
                                             "Send Resident A Message through Residents Profile",
                                             analyticsParams,
                                             null,
                                             null,
                                             null);
          Intent intent = new Intent(getApplicationContext(), ChattingScreen.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // Passes the loaded profileId, not the intent's userId.
          intent.putExtra("userId", profileId);
          intent.putExtra("index", "");
          intent.putExtra("key", "not");
          intent.putExtra("activity_back", "false");
          intent.putExtra("key", false);
          intent.putExtra("communityId", UserPrefs.getCommunityId());
          // The name comes from the username view, which bindProfile fills with first and last
          // name.
          intent.putExtra("name", usernameText2.getText().toString());
          intent.putExtra("msg_id", "");
          intent.putExtra("activity_flag", "userprofile");
          startActivity(intent);

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    profileImage4 = findViewById(R.id.userProfile);
    pageTitle = findViewById(R.id.pageTitleHeader);
    pageTitle.setTypeface(iCommunity.getInstance().getGroteskMedium());
    menuIcon = findViewById(R.id.menu);
    menuIcon.setVisibility(View.GONE);
    backButton = findViewById(R.id.back);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    progressBar = findViewById(R.id.progressBar);
    progressBar.setVisibility(View.VISIBLE);
    progressBar.bringToFront();
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (profileLoaded) {
          showBlockDialog();
        }
      }
    });
    phoneText.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number is the view's text. bindProfile builds it from the mobile list's toString
        // with the brackets stripped, so "[a, b]" becomes "a, b".
        intent.setData(Uri.parse("tel:" + phoneText.getText().toString()));
        startActivity(intent);
        // Returning false leaves the long click unconsumed.
        return false;
      }
    });
  }


  /**
   * Sends the flag in an AccountRequest on the io scheduler and delivers the reply on the main
   * thread. The observer gets this screen plus residentId and flag, which lets a 401 resend the
   * same request through RetryBlockObserver.
   */
  final void blockResident(String residentId, String flag) {
    AccountRequest blockUserRequest = new AccountRequest();
    blockUserRequest.setFlag(flag);
    ApiClient.getNeighbors()
        .blockMember(residentId, UserPrefs.getAccessToken(), blockUserRequest)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new BlockResidentObserver(UserProfileScreen.this,
                                     residentId, flag));
  }

  private void bindProfile(AccountInfo accountInfo) {
    // Any exception, such as a missing nested field, is printed and stops the remaining binding,
    // including the analytics event.
    try {

      profile = accountInfo.profile;
      userFlag = accountInfo.userFlag;
      pageTitle.setVisibility(View.VISIBLE);
      pageTitle.setText(profile.firstName + " " + profile.lastName);
      usernameText2.setText(profile.firstName + " " + profile.lastName);
      profileId = profile.id;
      // A private profile shows only the name, the avatar and textLayout. mainInfo stays hidden.
      if (accountInfo.profile_status.equals("private")) {
        textLayout.setVisibility(View.VISIBLE);
        // A URL of length 0 or 1 counts as no image, and loadCircleImage then gets null.
        if (profile.images.original.length() > 1) {
          SessionManager.loadCircleImage(getApplicationContext(),
                                         profileImage4,
                                         profile.images.original);
        } else {
          SessionManager.loadCircleImage(getApplicationContext(), profileImage4, null);
        }
      } else {
        // Public profile: textLayout is hidden but keeps its space, and the full details are
        // bound.
        textLayout.setVisibility(View.INVISIBLE);
        mainInfoLayout.setVisibility(View.VISIBLE);
        profileId = profile.id;
        postsNumber.setText(String.valueOf(profile.postsNumber));
        if (profile.images.original.length() > 1) {
          SessionManager.loadCircleImage(getApplicationContext(),
                                         profileImage4,
                                         profile.images.original);
        } else {
          SessionManager.loadCircleImage(getApplicationContext(), profileImage4, null);
        }
        aboutText.setText(profile.description);
        jobText.setText(profile.profession);
        // Same one-character threshold as the image: "" or "x" keeps the section hidden.
        if (accountInfo.profile.description.length() > 1) {
          aboutText.setVisibility(View.VISIBLE);
        }
        if (accountInfo.profile.profession.length() > 1) {
          jobView.setVisibility(View.VISIBLE);
        }
        emailText.setText(profile.contactDetailsData.emails.primaryEmail);
        phoneText.setText(profile.contactDetailsData.phones.mobile.toString()
                              .replace("[", "")
                              .replace("]", ""));
      }
      // This empty listener is replaced further down, where tapping the full image closes it.
      fullImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
      });
      profileImage4.setOnClickListener(view -> {

        // The overlay opens only for a real image URL and only while it is hidden. Tapping the
        // avatar again while it shows does nothing.
        if (profile.images.original.length() > 1) {
          if (fullImageLayout.getVisibility() == View.GONE) {
            fullImageLayout.setVisibility(View.VISIBLE);
            SessionManager.loadImage(getApplicationContext(),
                                     fullImage,
                                     profile.images.original);
          }
        }
      });

      fullImage.setOnClickListener(view -> {
        fullImageLayout.setVisibility(View.GONE);
      });
      // put replaces the same key on each reload, so repeated onResume calls don't pile up
      // entries.
      analyticsParams.put("Residents Name", profile.firstName + " " + profile.lastName);
      Analytics.trackEventWithProperties("PROFILE",
                                         "Open A Resident Profile",
                                         analyticsParams,
                                         null,
                                         null,
                                         null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void showBlockDialog() {
    // Builds a new dialog on every call from user_custom_dialog, with both option rows hidden
    // first.
    AlertDialog.Builder optionsDialogBuilder = new AlertDialog.Builder(this);
    View unAuthorizeView = getLayoutInflater().inflate(R.layout.user_custom_dialog, null);
    optionsDialogBuilder.setView(unAuthorizeView);
    TextView blockText = unAuthorizeView.findViewById(R.id.blockText);
    blockText.setTypeface(iCommunity.getInstance().getGroteskMedium());
    TextView UnBlockText = unAuthorizeView.findViewById(R.id.unBlockText);
    UnBlockText.setTypeface(iCommunity.getInstance().getGroteskMedium());

    LinearLayout block = unAuthorizeView.findViewById(R.id.block);
    block.setVisibility(View.GONE);
    LinearLayout unBlock = unAuthorizeView.findViewById(R.id.unblock);
    unBlock.setVisibility(View.GONE);

    // Exactly one row becomes visible: unblock when userFlag is "block", block for any other
    // value, including null-free strings like "Unblock".
    if (userFlag.equals("block")) {
      unBlock.setVisibility(View.VISIBLE);
    } else {
      block.setVisibility(View.VISIBLE);
    }
    block.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        blockResident(profileId, "block");
      }
    });
    unBlock.setOnClickListener(view -> {
      // Capital "Unblock" makes BlockResidentObserver reopen the profile instead of only closing
      // it.
      blockResident(profileId, "Unblock");
    });

    // The dialog isn't dismissed on click. On success, BlockResidentObserver finishes the
    // activity.
    optionsDialog = optionsDialogBuilder.create();
    optionsDialog.show();

  }


  private void loadProfile() {
    // Runs on every onResume, so returning from the chat or the dialog reloads the data.
    ApiClient.getProfile()
        .getProfile(userId, UserPrefs.getAccessToken())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<AccountInfo>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            progressBar.setVisibility(View.GONE);
            int errorCode = ApiErrorHandler.handelErrorCodes(e,
                                                             getApplicationContext(),
                                                             false,
                                                             false,
                                                             false,
                                                             false);
            if (errorCode == 401) {
              // On a new login, loadProfile runs again. A refresh error is ignored, and the
              // progress bar is already hidden above.
              SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(LoginResponse loginResponse) {
                  loadProfile();
                }
              }, getApplicationContext());
            } else if (ApiErrorHandler.handelErrorCodes(e,
                                                        getApplicationContext(),
                                                        false,
                                                        false,
                                                        false,
                                                        false) == 404) {
              Toast.makeText(getApplicationContext(),
                             getApplicationContext().getString(R.string.user_deleted),
                             Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            }
          }

          @Override
          public void onNext(AccountInfo accountInfo) {
            // Set before binding, so the dialog is allowed even if bindProfile stops partway
            // through an exception.
            profileLoaded = true;
            bindProfile(accountInfo);
            progressBar.setVisibility(View.GONE);
          }
        });
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_profile_screen);
    initViews();
    // setupPageHeader comes from BaseActivity. The title is then hidden until bindProfile shows it
    // with the resident's name.
    setupPageHeader(getString(R.string.user_profile_title), false);
    pageTitle.setVisibility(View.INVISIBLE);
    // Read in onCreate, which Android runs before the onResume that triggers loadProfile.
    userId = getIntent().getStringExtra("userId");
    new AccountRequest();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Null until showBlockDialog has run at least once.
    if (optionsDialog != null) {
      optionsDialog.dismiss();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    loadProfile();
    Analytics.logFirebaseEvent(getApplicationContext(),
                               "Neighbors",
                               "Neighbors View Profile");
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

}
