/*
 * Renders one category of unit members as a section with a header and a row per member, showing
 * delete and extend-tenancy buttons only for certain pairings of the member's user type with the
 * viewer's type. Delete goes through a confirmation dialog to deleteUser. Extend opens a
 * full-screen popup whose date picker must fill endDate before extendTenancy can be sent. Both
 * requests run on the IO scheduler and report on the main thread to DeleteUserCallback or
 * ExtendTenancyCallback, which read context, users and listener from this adapter and call these
 * methods again after a 401.
 */
package com.garnolio.main.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.model.usertype.UserType;
import com.garnolio.main.model2.AccountRequest;
import com.garnolio.main.model2.ExtendTenancyRequest;
import com.garnolio.main.model2.UnitUser;
import com.garnolio.main.prefs.UserPrefs;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings("deprecation")
public class UserManagementAdapter extends Section {

    /**
     * Package-private, like users and listener, so the callback classes in this package can use
     * it.
     */
    Context context;

    private String unitId;

    private static io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters.Builder layoutBuilder() {
        io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters.Builder headerBuilder = io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters.builder();
        headerBuilder.headerResourceId(R.layout.user_category_layout);
        headerBuilder.itemResourceId(R.layout.manage_user_item);
        return headerBuilder;
    }
    private Activity activity;

    /**
     * The chosen end date, set by the picker and reset to null each time the popup opens; the
     * action button sends a request only when it is non-null.
     */
    private String endDate;

    private String viewerType;
    /**
     * The date field of the popup opened most recently; the picker's handler writes the chosen
     * date label into it.
     */
    TextInputEditText endDateView;

    /**
     * Backing list for the rows; DeleteUserCallback removes entries from it by position.
     */
    ArrayList<UnitUser> users;
    private String categoryName;

    OnMembersChangedListener listener;

    public interface OnMembersChangedListener {
        void onMembersChanged();
    }

