/*
 * Builds the app's alert dialogs and custom-layout dialogs, and passes button presses back to
 * callers through four one-purpose listener interfaces. Static methods need no listener. Instance
 * methods call the listener stored by the constructor that created the helper, so each instance
 * suits only the dialogs that use that kind of listener. Custom dialogs inflate a layout, fill its
 * views and make the window background transparent so the layout's own shape shows. The
 * order-submit dialog can also show the first ad, log view and click events through Analytics, and
 * open the ad's site with UiHelper.openUrl.
 */
package com.garnolio.main.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model2.AdItem;
import com.garnolio.main.model.MemberProfile;
import com.garnolio.main.utility.uiUtils.DialogLayoutUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class DialogHelper {

    /**
     * Each constructor sets exactly one of these four fields, and the other three stay null.
     */
    private ActionListener actionListener;
    private ConfirmListener confirmListener;
    private DismissListener dismissListener;
    private ItemSelectListener selectListener;

    /**
     * Use with createConfirmDialog, whose two buttons call onPositive and onNegative.
     */
    public DialogHelper(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Use with createTitleDialog and showOrderSubmitDialog, both of which call onDismiss.
     */
    public DialogHelper(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Use with createLogoutDialog, whose OK button calls onConfirm.
     */
    public DialogHelper(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Use with createActionDialog, whose OK button calls onSelect.
     */
    public DialogHelper(ItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * inEmergency only switches the builder to the AlertDialogStyle theme. The dialog is not shown
     * while the activity is finishing, so no window is added to a closing screen.
     */
    public static void showInfoDialog(Activity activity, String title, String message, boolean inEmergency) {
        final AlertDialog.Builder alert;
        if (inEmergency) {
            alert = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        } else {
            alert = new AlertDialog.Builder(activity);
        }
        alert.setCancelable(false);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(activity.getString(R.string.dialog_ok_button), (dialog, which) -> dialog.dismiss());

        if (!activity.isFinishing())
            alert.show();
    }

    public static void showCallDialog(Context context, String phoneNumbers) {
        Dialog call_dialog = new Dialog(context);
        call_dialog.setContentView(R.layout.call_dialog);
        Objects.requireNonNull(call_dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        ListView listView = call_dialog.findViewById(R.id.phonesList);

        // Splits on commas and any spaces around them, so "111 , 222" gives two rows. A string
        // with no comma gives a single row.
        final List<String> PHONE_LIST = Arrays.asList(phoneNumbers.split("\\s*,\\s*"));
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.phone_list_item, PHONE_LIST));
        // A tap dials the number in the tapped row, because the list and the adapter share the
        // same positions.
        listView.setOnItemClickListener((parent, view, position, id) -> UiHelper.dialPhone(context, PHONE_LIST.get(position)));

        //Set Background Resource Transparent
        call_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        call_dialog.setCancelable(true);
        call_dialog.show();
    }

    /**
     * Static, so OK only dismisses the dialog. Cancel is off, so the button is the only way to
     * close it. The dialog is returned unshown.
     */
    public static AlertDialog createMessageDialog(final Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        return builder.create();
    }

    /**
     * The dialog closes before the optional listener runs, and a null listener is skipped. Because
     * cancel is off, the callback runs only from the button.
     */
    public static void showWarningDialog(Context context, String title, String message, String buttonText, DismissListener warningDismissListener) {
        Dialog warning_dialog = new Dialog(context);
        warning_dialog.setContentView(R.layout.warning_dialog);
        TextView titleView = warning_dialog.findViewById(R.id.title_textview);
        TextView messageView = warning_dialog.findViewById(R.id.message_textview);
        Button button = warning_dialog.findViewById(R.id.close_button);

        titleView.setText(title);
        messageView.setText(message);
        button.setText(buttonText);

        button.setOnClickListener(v -> {
            warning_dialog.dismiss();
            if (warningDismissListener != null) {
                warningDismissListener.onDismiss();
            }
        });

        //Set Background Resource Transparent
        warning_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        warning_dialog.setCancelable(false);
        warning_dialog.show();
    }

    /**
     * OK calls dismissListener, so the instance must come from the DismissListener constructor.
     */
    public AlertDialog createTitleDialog(final Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, id) -> dismissListener.onDismiss())
                .setCancelable(false)
                .create();
        return builder.create();
    }

    /**
     * Each button calls the ActionListener first and then dismisses the dialog. With cancel off,
     * exactly one of onPositive or onNegative runs when the dialog closes.
     */
    public AlertDialog createConfirmDialog(final Activity activity, String message, String confirmMessage, String cancelMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setPositiveButton(confirmMessage, (dialog, id) -> {
                    actionListener.onPositive();
                    dialog.dismiss();
                })
                .setNegativeButton(cancelMessage, (dialog, id) -> {
                    actionListener.onNegative();
                    dialog.dismiss();
                })
                .setCancelable(false)
                .create();
        return builder.create();
    }

    /**
     * OK passes the given profile to selectListener, so the instance must come from the
     * ItemSelectListener constructor.
     */
    public AlertDialog createActionDialog(final Activity activity, String title, String message, MemberProfile profile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, id) -> selectListener.onSelect(profile))
                .setCancelable(false)
                .create();
        return builder.create();
    }

    public void showOrderSubmitDialog(final Context context, final List<AdItem> ads, String title, String message, final String orderType, boolean isSuccess) {
        final Dialog alert = new Dialog(context);
        alert.setContentView(R.layout.order_submit_dialog);
        Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alert.setCancelable(false);

        final HashMap<String, Object> map = new HashMap<>();
        final TextView okayButton = alert.findViewById(R.id.okay_textView);
        final ImageView imageView = alert.findViewById(R.id.ad_imageView);
        final TextView titleView = alert.findViewById(R.id.title);
        final TextView messageView = alert.findViewById(R.id.message);
        final CircleImageView iconImageView = alert.findViewById(R.id.icon_imageView);

        // isSuccess picks the done icon, and otherwise the wrong icon is shown.
        iconImageView.setImageResource(isSuccess ? R.drawable.ic_done : R.drawable.ic_wrong);
        titleView.setText(title);
        messageView.setText(message);

        // Only the first ad is used. The image is hidden when the list is null or empty, the first
        // entry is null, or it has no image.
        if (ads == null || ads.size() == 0 || ads.get(0) == null || ads.get(0).getImage() == null)
            imageView.setVisibility(View.GONE);
        else {
            PostHelper.loadImage(context, imageView, ads.get(0).getImage());

            imageView.setVisibility(View.VISIBLE);
            // Each tap opens the ad's website and logs a click event. The map is shared with the
            // view event below, so it is cleared before it is filled again.
            imageView.setOnClickListener(v -> {
                UiHelper.openUrl(context, ads.get(0).getWebSite());

                map.clear();
                map.put("Ad URL", ads.get(0).getWebSite());
                map.put("Ad Name", ads.get(0).getName());
                map.put("Ad Client Name", ads.get(0).getClientName());
                // An orderType of "shop" selects the SHOP category and shop event names. Any other
                // value selects SEAMLESS and the service names.
                Analytics.trackEventWithProperties(orderType.equals("shop") ? "SHOP" : "SEAMLESS",
                        orderType.equals("shop") ? "Click On Ad After Shop Order" : "Click Service Ad", map, null, null, null);
            });

            // The view event is logged once, while the dialog is built and before it is shown.
            map.clear();
            map.put("Ad URL", ads.get(0).getWebSite());
            map.put("Ad Name", ads.get(0).getName());
            map.put("Ad Client Name", ads.get(0).getClientName());
            Analytics.trackEventWithProperties(orderType.equals("shop") ? "SHOP" : "SEAMLESS",
                    orderType.equals("shop") ? "View Ad After Shop Order" : "View Service Ad",
                    map, null, null, null);
        }

        // dismissListener runs before the dialog closes, so this method also needs an instance
        // made with the DismissListener constructor.
        okayButton.setOnClickListener(v -> {
            dismissListener.onDismiss();
            alert.dismiss();
        });
        DialogLayoutUtils.applyDialogLayoutSimple(alert, false, 0, 0, 0);
        alert.show();
    }

    /**
     * OK calls confirmListener, so the instance must come from the ConfirmListener constructor.
     * Cancel is off.
     */
    public AlertDialog createLogoutDialog(final Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        confirmListener.onConfirm();
                    }
                })
                .setCancelable(false)
                .create();
        return builder.create();
    }

    /**
     * Receives the confirm or cancel choice from createConfirmDialog.
     */
    public interface ActionListener {
        void onPositive();

        void onNegative();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Receives the profile passed to createActionDialog when OK is pressed.
     */
    public interface ItemSelectListener {
        void onSelect(MemberProfile profile);
    }
}
