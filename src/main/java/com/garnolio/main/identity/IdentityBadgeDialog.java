/*
 * Shows the signed-in user's identity badge as a QR code in a dialog that cannot be cancelled.
 * onCreateDialog binds the views and calls loadBadges, which fetches the user's badges off the
 * main thread and handles them on it. A 401 response refreshes the session token and retries, and
 * other errors show a toast. With exactly one badge it goes straight to showBadge. Otherwise
 * showUnits lists one tappable row per unit, and a tap leads to showBadge. showBadge loads the
 * community logo and profile picture, draws the QR code, starts a 30-second countdown and
 * schedules a refresh every 30 seconds. Each refresh goes through refreshBadge and
 * RefreshBadgeSubscriber, which redraw the code and restart the countdown. stopTimers ends the
 * handler and countdown; it runs from the close button, onDestroy, and the tenth countdown finish.
 */
package com.garnolio.main.identity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.language.LanguageSettings;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.BadgesResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.QrBadge;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.utility.uiUtils.DialogLayoutUtils;

import androidmads.library.qrgenearator.QRGEncoder;

import com.google.zxing.WriterException;

import java.util.List;
import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class IdentityBadgeDialog extends DialogFragment {

    ImageView qrImage;
    TextView countDownText;
    ImageView closeButton;
    LinearLayout qrImageContainer;
    LinearLayout unitsContainer;
    LinearLayout units;
    TextView errorMessage;
    ImageView communityLogo;
    ImageView userProfile;
    TextView userName;
    TextView unitName;
    ProgressBar progressBar;
    /**
     * Drives the periodic badge refresh. It is created in scheduleRefresh, so it stays null until
     * a badge is shown.
     */
    private Handler handler;
    private CountDownTimer countDownTimer;
    /**
     * Not a second count. It counts finished countdowns: each onFinish subtracts one, and the
     * dialog closes when it reaches 0.
     */
    private int remainingSeconds = 10;
    /**
     * Dismisses first and then stops the handler and countdown, so no refresh or tick runs against
     * the closed dialog.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getDialog().dismiss();
            stopTimers();
        }
    };
    final void startCountDown() {
        // Runs for 30000 ms with a tick every 1000 ms. The shown number is the whole seconds left,
        // for example 29999 ms shows 29.
        countDownTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                countDownText.setText(String.format(LanguageSettings.appLocale,"%d", millisUntilFinished / 1000));
                // Under 20 seconds the digits switch to the expired colour. For example, 19500 ms
                // gives 19, which is below 20, so the colour turns red-ish; 20000 ms still shows
                // black.
                if (((millisUntilFinished / 1000)) < 20) {
                    countDownText.setTextColor(ContextCompat.getColor(getActivity(), R.color.identity_time_expired));
                } else {
                    countDownText.setTextColor(ContextCompat.getColor(getActivity(), R.color.lyve_black));
                }
            }

            public void onFinish() {
                // remainingSeconds is never reset, so this dismisses on the tenth countdown finish
                // counted since the dialog was created.
                remainingSeconds--;
                if (remainingSeconds == 0) {
                    stopTimers();
                    getDialog().dismiss();
                    countDownText.setText(getString(R.string.identity_count_down_done));
                }

            }
        }.start();

    }
    private void showUnits(List<QrBadge> badges, Activity activity) {
        // Clears what-0 messages from the refresh handler before switching from the QR view to the
        // unit list.
        if (handler != null)
            handler.removeMessages(0);
        unitsContainer.setVisibility(View.VISIBLE);
        qrImageContainer.setVisibility(View.GONE);
        units.removeAllViews();
        addUnitViews(badges.size(), units, badges, activity);
    }
    private void adjustDialogLayout(Dialog dialog) {

        DialogLayoutUtils.applyDialogLayoutSimple(dialog, false, 0, 0, 0);

    }
    private void stopTimers() {
        if (handler != null)
            handler.removeMessages(0);
        if (countDownTimer != null)
            countDownTimer.cancel();
    }
    /**
     * badges is the number of rows to build and must not exceed list.size(). Each row's tag is its
     * list index, so the click handler can fetch the matching badge.
     */
    private void addUnitViews(int badges, LinearLayout unitsContainer, List<QrBadge> list, Activity activity) {


        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER;
        textLayoutParams.weight = 1;

        LinearLayout.LayoutParams unitItemLinearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // All rows share these two LayoutParams objects. Changing one changes every row.
        unitItemLinearLayout.topMargin = 25;

        int paddingPx = 0;
        final float scale = activity.getResources().getDisplayMetrics().density;
        // 15 dp converted to pixels, for example density 2.0 gives 30 px padding on each side.
        paddingPx = (int) (15 * scale);

        for (int i = 0; i < badges; i++) {
            TextView unitTextView = new TextView(activity);
            unitTextView.setTextSize(16);
            unitTextView.setTypeface(iCommunity.getInstance().getHelvetica());
            LinearLayout unitItemLayout = new LinearLayout(activity);
            unitTextView.setTextColor(ContextCompat.getColor(activity, R.color.lyve_white));
            unitTextView.setLayoutParams(textLayoutParams);
            unitTextView.setText(list.get(i).unit.unit_name);
            unitItemLayout.setTag(i);
            unitItemLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.invite_popup_bg));
            unitItemLayout.addView(unitTextView);
            unitItemLayout.setLayoutParams(unitItemLinearLayout);
            unitItemLayout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            unitItemLayout.setOrientation(LinearLayout.VERTICAL);
            // This second background call replaces the invite_popup_bg set a few lines earlier, so
            // rows show invite_label_bg.
            unitItemLayout.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.invite_label_bg));
            // setTextAppearance(int) exists only from API 23. Older devices need the overload that
            // takes a Context.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                unitTextView.setTextAppearance(R.style.identityTextStyle);
            } else {
                unitTextView.setTextAppearance(getActivity().getApplicationContext(), R.style.identityTextStyle);
            }

            unitsContainer.addView(unitItemLayout);
            unitItemLayout.setOnClickListener(view -> showBadge(list.get((int) view.getTag())));
        }


    }
    /**
     * Blank or whitespace-only content is ignored, and the previous QR image stays in place.
     */
    final void showQrCode(String badgeBase64) {
        badgeBase64 = badgeBase64.trim();

        if (badgeBase64.length() > 0) {
            WindowManager manager = (WindowManager) Objects.requireNonNull(getActivity()).getSystemService(Activity.WINDOW_SERVICE);
            Display display = Objects.requireNonNull(manager).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // The QR side is three quarters of the shorter screen side. For example, 1080 x 1920
            // gives 1080 * 3 / 4 = 810 px.
            int smallerDimension = width < height ? width : height;
            smallerDimension = smallerDimension * 3 / 4;

            QRGEncoder qrgEncoder = new QRGEncoder(badgeBase64, null,
                    "TEXT_TYPE",
                    smallerDimension);


            // A WriterException is only logged, and the previous bitmap stays on screen.
            try {
                Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                qrImage.setImageBitmap(bitmap);
            } catch (WriterException e) {
                Log.v("TokenAutoComplete", e.toString());
            }
        }

    }

    public static IdentityBadgeDialog newInstance() {
        return new IdentityBadgeDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Analytics.trackCategoryEvent("BADGE & GATE INVITATIONS", "Identity Badge");

        // The system bar settings below need the dialog window, so nothing is changed when no
        // dialog exists.
        if (getDialog() == null)
            return;
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.lyve_transparent));
        getDialog().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), R.color.lyve_transparent));


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the dialog size after rotation or a similar change, since the window keeps the
        // old dimensions otherwise.
        adjustDialogLayout(getDialog());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dynamic_identity_qr, null, false);

        // Every view must be bound before loadBadges, because its callbacks touch progressBar,
        // errorMessage and the containers.
        progressBar = view.findViewById(R.id.progressBar);
        qrImage = view.findViewById(R.id.qrImage);
        countDownText = view.findViewById(R.id.countDown);
        closeButton = view.findViewById(R.id.close);
        qrImageContainer = view.findViewById(R.id.qrImageContainer);
        unitsContainer = view.findViewById(R.id.units_container);
        closeButton.setOnClickListener(closeListener);
        units = view.findViewById(R.id.units);
        errorMessage = view.findViewById(R.id.error_message);
        communityLogo = view.findViewById(R.id.communityLogo);
        userName = view.findViewById(R.id.userName);
        userProfile = view.findViewById(R.id.userProfile);
        unitName = view.findViewById(R.id.unitName);

        Dialog mDlg = new Dialog(Objects.requireNonNull(getActivity()), R.style.Dialog);
        loadBadges(getActivity());
        // Back presses and outside taps do not close the dialog. Closing comes from the close
        // button, onPause or the countdown limit.
        setCancelable(false);

        mDlg.setContentView(view);
        adjustDialogLayout(mDlg);
        return mDlg;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed whenever the host pauses, so the badge is not left on screen
        // after leaving the app.
        getDialog().dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private void showBadge(QrBadge badge) {
        // Visibility is switched before the null check, so a null badge leaves the QR container
        // showing without content.
        unitsContainer.setVisibility(View.GONE);
        qrImageContainer.setVisibility(View.VISIBLE);

        if (badge == null) return;
        // Any exception, for example a badge without a user or unit, is printed, and the remaining
        // steps are skipped. In that case the countdown and refresh do not start.
        try {
            com.bumptech.glide.BitmapRequestBuilder communityLogoRequest = com.bumptech.glide.Glide.with(getActivity()).load(getResources().getString(R.string.image_base_url) + UserPrefs.getCommunityLogo()).asBitmap();
            communityLogoRequest.placeholder(R.drawable.app_logo);
            communityLogoRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            communityLogoRequest.into(communityLogo);
            com.bumptech.glide.BitmapRequestBuilder userProfileRequest = com.bumptech.glide.Glide.with(getActivity()).load(getResources().getString(R.string.image_base_url) + badge.user.image).asBitmap();
            userProfileRequest.placeholder(R.drawable.user_default);
            userProfileRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            userProfileRequest.into(userProfile);

            unitName.setText(badge.unit.unit_name);
            userName.setText(badge.user.name);
            showQrCode(badge.content);
            startCountDown();
            // The unit id is what refreshBadge later sends as its badgeId.
            scheduleRefresh(badge.unit.unit_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * activity is only handed on to showUnits. The progress bar and toasts go through
     * getActivity().
     */
    public void loadBadges(Activity activity) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
            }
        });
        ApiClient.getUser().getMyBadges(UserPrefs.getAccessToken()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<BadgesResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                // handelErrorCodes classifies the failure. Only a 401 leads to a token refresh;
                // any other code shows a toast if the fragment is still attached.
                int errorCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
                if (errorCode == 401) {
                    // Retry once the session has been renewed
                    SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                        @Override
                        public void onNext(LoginResponse data) {
                            // The fragment may have been detached while the token was refreshing,
                            // so the retry only runs while it is still added.
                            if (isAdded())
                                loadBadges(getActivity());
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    }, getActivity());
                } else if (isAdded())
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(BadgesResponse response) {
                progressBar.setVisibility(View.GONE);
                // The progress bar is hidden before this check, so it never stays visible after a
                // detached response.
                if (!isAdded())
                    return;
                if (response.statusCode != 1) {
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(getString(R.string.badge_error));
                } else {
                    // A single badge skips the unit list. Zero or several badges go to showUnits,
                    // and zero leaves the list empty.
                    if (response.badgeItems.size() == 1) {
                        showBadge(response.badgeItems.get(0));
                    } else {
                        showUnits(response.badgeItems, activity);

                    }
                }
            }
        });
    }

    // Refreshes the badge every 30 seconds until the handler is cleared
    public void scheduleRefresh(String badgeId) {
        // The new Handler uses the calling thread's looper, which here is the main thread reached
        // from showBadge.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshBadge(badgeId);
                // The runnable posts itself again after each run, so refreshes repeat until the
                // handler's queue is cleared.
                handler.postDelayed(this, 30000);
            }
        }, 30000);
    }

    final void refreshBadge(String badgeId) {

        // The progress bar is shown through runOnUiThread, so the call is correct from whichever
        // thread triggers a refresh.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
            }
        });
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where RefreshBadgeSubscriber updates the views.
        ApiClient.getUser().refreshMyBadge(UserPrefs.getAccessToken(), badgeId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new RefreshBadgeSubscriber(this, badgeId));
    }
}
