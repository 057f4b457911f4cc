/*
 * Helpers shared across screens: starting activities with intents, blocking and unblocking window
 * touches, reading the status bar height, checking email and phone text, updating a cart badge
 * from AppState.itemList, and showing alert and report dialogs. Most navigation helpers add
 * FLAG_ACTIVITY_NEW_TASK, which lets a Context that is not an Activity start them. Static methods
 * take their Context as an argument, while instance methods use the one given to the constructor.
 * openHome and resetAndOpenHome run SessionManager.clearUserData before the start screen opens,
 * and the report dialog hands flagged posts to SocialRepository.
 */
package com.garnolio.main.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.InboxScreen;
import com.garnolio.main.activities.LauncherScreen;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.ProfileScreen;
import com.garnolio.main.activities.SignUpScreen;
import com.garnolio.main.activities.UserProfileScreen;
import com.garnolio.main.activities.WelcomeScreen;
import com.garnolio.main.database.ContactItem;
import com.garnolio.main.database.ContactsDatabaseHelper;
import com.garnolio.main.logging.AppLogger;
import com.garnolio.main.model2.MerchantProduct;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.state.AppState;
import com.garnolio.main.update.UpdateDialogPresenter;

import com.garnolio.main.AppConfig;

import java.util.List;
import java.util.regex.Pattern;

public class UiHelper {

    public static String getVersion() {
        return "3.3";
    }

    /**
     * Hands the context, server version and listener unchanged to the UpdateDialogPresenter
     * singleton, which decides what to show.
     */
    public static void sendMessage(final Context activity, String serverVersion, UpdateDialogPresenter.UpdateDialogListener updateDialogListener) {
        UpdateDialogPresenter.getInstance().start(activity, serverVersion, updateDialogListener);
    }