    public UserManagementAdapter(Context context, Activity activity, String unitId, String viewerType, String categoryName,
                                 ArrayList<UnitUser> users, OnMembersChangedListener listener) {
        super(layoutBuilder().build());
        this.context = context;
        this.unitId = unitId;
        this.activity = activity;
        this.viewerType = viewerType;
        this.users = users;
        this.categoryName = categoryName;
        this.listener = listener;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public CategoryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.category_name);
        }

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {

        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

        categoryViewHolder.nameView.setText(categoryName);

    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView deleteButton;
        ImageView extendButton;
        TextView memberTypeView;

        public UserViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.username);
            deleteButton = (ImageView) view.findViewById(R.id.delete);
            extendButton = (ImageView) view.findViewById(R.id.extend);
            memberTypeView = (TextView) view.findViewById(R.id.memberType);
        }

    }

    /**
     * Package-private and final so DeleteUserRetryCallback can resend the same deletion after a
     * 401. subscribeOn puts the request on the IO scheduler, and observeOn delivers the result on
     * the main thread, where the callback shows toasts and edits users.
     */
    final void deleteUser(String memberId, String userType, int position) {

        AccountRequest request = new AccountRequest();

        request.setMember_id(memberId);
        request.setUser_type(userType);
        request.setUnit_id(unitId);

        ApiClient.getUser().deleteInvitedUser(UserPrefs.getAccessToken(), request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DeleteUserCallback(this, memberId, userType, position));

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        UserViewHolder userViewHolder = (UserViewHolder) holder;

        try {

            UnitUser user = users.get(position);

            userViewHolder.nameView.setText(user.getUserName());

            userViewHolder.memberTypeView.setText(UserType.userTypeNames(user.getUserType()));
            // Both buttons are hidden first because holders are recycled; the checks below can
            // only make them visible.
            userViewHolder.deleteButton.setVisibility(View.INVISIBLE);
            userViewHolder.extendButton.setVisibility(View.INVISIBLE);

            // Delete shows for user types 2 or 1 when the viewer type is 0, and for user type 3
            // when the viewer type is 2; for example, a type 3 member seen by viewer type 0 gets
            // no delete button.
            if (((user.getUserType().equals("2") || user.getUserType().equals("1")) && viewerType.equals("0"))
                    || ((user.getUserType().equals("3")) && viewerType.equals("2"))) {
                userViewHolder.deleteButton.setVisibility(View.VISIBLE);
            }

            // Extend shows only for user type 2 seen by viewer type 0, and not while the unit
            // status is pending.
            if (user.getUserType().equals("2") && viewerType.equals("0")) {

                if (!user.getUnitStatus().equals("pending")) {
                    userViewHolder.extendButton.setVisibility(View.VISIBLE);
                }

            }

            userViewHolder.extendButton.setOnClickListener(view -> {
                // This member's rent start date becomes the lower bound for the end date in the
                // extend popup.
                openExtendTenancy(user.getRentStartDate());
            });

            userViewHolder.deleteButton.setOnClickListener(view -> {
                // The row position is captured here and later indexes users when the deletion
                // succeeds.
                showDeleteConfirmation(user.getUserId(), user.getUserType(), position);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void showDeleteConfirmation(String memberId, String invitedUserTypeLvl, int position){

        // setCancelable(false) means only Yes or No closes the dialog, and Yes sends the deletion
        // right away.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        alertDialogBuilder
                .setMessage(context.getString(R.string.manage_users_delete_title_alertDialog))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), (dialog, id) -> {
                    deleteUser(memberId, invitedUserTypeLvl, position);
                })
                .setNegativeButton(context.getString(R.string.no),(dialog, id) -> {
                    dialog.cancel();
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    private void showExtendTenancyPopup(final Activity activity, String rendStartDate) {

        LayoutInflater layoutInflater = (LayoutInflater) activity.getLayoutInflater();

        // Inflated without a parent because the popup window hosts the view.
        View popupView = layoutInflater.inflate(R.layout.extend_tenancy_popup, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        // A focusable popup receives key events, so the back key can dismiss it.
        boolean focusable = true;

        PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        ImageView close = (ImageView) popupView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });


        endDateView = (TextInputEditText) popupView.findViewById(R.id.endDateView);
        // Clears any date chosen in an earlier popup, so each popup needs a fresh pick.
        endDate = null;

        endDateView.setOnClickListener(view -> {
            showDatePicker(rendStartDate);
        });

        Button actionButton = popupView.findViewById(R.id.actionButton);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (endDate != null) {
                    // Sends the adapter's own unitId, and the retry callback passes that same id
                    // back in.
                    extendTenancy(endDate, unitId, popupWindow);
                } else {
                    Toast.makeText(context, context.getString(R.string.manage_users_extendTenancy_error), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Takes date and unitId as arguments so ExtendTenancyRetryCallback can resend exactly the
     * request that failed; on success ExtendTenancyCallback dismisses popupWindow.
     */
    final void extendTenancy(String date, String unitId, PopupWindow popupWindow) {

        ExtendTenancyRequest request = new ExtendTenancyRequest();

        request.setEnd_date(date);
        request.setUnit_id(unitId);

        ApiClient.getInvite().extendTenant(UserPrefs.getAccessToken(), request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ExtendTenancyCallback(this, date, unitId, popupWindow));

    }


    private void openExtendTenancy(String rendStartDate) {
        showExtendTenancyPopup(activity, rendStartDate);
    }

    /**
     * Returns the later of now and the parsed rent start, and falls back to now when the string is
     * null or the parse yields null; a start next month is kept, while one last year becomes now.
     */
    private java.util.Date getMinDate(String rendStartDateISO) {

        java.util.Date result = null;
        java.util.Date now = new java.util.Date();

        if (rendStartDateISO != null) {
            result = DateHelper.parseIsoDateUtc(rendStartDateISO);
        }

        if (result == null) {
            result = now;
        } else {
            if (!result.after(now)) {
                result = now;
            }
        }

        return result;

    }

    private void showDatePicker(String rendStartDateISO) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC+2"));

        // The picker first shows today's date from the device calendar.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // The device's zone, in which the fields were read, endDate is written and the
                // label is shown.
                c.setTimeZone(TimeZone.getDefault());
                // Sets only year, month and day, so the time of day stays that of the moment of
                // picking. Month is zero-based in both the picker and Calendar, so it passes
                // through unchanged.
                c.set(year, month, dayOfMonth);
                // Stored in Date.toString form, not yyyy-MM-dd, and extendTenancy sends it as it
                // is.
                endDate = c.getTime().toString();
                updateEndDateText(c);
            }
        }, mYear, mMonth, mDay);

        java.util.Date minDate = getMinDate(rendStartDateISO);

        // Sets the minimum 10000 ms, that is ten seconds, below the value from getMinDate.
        datePickerDialog.getDatePicker().setMinDate(minDate.getTime() - 10000);
        datePickerDialog.show();

    }

    /**
     * Shows the chosen date in the popup's field as day/month/two-digit year.
     */
    private void updateEndDateText(Calendar c) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy", Locale.US);
        endDateView.setText(df.format(c.getTime()));
    }

    /**
     * One item row per entry in users, so a removal changes the count.
     */
    @Override
    public int getContentItemsTotal() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new CategoryViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new UserViewHolder(view);
    }

}
