/*
 * Shows one service request in a RecyclerView. Row 0 is a header with the title, a date line whose
 * form depends on the request type, the unit and a cancel button, and each later row shows one of
 * the post's comments. Cancelling runs from the header button through analytics events and a
 * yes/no dialog to cancelRequest, which sends a delete call and gives its result to
 * CancelRequestObserver. That observer uses this adapter's context and activity fields and, on a
 * 401, retries cancelRequest after the session is refreshed.
 */
package com.garnolio.main.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.model2.PostInteraction;
import com.garnolio.main.model2.PostRequest;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RequestAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-visible so CancelRequestObserver can show toasts with this context and close the
     * activity.
     */
    final Context context;
    final Activity activity;
    private final Post2 post;
    private final String requestType;
    private final String unitNumber;
    private final String appointmentTime;
    private final String startDate;
    private final String endDate;
    private final String fallbackStartDate;
    private final String fallbackEndDate;
    private final String title;
    private final String requestDate;

    List<Object> imagesList = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();
    ArrayList<String> thumbnails = new ArrayList<>();
    ArrayList<String> imagesSmall = new ArrayList<>();
    ArrayList<String> imagesMedium = new ArrayList<>();
    ArrayList<String> imagesLarge = new ArrayList<>();
    ArrayList<String> attachedPhotoCaptions = new ArrayList<>();
    ArrayList<String> thumbnailCaptions = new ArrayList<>();
    /**
     * Reused for each cancel tap and cleared first, so values from an earlier tap never carry
     * over.
     */
    HashMap<String, Object> analyticsProps = new HashMap<>();

    public RequestAdapter2(Context context, Activity activity, final List<Boolean> drawableResources, Post2 post,
                           boolean activityFlags, FrameLayout frameLayout,
                           ViewPager viewPager, LinearLayout linearLayout, String phoneNumber,
                           boolean b, String unitNumber, String title, String appointmentTime,
                           String requestType, String fallbackStartDate, String fallbackEndDate,
                           String startDate, String endDate, String requestDate) {
        this.context = context;
        this.activity = activity;
        this.post = post;
        new PostInteraction();

        this.requestType = requestType;
        this.appointmentTime = appointmentTime;

        this.fallbackStartDate = fallbackStartDate;
        this.fallbackEndDate = fallbackEndDate;

        this.startDate = startDate;
        this.endDate = endDate;
        this.unitNumber = unitNumber;
        this.title = title;
        this.requestDate = requestDate;
    }

    // Position 0 holds the request header, the comments follow it.
    @Override
    public int getItemViewType(final int position) {

        // Type 2 marks the header; other rows get super's default type 0, and onCreateViewHolder
        // builds a comment row for any type other than 2.
        if (position == 0) {

            return 2;

        } else {

            return super.getItemViewType(position);
        }
    }

    /**
     * Builds a PostRequest of type "request_permission" for the id and sends it with the access
     * token that UserPrefs holds at the time of the call, so a retry after a refresh reads the
     * token again. The network call runs on the io scheduler and results come back on the main
     * thread, where the observer shows toasts and goes back.
     */
    final void cancelRequest(String postId) {

        final PostRequest dto = new PostRequest();

        dto.setId(postId);
        dto.setType("request_permission");

        ApiClient.getServices().deletePost(UserPrefs.getAccessToken(),dto).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CancelRequestObserver(this, postId));
    }

    private void showCancelConfirmation(final String postId) {

        // Not cancelable, so the dialog closes only through Yes, which cancels the request, or No,
        // which just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setMessage(context.getString(R.string.services_cancel_alertDialog_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), (dialog1, i) -> cancelRequest(postId))
                .setNegativeButton(context.getString(R.string.no), (dialog1, id) -> dialog1.cancel());

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    @Override
    public int getItemCount() {
        // A null comment list gives no rows at all, not even the header; an empty list gives only
        // the header; three comments give four rows, with positions 1 to 3 showing comments 0 to
        // 2.
        if (post.getComments() == null) {
            return 0;
        } else if (post.getComments().size() == 0) {
            return 1;
        } else {
            return 1 + post.getComments().size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // An exception while binding is printed and the row keeps what it showed before.
        try {

            if (holder instanceof CommentViewHolder) {

                ((CommentViewHolder) holder).bind(position);
            } else if (holder instanceof RequestHeaderViewHolder) {
                ((RequestHeaderViewHolder) holder).bind();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 2) {

            View convertView = LayoutInflater.from(context).inflate(R.layout.request_header_view, parent, false);
            return new RequestHeaderViewHolder(convertView);
        } else {

            View convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
            return new CommentViewHolder(convertView);
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        View layout;
        ImageView imageView;
        TextView commentView;
        TextView dateView;

        public CommentViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.layout);
            imageView = itemView.findViewById(R.id.imageView);
            commentView = itemView.findViewById(R.id.comment_textView);
            dateView = itemView.findViewById(R.id.date_textView);
        }

        /**
         * Indexes with position - 1 because position 0 is the header; the user type, time and
         * image lists must be as long as the comments list.
         */
        void bind(int position) {

            try {

                // Fresh params on each bind, so margins from a recycled row never carry over.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);

                // Admin comments sit on the left, the others on the right.
                if (post.getCommentUserTypes().get(position - 1).equals("admin")) {

                    ((ViewGroup.MarginLayoutParams) params).setMargins(
                            (int) context.getResources().getDimension(R.dimen._10sdp),
                            (int) context.getResources().getDimension(R.dimen._10sdp),
                            (int) context.getResources().getDimension(R.dimen._80sdp),
                            (int) context.getResources().getDimension(R.dimen._10sdp));
                } else {

                    ((ViewGroup.MarginLayoutParams) params).setMargins((int) context.getResources().getDimension(R.dimen._80sdp),
                            (int) context.getResources().getDimension(R.dimen._10sdp),
                            (int) context.getResources().getDimension(R.dimen._10sdp),
                            (int) context.getResources().getDimension(R.dimen._10sdp));
                }

                layout.setLayoutParams(params);

                commentView.setText(post.getComments().get(position - 1));

                dateView.setText(post.getCommentsTime().get(position - 1));

                // A null image entry hides the image view, which a recycled row may have left
                // visible.
                if (post.getCommentsImagesItemDto().get(position - 1) != null) {
                    String image = post.getCommentsImagesItemDto().get(position - 1).getResizedPostImage();

                    imageView.setVisibility(View.VISIBLE);
                    PostHelper.loadImage(itemView.getContext(), imageView, image);
                } else {
                    imageView.setVisibility(View.GONE);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    public class RequestHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView appointmentView;
        TextView unitView;
        Button cancelButton;

        public RequestHeaderViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.requestTitle);
            appointmentView = itemView.findViewById(R.id.appointment_textView);
            unitView = itemView.findViewById(R.id.unit_textView);
            cancelButton = itemView.findViewById(R.id.cancel_button);
        }

        /**
         * A null requestType hides the date line. "request" shows the request date when present,
         * "schedule" shows a label followed by the date or an in-progress text in orange, and
         * "security" shows a from-to range. Any other type throws IllegalStateException;
         * onBindViewHolder catches it, so the unit text and cancel button below are not set for
         * that bind.
         */
        public void bind() {

            titleView.setText(title);

            if (requestType != null) {

                switch (requestType) {

                    case "request": {

                        if (requestDate != null) {
                            appointmentView.setText(context.getString(R.string.request_date, DateHelper.formatDisplayDate(requestDate)));
                        }
                        break;
                    }

                    case "schedule": {

                        SpannableStringBuilder builder = new SpannableStringBuilder();

                        SpannableString dateString;

                        if (appointmentTime != null) {
                            dateString = new SpannableString(DateHelper.formatDisplayDate(appointmentTime));
                        } else {
                            dateString = new SpannableString(context.getString(R.string.services_open_appointment_inProgress));
                        }

                        // The colour span covers the whole date string.
                        dateString.setSpan(
                                new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.lyve_orange_dark)),
                                0,
                                dateString.length(),
                                0);

                        // The label string is formatted with an empty argument and the coloured
                        // date is appended after it.
                        builder.append(context.getString(R.string.services_requestTime, "")).append(dateString);

                        appointmentView.setText(builder, TextView.BufferType.SPANNABLE);

                        break;
                    }

                    case "security": {

                        // The fallback dates are used when the main dates are missing or empty.
                        if (startDate != null && endDate != null) {

                            // With startDate "" and endDate set, the fallback pair is used if both
                            // of its values are non-empty; when no pair is usable the date text is
                            // left as it was.
                            if (!startDate.isEmpty() && !endDate.isEmpty()) {
                                appointmentView.setText(
                                        context.getString(R.string.request_date_from_to,
                                                DateHelper.formatDisplayDate(startDate),
                                                DateHelper.formatDisplayDate(endDate)));

                            } else if (fallbackStartDate != null && fallbackEndDate != null) {

                                if (!fallbackStartDate.isEmpty() && !fallbackEndDate.isEmpty()) {
                                    appointmentView.setText(context.getString(R.string.request_date_from_to,
                                            DateHelper.formatDisplayDate(fallbackStartDate),
                                            DateHelper.formatDisplayDate(fallbackEndDate)));
                                }
                            }
                        } else if (fallbackStartDate != null && fallbackEndDate != null) {

                            if (!fallbackStartDate.isEmpty() && !fallbackEndDate.isEmpty()) {
                                appointmentView.setText(context.getString(R.string.request_date_from_to,
                                        DateHelper.formatDisplayDate(fallbackStartDate),
                                        DateHelper.formatDisplayDate(fallbackEndDate)));
                            }
                        }

                        break;
                    }

                    default:

                        throw new IllegalStateException("Unexpected value: " + requestType);
                }

            } else {
                appointmentView.setVisibility(View.GONE);
            }

            // String.format writes "null" for a null unit number.
            unitView.setText(String.format("%s %s", context.getString(R.string.unit), unitNumber));

            // Cancel is offered only for "request_permission" posts whose status is "open" or "in
            // progress" in any letter case. Those posts also show the date line, even when a null
            // requestType hid it above.
            if (post.getPostType().equals("request_permission")) {

                if (post.getPostStatus().toLowerCase().equals("open") || post.getPostStatus().toLowerCase().equals("in progress")) {

                    cancelButton.setVisibility(View.VISIBLE);
                    appointmentView.setVisibility(View.VISIBLE);
                } else {

                    cancelButton.setVisibility(View.GONE);
                }
            } else {

                cancelButton.setVisibility(View.GONE);
            }

            // The analytics events fire on the tap, before the dialog, so they are recorded even
            // when the user then picks No.
            cancelButton.setOnClickListener(v -> {

                Analytics.trackCategoryEvent("PERMISSION", "View All Attachments Screen");
                Analytics.trackPlaceholder("PERMISSION", "View All Attachments Screen");
                Analytics.logFirebaseEvent(context,"PERMISSION", "View All Attachments Screen");

                analyticsProps.clear();
                analyticsProps.put("Permission Category Name", post.getTitle());
                analyticsProps.put("Permission Sub-category Name", post.getRequestCategory());
                analyticsProps.put("Unit Number", post.getUnitName());
                analyticsProps.put("Preferred Delivery Date", post.getRequestTime());
                analyticsProps.put("Preferred Delivery Time", post.getTimeRange());
                analyticsProps.put("Notes written for permission request", post.getDescription());
                Analytics.trackEventWithProperties("PERMISSION", "Cancel A Permission", analyticsProps, null, null, null);
                Analytics.trackPlaceholder("PERMISSION", "Cancel A Permission");
                Analytics.logFirebaseEvent(context,"PERMISSION", "Cancel A Permission");

                showCancelConfirmation(post.getId());
            });
        }
    }
}