    public static boolean isPositive(int value) {
        return value > 0;
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore every touch; the screen stays unresponsive until
     * clearFlag removes the same flag, so each call here needs a matching clearFlag on every path,
     * failures included.
     */
    public static void applyFlag(@NonNull Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Looks up the platform dimen "status_bar_height" by name. getIdentifier returns 0 when no
     * such resource exists, so the method then returns 0 instead of failing on a bad id.
     */
    public static int getStatusBarHeight(@NonNull Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Loads every stored contact and scans the whole list without stopping early. When several
     * contacts share the user id the last one's name wins, and with no match the result is the
     * empty string.
     */
    public static String findNameByKey(String key, Context context) {
        ContactsDatabaseHelper dh = new ContactsDatabaseHelper(context);
        List<ContactItem> contacts = dh.getContacts();
        String phoneNumber = "";
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getUserId().equals(key))
                phoneNumber = contacts.get(i).getName();
        }
        return phoneNumber;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Check if no view has focus:
            View currentFocusedView = activity.getCurrentFocus();
            // hideSoftInputFromWindow needs a window token, so when nothing has focus a new View
            // stands in for the focused one.
            if (currentFocusedView == null)
                currentFocusedView = new View(activity);
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    public static void dialPhone(@NonNull Context context, @NonNull String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // With the tel: scheme, ACTION_DIAL opens the dialer with the number filled in and does
        // not place the call.
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    public static void openInbox(@NonNull Context context) {
        Intent intent = new Intent(context, InboxScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null context returns without doing anything. User data is cleared before the start screen
     * opens, and AppConfig.welcomeEnabled picks that screen.
     */
    public static void openHome(@Nullable Context context) {
        if (context == null)
            return;
        SessionManager.clearUserData(context);
        Intent i;
        if (AppConfig.welcomeEnabled)
            i = new Intent(context, WelcomeScreen.class);
        else
            i = new Intent(context, LauncherScreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void openProfile(String postUserId, Context context) {
        // The signed-in user's own id opens the editable ProfileScreen. Any other id opens
        // UserProfileScreen and passes the id under the "userId" extra.
        if (postUserId.equals(UserPrefs.getUserId())) {
            Intent editIntent = new Intent(context, ProfileScreen.class);
            editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(editIntent);
        } else {
            Intent intent = new Intent(context, UserProfileScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("userId", postUserId);
            context.startActivity(intent);
        }
    }

    public static void openServices(@NonNull Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        //boolean flag to open the Services Page first
        intent.putExtra("services_page", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSignUp(@NonNull Context context) {
        Intent i = new Intent(context, SignUpScreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("sign up identifier", "registered user");
        context.startActivity(i);
    }

    public static void openMain(@NonNull Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void openUrl(@NonNull Context context, @NonNull String webSite) {
        if (!webSite.startsWith("http://") && !webSite.startsWith("https://"))
            webSite = "http://" + webSite;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webSite));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds up the quantities of all entries in AppState.itemList, so entries of 2 and 3 show "5".
     * A total of 0, including an empty list, hides the badge with GONE so it takes no space.
     */
    public static void updateCartBadge(TextView badge) {
        int count = 0;
        for (MerchantProduct temp : AppState.itemList) {
            count += temp.getProductQuantity();
        }
        if (count != 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(String.valueOf(count));
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog cannot be closed with back or an outside tap, so the OK button is the only way to
     * close it.
     */
    public static void showAlert(int stringId, @NonNull Context context) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(context, R.style.update_alertDialog)
                    .setMessage(stringId)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .create();
            // The OK button only exists once the dialog is shown, so its click handler is attached
            // in the show listener and dismisses through the DialogInterface.
            dialog.setOnShowListener(dialogInterface -> {
                Button ok_button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                ok_button.setOnClickListener(v -> dialogInterface.dismiss());
            });
            dialog.show();
        } catch (IllegalStateException e) {
            AppLogger.debug("Activity detached before showAlert: " + e.getMessage());
        }
    }

    public static void clearFlag(@NonNull Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * The local part starts and ends with a letter or digit and can hold up to 32 characters, with
     * . _ % + - allowed inside. It is followed by one to five domain labels, each ending in a dot,
     * and a suffix of 2 to 6 letters. A local part that ends in a dot fails.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Z0-9a-z]([A-Z0-9a-z._%+-]{0,30}[A-Z0-9a-z])?@([A-Z0-9a-z]([A-Z0-9a-z-]{0,30}[A-Z0-9a-z])?\\.){1,5}[A-Za-z]{2,6}");

    /**
     * Used by every instance method. openMainPage is the only method that checks it for null.
     */
    Context context;

    public UiHelper(Context context) {
        this.context = context;
    }


    public void openPlayStore() {
        Intent storeApp = new Intent(Intent.ACTION_VIEW);
        storeApp.setData(Uri.parse("market://details?id=com.example.app"));
        storeApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(storeApp);
    }

    /**
     * Leading and trailing whitespace is trimmed first, and matches() requires the whole remaining
     * text to fit the pattern, not just part of it.
     */
    public boolean isValidEmail(String input) {
        return EMAIL_PATTERN.matcher(input.trim()).matches();
    }

    public boolean isValidPhone(String phone) {
        // Accepts an optional leading plus followed by 9 to 13 digits and nothing else. A plus
        // with ten digits passes, while eight digits, spaces or dashes fail.
        return Pattern.matches("^[+]?[0-9]{9,13}$", phone);
    }

    public void openMainPage() {
        if (context == null)
            return;
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike openMain, this adds the "activity_flag" extra set to "page".
        i.putExtra("activity_flag", "page");
        context.startActivity(i);
    }

    /**
     * Clears the user data and then calls openHome, which clears it again before starting the
     * welcome or launcher screen.
     */
    public void resetAndOpenHome() {
        SessionManager.clearUserData(context);
        openHome(context);
    }

    /**
     * The activity only hosts the dialog. Reporting and the toast use the instance's context
     * field.
     */
    public void showReportDialog(final int position,
                                 final Activity activity,
                                 final boolean showMessage,
                                 final String userId,
                                 final String postId,
                                 final String date,
                                 final RecyclerView.Adapter adapter,
                                 final boolean isAnonymous,
                                 final List<Post2> posts) {
        /** Show report dialog */
        final CharSequence[] options = {"Flag this post as inappropriate"};

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("");
        dialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes into options, whose only entry is the flag text, so this check
                // holds for the single row.
                if (options[which].toString().equals("Flag this post as inappropriate")) {
                    // When showMessage is true, nothing is reported and a report_msg toast appears
                    // instead. Otherwise SocialRepository receives the ids, date, position, post
                    // list and adapter, so it can act on the listed post.
                    if (!showMessage) {
                        SocialRepository.reportFeedPost(context, isAnonymous, userId, postId, date, position, posts, adapter);
                    } else {
                        Toast.makeText(context, context.getString(R.string.report_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.create().show();
    }

}
