/*
 * Backs a ListView of gate passes held in parallel lists that share one index per row, showing
 * each pass's name, time and type. The remove button works only for a pass whose status is 0; for
 * any other status it shows a message dialog. After the user confirms, removeInvite is called, a
 * 401 reply refreshes the token and repeats the call, and a "success" reply removes the selected
 * index from all six lists. Tapping a row opens QRCodeScreen with that pass's QR URL.
 */
package com.garnolio.main.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.activities.QRCodeScreen;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.net.HttpURLConnection;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class GatePassAdapter extends BaseAdapter {

    Context context;

    /**
     * Parallel lists indexed by row position; each removal deletes the same index from all of
     * them, so they must start the same length.
     */
    private List<String> passIds;
    private List<String> qrUrls;
    private List<String> names;
    private List<String> times;
    private List<String> passTypes;
    Activity activity;

    /**
     * Status per pass; only 0 allows removal.
     */
    private List<Integer> statuses;

    /**
     * Static and private, shared by every GatePassAdapter instance but separate from
     * BeachPassAdapter's; set on a remove tap and read when the server replies.
     */
    private static int selectedPosition;
    private static int getSelectedPosition() {
        return selectedPosition;
    }
    private static void setSelectedPosition(int selectedPosition) {
        GatePassAdapter.selectedPosition = selectedPosition;
    }
    private LayoutInflater inflater;

    /**
     * The parameter order (names, times, passTypes, passIds, urls, statuses) differs from the
     * field order, so callers must pass the lists in this order.
     */
    public GatePassAdapter(Activity activity,
            Context context,
            List<String> names, List<String> times, List<String> passTypes,
            List<String> passIds,
            List<String> urls, List<Integer> gatePassStatus) {
        this.context = context;
        this.names = names;
        this.times = times;
        this.passTypes = passTypes;
        this.passIds = passIds;
        this.qrUrls = urls;
        this.activity = activity;
        this.statuses = gatePassStatus;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // The row count comes from names, so the other lists need at least as many entries.
        return names.size();
    }

    @Override
    public Object getItem(int i)
    {
        return names.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        GatePassViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view, and its holder is kept in the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.visitor_item_layout, viewGroup, false);
            viewHolder = new GatePassViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GatePassViewHolder) convertView.getTag();
        }

        // Any exception while binding is printed and the partly filled view is returned.
        try {
            viewHolder.nameView.setText(names.get(position));
            viewHolder.timeView.setText(times.get(position));
            viewHolder.passTypeView.setText(passTypes.get(position));
            // The listeners are set again on every bind so a recycled view does not keep the
            // previous row's position.
            viewHolder.removeButton.setOnClickListener(v -> {
                // With statuses [0, 2], row 0 can be removed and row 1 only shows the error
                // dialog.
                if(statuses.get(position)==0){
                    Analytics.logFirebaseEvent(context,"Gate_pass", "Remove Gate Pass");
                    setSelectedPosition(position);
                    showDeleteConfirmation(passIds.get(position));
                }else {
                    DialogHelper.createMessageDialog(activity, context.getString(R.string.manage_gate_delete_error)).show();
                }
            });

            // Unlike BeachPassAdapter, the QR screen opens on every row tap with no mode check.
            viewHolder.contentLayout.setOnClickListener(v -> {
                Intent intent = new Intent(context, QRCodeScreen.class);
                intent.putExtra("url", qrUrls.get(position));
                intent.putExtra("share_activity_identifier", "GATE_PASS");
                // Lets startActivity run from a plain Context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * The id passed in is the pass id from passIds and is sent as the invite id to removeInvite.
     */
    private void showDeleteConfirmation(String inviteId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.MyAlertDialogStyle);
        // Not cancelable, so only yes or no closes the dialog.
        builder.setMessage(context.getString(R.string.manage_passes_delete_title_alertDialog))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), (dialog, v) -> deleteInvite(inviteId))
                .setNegativeButton(context.getString(R.string.no), (dialog, v) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteInvite(String inviteId) {
        // The call runs on the io scheduler and the reply arrives on the main thread, where the
        // lists and views can be changed.
        ApiClient.getInvite().removeInvite(UserPrefs.getAccessToken(), inviteId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ApiErrorHandler.handelErrorCodes(e, context, false, false, false, false);
                // Any error other than 401 ends here after the handler.
                int errorCode = ApiErrorHandler.handelErrorCodes(e, context, false, false, false, false);
                // An unauthorized response refreshes the session, then sends the same remove
                // request again for the same invite.
                if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(LoginResponse loginResponse) {
                            deleteInvite(inviteId);
                        }
                    }, context);
                }
            }

            @Override
            public void onNext(ApiResponse apiResponse) {
                // Only a "success" message removes the selected index from all six lists and
                // refreshes; other messages leave the rows unchanged.
                if (apiResponse.message.equals("success")) {
                    //Remove the item the user chose to delete
                    passIds.remove(getSelectedPosition());
                    names.remove(getSelectedPosition());
                    times.remove(getSelectedPosition());
                    passTypes.remove(getSelectedPosition());
                    qrUrls.remove(getSelectedPosition());
                    statuses.remove(getSelectedPosition());
                    notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Caches the row's child views once per inflated layout.
     */
    private class GatePassViewHolder {

        TextView nameView;
        TextView timeView;
        TextView passTypeView;
        LinearLayout contentLayout;
        ImageButton removeButton;

        GatePassViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.name);
            timeView = (TextView) convertView.findViewById(R.id.time);
            passTypeView = (TextView) convertView.findViewById(R.id.pass_type);
            contentLayout = (LinearLayout) convertView.findViewById(R.id.item_content);
            removeButton = (ImageButton) convertView.findViewById(R.id.removeInvitation);
        }

    }
}
