/*
 * Shows a service request's detail screen as a RecyclerView: position 0 is a header with the
 * vendor, appointment, unit and action buttons, and each later position is one comment taken from
 * parallel lists on the Post2. The header's buttons open the order details screen, cancel the
 * request through a confirmation dialog and deletePost2, start a rating whose result comes back to
 * onRated, or reopen the request through the API and reload the post. deletePost2 hands its result
 * to DeletePostCallback, which can call deletePost2 again after a token refresh. The cancel click
 * and onRated share the analyticsParams map, each clearing it before filling it.
 */
package com.garnolio.main.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garnolio.main.R;
import com.garnolio.main.activities.ServiceOrderDetailsScreen;
import com.garnolio.main.activities.ServicesDetailsScreen;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.identity.ServiceRatingDialog;
import com.garnolio.main.model2.ImageItem;
import com.garnolio.main.model2.PostInteraction;
import com.garnolio.main.model2.PostRequest;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.model2.ServiceOrderItem;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.rating.RatingManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ServiceDetailsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ServiceRatingDialog.OnServiceRatedListener {

    /**
     * When not null, an appointment time formatted by DateHelper for the header; null shows the
     * in-progress text instead.
     */
    private final String status;
    /**
     * Vendor image address; null shows the placeholder drawable.
     */
    private final String imageUrl;
    /**
     * Package-visible so DeletePostCallback can leave the screen through it; the reopen flow casts
     * it to ServicesDetailsScreen, so it must be that screen when reopen is used.
     */
    final Activity activity;
    final Context context;
    private final Post2 service;
    /**
     * Always this adapter, so ratings started from the header report back to onRated.
     */
    private final ServiceRatingDialog.OnServiceRatedListener rateListener;
    private final Integer rating;
    private final String categoryName;
    /**
     * Compared with "request" when choosing the header buttons; the cancel click checks the
     * Post2's own post type instead.
     */
    private final String postType;
    private final String unitNumber;
    /**
     * Reused by the cancel and rating events and cleared before each use; the order details and
     * reopen flows build their own maps.
     */
    HashMap<String, Object> analyticsParams = new HashMap<>();

    public ServiceDetailsAdapter2(Context context, Activity activity, List<Boolean> servicesStatus, Post2 service, boolean isLinked,
                                  final FrameLayout serviceCommentHeader, final ViewPager emptyView, final LinearLayout services,
                                  String postType, boolean isOpen, String unitNumber, Integer rating, String categoryName,
                                  String status, String imageUrl) {

        this.context = context;
        this.activity = activity;
        this.service = service;
        PostInteraction postInteraction = new PostInteraction();
        this.rateListener = this;
        this.postType = postType;
        this.unitNumber = unitNumber;
        this.rating = rating;
        this.categoryName = categoryName;
        this.status = status;
        this.imageUrl = imageUrl;
    }

    @Override
    public int getItemCount() {
        // A null comment list hides everything, header included, while an empty list still shows
        // the header. For example, 3 comments give 4 rows, none gives 1, and null gives 0.
        ArrayList<String> comments = service.getComments();

        if (comments == null)
            return 0;
        else if (comments.size() == 0)
            return 1;
        else
            return comments.size() + 1;//add 1 for the header

    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return 2;
        }
        // Every other position gets the RecyclerView default type, which onCreateViewHolder treats
        // as a comment.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed rather than thrown.
        try {
            if (holder instanceof CommentViewHolder) {
                ((CommentViewHolder) holder).bind(position);
            } else if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).bind();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 2) {
            View v = LayoutInflater.from(context).inflate(R.layout.service_header_view, parent, false);
            return new HeaderViewHolder(v);

        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
            return new CommentViewHolder(v);
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView commentText;
        TextView dateText;
        View layout;
        ImageView imageView;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            imageView = itemView.findViewById(R.id.imageView);
            commentText = itemView.findViewById(R.id.comment_textView);
            dateText = itemView.findViewById(R.id.date_textView);
        }

        /**
         * Position p shows entry p - 1 of each parallel comment list (user types, texts, times and
         * images), so those lists must be index-aligned with getComments. Comments from "admin"
         * get the wide margin on the right and all others get it on the left, which sets the two
         * sides of the conversation apart.
         */
        void bind(int position) {
            try {

                int margin10 = (int) context.getResources().getDimension(R.dimen._10sdp);
                int margin80 = (int) context.getResources().getDimension(R.dimen._80sdp);
                // New layout params are built on each bind, so a recycled row's margins from an
                // earlier comment are replaced.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                if (service.getCommentUserTypes().get(position - 1).equals("admin")) {
                    params.setMargins(margin10, margin10, margin80, margin10);
                } else {
                    params.setMargins(margin80, margin10, margin10, margin10);
                }

                layout.setLayoutParams(params);
                commentText.setText(service.getComments().get(position - 1));
                dateText.setText(service.getCommentsTime().get(position - 1));

                // A comment without an image hides the image view, which matters because rows are
                // recycled.
                if (service.getCommentsImagesItemDto().get(position - 1) != null) {
                    ImageItem imageItem = service.getCommentsImagesItemDto().get(position - 1);
                    String resizedImage = imageItem.getResizedPostImage();
                    imageView.setVisibility(View.VISIBLE);

                    PostHelper.loadImage(itemView.getContext(), imageView, resizedImage);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        CircleImageView vendorImage;
        TextView vendorTitle;
        TextView appointmentText;
        TextView unitText;
        Button orderDetailsButton;
        Button cancelButton;
        Button rateButton;
        RatingBar ratingBar;
        Button reopenButton;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            vendorImage = itemView.findViewById(R.id.vendor_imageView);
            vendorTitle = itemView.findViewById(R.id.vendorTitle_textView);
            appointmentText = itemView.findViewById(R.id.appointment_textView);
            unitText = itemView.findViewById(R.id.unit_textView);
            orderDetailsButton = itemView.findViewById(R.id.orderDetails_button);
            cancelButton = itemView.findViewById(R.id.cancel_button);
            rateButton = itemView.findViewById(R.id.rate_button);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            reopenButton = itemView.findViewById(R.id.reopen_button);
        }

        public void bind() {

            vendorTitle.setText(categoryName);
            if (imageUrl != null) {
                PostHelper.loadImage(context, vendorImage, imageUrl);
            } else {
                vendorImage.setImageResource(R.drawable.service_placeholder);
            }

            // The in-progress label is colored across its full length and is only used when status
            // is null.
            SpannableStringBuilder inProgress = new SpannableStringBuilder();

            SpannableString spannable = new SpannableString(context.getString(R.string.services_open_appointment_inProgress));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    ContextCompat.getColor(context, R.color.lyve_orange_dark));
            spannable.setSpan(colorSpan, 0, context.getString(R.string.services_open_appointment_inProgress).length(), 0);
            // A non-null status is shown as a formatted day, month and time. A null status fills
            // the status string with an empty value and appends the colored in-progress label.
            if (status != null) {
                appointmentText.setText(context.getString(R.string.services_status,
                        DateHelper.formatDayMonthTimeLong(status)));
            } else {
                inProgress.append(context.getString(R.string.services_status, "")).append(spannable);
                appointmentText.setText(inProgress, TextView.BufferType.SPANNABLE);
            }

            // The unit text is the unit resource string, a space, then unitNumber.
            unitText.setText(String.format("%s %s", context.getString(R.string.unit), unitNumber));

            // When postType is "request" and the status is open or in progress (matched
            // case-insensitively), the header offers order details and cancel with the appointment
            // shown. Every other case hides cancel and the appointment and offers reopen and
            // rating instead.
            if (postType.equals("request") && (service.getPostStatus().toLowerCase().equals("open")
                    || service.getPostStatus().toLowerCase().equals("in progress"))) {
                orderDetailsButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                rateButton.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                reopenButton.setVisibility(View.GONE);
                appointmentText.setVisibility(View.VISIBLE);

            } else {
                orderDetailsButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                appointmentText.setVisibility(View.GONE);

                if (service.enableReopen()) {
                    reopenButton.setVisibility(View.VISIBLE);
                } else {
                    reopenButton.setVisibility(View.GONE);
                }

                // A service rate of 0 means not rated yet. Once rated, the bar shows
                // getServiceRate().
                if (service.getServiceRate() == 0) {
                    rateButton.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.GONE);
                } else {

                    // The bar only displays the saved rate; the user cannot change it here.
                    ratingBar.setIsIndicator(true);
                    rateButton.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(service.getServiceRate());
                }
            }

            orderDetailsButton.setOnClickListener(view -> {
                //open order details
                ArrayList<String> cartListAnalytics = new ArrayList<>();


                // Each cart entry is logged as "id::name QTY: quantity", for example "12::Cleaning
                // QTY: 2".
                for (ServiceOrderItem item : service.getServiceOrderItems()) {
                    cartListAnalytics.add(item.getId() + "::" + item.getName() + " QTY: " + item.getQuantity());
                }

                HashMap<String, Object> analyticsParams = new HashMap<>();
                analyticsParams.put("Preferred Delivery Date", service.getRequestTime());
                analyticsParams.put("Preferred Delivery Time", service.getTimeRange());
                analyticsParams.put("Unit Number", service.getUnitName());
                analyticsParams.put("Service Category Name", categoryName);
                analyticsParams.put("Cart List", cartListAnalytics);

                Analytics.trackEventWithProperties("SEAMLESS", "Open A Service Details Inprogress", analyticsParams, null, null, null);

                // The details screen receives the post's fields as separate extras and the order
                // items as a parcelable list.
                Intent intent = new Intent(context, ServiceOrderDetailsScreen.class);
                intent.putExtra("service_date", service.getRequestTime());
                intent.putExtra("service_planned_date", service.getPlannedDate());
                intent.putExtra("service_phone", service.getMobile());
                intent.putExtra("time_range", service.getTimeRange());
                intent.putExtra("service_notes", service.getDescription());
                intent.putExtra("service_type", service.getPostStatus());
                intent.putExtra("total_price", service.getRequestTotalPrice());
                intent.putExtra("service_unit", service.getUnitName());
                intent.putParcelableArrayListExtra("service_items", service.getServiceOrderItems());
                context.startActivity(intent);
            });

            cancelButton.setOnClickListener(view -> {
                // Only posts whose own type is "request" are logged and offered for cancellation;
                // other clicks do nothing.
                if (service.getPostType().equals("request")) {

                    analyticsParams.clear();
                    analyticsParams.put("Service Category Name", service.getTitle());
                    analyticsParams.put("Service Sub-category Name", service.getRequestCategory());
                    analyticsParams.put("Unit Number", service.getUnitName());
                    analyticsParams.put("Preferred Delivery Date", service.getRequestTime());
                    analyticsParams.put("Preferred Delivery Time", service.getTimeRange());
                    analyticsParams.put("Notes written for service request", service.getDescription());
                    Analytics.trackEventWithProperties("SEAMLESS", "Cancel A Service", analyticsParams, null, null, null);
                    Analytics.trackPlaceholder("SEAMLESS", "Cancel A Service");
                    Analytics.logFirebaseEvent(context, "SEAMLESS", "Cancel A Service");

                    showCancelDialog(service.getId());
                }
            });

            rateButton.setOnClickListener(view -> {
                // The last argument, 0, is passed as the post position; onRated does not use that
                // position and updates this adapter's single post.
                RatingManager.getInstance().showRating(service.getTitle(), service.getId(), view, rateListener, 0);
            });

            reopenButton.setOnClickListener(v -> {

                // Tapping outside does not dismiss the dialog; Yes sends the status change and No
                // only closes it.
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.reopen_dialog_title))
                        .setMessage(context.getString(R.string.reopen_message, service.getPostType().toLowerCase()))
                        .setPositiveButton("Yes",
                                (dialog, which) -> {
                                    PostRequest request = new PostRequest();
                                    request.setId(service.getId());
                                    // The post's id and type, sent with status "open", form the
                                    // request that asks the server to reopen it.
                                    request.setStatus("open");
                                    request.setType(service.getPostType());
                                    // The request runs on an IO thread and its result is handled
                                    // on the main thread, where the screen reload below takes
                                    // place.
                                    ApiClient.getServices().updateRequestStatus(UserPrefs.getAccessToken(), request)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(response -> {
                                                // On success the event is logged and the screen is
                                                // asked to load the post again.
                                                ArrayList<String> cartListAnalytics2 = new ArrayList<>();


                                                for (ServiceOrderItem item : service.getServiceOrderItems()) {
                                                    cartListAnalytics2.add(item.getId() + "::" + item.getName() + " QTY: " + item.getQuantity());
                                                }

                                                HashMap<String, Object> analyticsParams2 = new HashMap<>();
                                                analyticsParams2.put("Preferred Delivery Date", service.getRequestTime());
                                                analyticsParams2.put("Preferred Delivery Time", service.getTimeRange());
                                                analyticsParams2.put("Unit Number", service.getUnitName());
                                                analyticsParams2.put("Service Category Name", categoryName);
                                                analyticsParams2.put("Cart List", cartListAnalytics2);
                                                Analytics.trackEventWithProperties("SEAMLESS", "Reopen A Service", analyticsParams2, null, null, null);
                                                ((ServicesDetailsScreen) activity).loadPost();
                                            }, error -> {
                                                // A failed reopen only goes to the shared error
                                                // handler, and the post is not reloaded.
                                                ApiErrorHandler.handelErrorCodes(error, context, false, false, false, false);
                                            });
                                })
                        .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                        .setCancelable(false)
                        .show();
            });
        }
    }

    /**
     * Sends a delete for the given post id with type "request". It is package-private so
     * DeletePostCallback and RetryCallback can call it, the latter again after a 401 token
     * refresh.
     */
    final void deletePost2(String postId) {

        PostRequest request = new PostRequest();
        request.setId(postId);
        request.setType("request");
        // Unlike the reopen call, observeOn comes before subscribeOn here; the request still runs
        // on the IO scheduler and the callback still runs on the main thread.
        ApiClient.getServices().deletePost(UserPrefs.getAccessToken(), request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DeletePostCallback(this, postId));
    }

    private void showCancelDialog(String postId) {

        // Yes triggers deletePost2 with the id given here and No cancels the dialog; neither back
        // nor tapping outside closes it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

        alertDialogBuilder.setMessage(context.getString(R.string.services_cancel_alertDialog_message)).setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes),
                        (dialog, id) -> deletePost2(postId))

                .setNegativeButton(context.getString(R.string.no),
                        (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    @Override
    public void onRated(int postPosition, int rate) {
        // Saving the rate on the Post2 and refreshing makes the header show the read-only bar
        // instead of the rate button on its next bind.
        service.setServiceRate(rate);
        notifyDataSetChanged();

        if (analyticsParams != null)
            analyticsParams.clear();


        // Logs the same fields as the cancel event, under the rating event name.
        analyticsParams.put("Service Category Name", service.getTitle());
        analyticsParams.put("Service Sub-category Name", service.getRequestCategory());
        analyticsParams.put("Unit Number", service.getUnitName());
        analyticsParams.put("Preferred Delivery Date", service.getRequestTime());
        analyticsParams.put("Preferred Delivery Time", service.getTimeRange());
        analyticsParams.put("Notes written for service request", service.getDescription());
        Analytics.trackEventWithProperties("SEAMLESS", "Rate A Closed Service", analyticsParams, null, null, null);
        Analytics.trackPlaceholder("SEAMLESS", "Rate A Closed Service");
        Analytics.logFirebaseEvent(context,"SEAMLESS","Rate A Closed Service");
    }
}
