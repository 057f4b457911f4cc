/*
 * Backs a ListView of passes whose data sits in parallel lists that share one index per row.
 * getView fills each row with its name, time, date and unit, and hides the date when it repeats
 * the row above. Tapping remove stores the row in a static selected position and, for an unused
 * pass, opens a confirmation dialog. A yes sends a beach-pass removal, handled by
 * BeachPassDeleteSubscriber, or an invite removal, depending on isBeachPass. On a "success" reply
 * the selected entry is dropped from every list and the view refreshes.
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
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.activities.QRCodeScreen;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.model2.BeachPassRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.net.HttpURLConnection;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class BeachPassAdapter extends BaseAdapter {


    /**
     * Parallel lists indexed by row position; they must stay the same length and aligned, because
     * every removal deletes the same index from each.
     */
    Context context;
    List<String> inviteIds;
    List<String> qrUrls;
    List<String> names;
    List<String> times;
    List<String> dates;
    List<String> units;
    List<String> codes;
    /**
     * A false flag means the pass can still be removed; any other value blocks removal with a
     * toast.
     */
    List<Boolean>usedFlags;

    Activity activity;
    /**
     * Chooses which removal endpoint the dialog calls and whether tapping a row opens the QR
     * screen.
     */
    private boolean isBeachPass;

    /**
     * Static, so every BeachPassAdapter instance and BeachPassDeleteSubscriber share it; it is set
     * on each remove tap and read only when the server replies.
     */
    private static int selectedPosition;
    public static int getSelectedPosition() {
        return selectedPosition;
    }
    public static void setSelectedPosition(int selectedPosition) {
        BeachPassAdapter.selectedPosition = selectedPosition;
    }
    private LayoutInflater inflater;
    /**
     * One request object reused for every beach-pass removal; removeBeachPass2 overwrites its id
     * before each send.
     */
    private BeachPassRequest removeRequest;

    public BeachPassAdapter(Activity activity,
            Context context,
        List<String> names, List<String> times, List<String> inviteIds,
        List<String> urls, List<Boolean>usedFlags,
        List<String> dates,
            List<String> units, List<String> codes,boolean isBeachPass) {
        // The lists are stored by reference, so removals after a successful delete change the
        // caller's lists too.
        this.context = context;
        this.names = names;
        this.times = times;
        this.inviteIds = inviteIds;
        this.qrUrls = urls;
        this.usedFlags = usedFlags;
        this.dates = dates;
        this.units = units;
        this.codes = codes;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.isBeachPass = isBeachPass;
        removeRequest = new BeachPassRequest();
    }

    @Override
    public int getCount()
    {
        // The row count comes from names alone, so each other list must hold at least as many
        // entries.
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
        // The id is just the position, so ids of later rows shift down by one after a removal.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
      BeachPassViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; its holder goes in the tag so
        // reused views skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.beach_pass_item, viewGroup, false);
            viewHolder = new BeachPassViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BeachPassViewHolder) convertView.getTag();
        }

        // Any exception while binding, such as an index past the end of a shorter list, is printed
        // and the partly filled view is still returned.
        try {
            viewHolder.nameView.setText(names.get(position));
            viewHolder.timeView.setText(times.get(position));
            viewHolder.dateView.setText(dates.get(position));
            viewHolder.unitNameView.setText(units.get(position));
            // The listeners are set again on every bind because recycled views keep the lambdas of
            // the row they showed before; each lambda captures this row's position.
            viewHolder.removeButton.setOnClickListener(v -> {
                Analytics.logFirebaseEvent(context, "Beach_pass", "Beach Gate Pass");
                setSelectedPosition(position);
                if (usedFlags.get(position).equals(false)) {
                showDeleteConfirmation(inviteIds.get(position));
            }else{
                Toast.makeText(context,context.getString(R.string.pass_used_error), Toast.LENGTH_LONG).show();
            }
            });
            // Visibility is reset first because a recycled view may still be GONE. With dates [d1,
            // d1, d2], row 0 shows d1, row 1 hides it and row 2 shows d2, so the date acts as a
            // header over runs of equal dates.
            viewHolder.dateView.setVisibility(View.VISIBLE);
            if (position >= 1) {
                if (dates.get(position).equals(dates.get(position - 1))) {
                    viewHolder.dateView.setVisibility(View.GONE);
                }
            }


            viewHolder.contentLayout.setOnClickListener(v -> {

                // When the adapter is not in beach-pass mode, tapping the row does nothing.
                if (!isBeachPass) {
                    return;
                }
                Intent intent = new Intent(context, QRCodeScreen.class);

                intent.putExtra("share_activity_identifier", "beach_pass");

                intent.putExtra("url", qrUrls.get(position));
                // The flag lets startActivity run from a plain Context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            });

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private void showDeleteConfirmation(String inviteId) {
        // The dialog is built on the activity rather than the context because a dialog needs an
        // activity window.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.MyAlertDialogStyle);
        // Not cancelable, so back or an outside tap cannot dismiss it; only yes or no closes it.
        builder.setMessage(context.getString(R.string.manage_passes_delete_title_alertDialog))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), (dialog, v) -> {
                	if (isBeachPass){
                		removeBeachPass2 (inviteId);
                	}else {
                		removeInvite2(inviteId);
                	}
                })
                .setNegativeButton(context.getString(R.string.no), (dialog, v) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        dialog.show();
    }



    /**
     * Package-private so BeachPassRetrySubscriber can send the same removal again after a token
     * refresh; the network call runs on the io scheduler and the reply arrives on the main thread.
     */
    final void removeBeachPass2(String inviteId) {
        removeRequest.setId(inviteId);

        ApiClient.getInvite().removeBeachPass(UserPrefs.getAccessToken(), removeRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BeachPassDeleteSubscriber(this, inviteId));
    }

    private void removeInvite2(String inviteId) {

        // The reply is observed on the main thread because onNext edits the lists and calls
        // notifyDataSetChanged.
        ApiClient.getInvite().removeInvite(UserPrefs.getAccessToken(), inviteId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ApiErrorHandler.handelErrorCodes(e, context, false, false, false, false);
                // A 401 sends the same invite removal again; other errors end after the handler
                // has dealt with them.
                int errorCode = ApiErrorHandler.handelErrorCodes(e, context, false, false, false, false);
                if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    removeInvite2(inviteId);
                }
            }

            @Override
            public void onNext(ApiResponse apiResponse) {
                // Only a "success" message removes anything, taking the selected index from all
                // eight lists; with 5 rows and row 2 selected, every list drops to 4 and the rows
                // after it move up by one. Other messages leave the list unchanged.
                if (apiResponse.message.equals("success")) {
                    //Remove the item the user chose to delete
                    names.remove(getSelectedPosition());
                    times.remove(getSelectedPosition());
                    qrUrls.remove(getSelectedPosition());
                    usedFlags.remove(getSelectedPosition());
                    inviteIds.remove(getSelectedPosition());
                    dates.remove(getSelectedPosition());
                    units.remove(getSelectedPosition());
                    codes.remove(getSelectedPosition());
                    notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Caches the row's child views once per inflated layout.
     */
    private class BeachPassViewHolder {

        TextView nameView;
        TextView timeView;
        TextView dateView;
        TextView unitNameView;
        LinearLayout contentLayout;
        ImageButton removeButton;

        BeachPassViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.name);
            timeView = (TextView) convertView.findViewById(R.id.time);
            contentLayout = (LinearLayout) convertView.findViewById(R.id.item_content);
            removeButton = (ImageButton) convertView.findViewById(R.id.removeInvitation);
            dateView = (TextView) convertView.findViewById(R.id.date);
            unitNameView = (TextView) convertView.findViewById(R.id.unit_name);
        }

    }
}
