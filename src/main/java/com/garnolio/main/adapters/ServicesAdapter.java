/*
 * Shows service requests (Post3 items) in a RecyclerView, with a status string fixed at
 * construction setting the row style. "open" rows show the appointment time, and any other status
 * shows either the stored rating or a prompt to rate. The adapter passes itself to RatingManager
 * as the listener, so a chosen rating comes back to onRated, which writes it into the item and
 * redraws. Tapping a card opens the details screen, with the item's fields sent as intent extras.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.ServicesDetailsScreen;
import com.garnolio.main.adapters.holders.RequestViewHolder;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.identity.ServiceRatingDialog;
import com.garnolio.main.model.Post3;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.rating.RatingManager;

import java.util.ArrayList;

public class ServicesAdapter extends RecyclerView.Adapter<RequestViewHolder> implements
    ServiceRatingDialog.OnServiceRatedListener {

  /**
   * The caller's list is used directly, and onRated changes its elements.
   */
  private final ArrayList<Post3> items;
  private final ServiceRatingDialog.OnServiceRatedListener listener;

  private final String status;
  Context context;

  public ServicesAdapter(Context context, String status, ArrayList<Post3> items) {
    this.context = context;
    this.status = status;
    this.items = items;
    // Passed to RatingManager on each rating tap so ratings return to onRated.
    listener = this;
  }

  @Override
  public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.service_item, parent, false);
    return new RequestViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final RequestViewHolder holder, final int position) {
    try {
      final Post3 post = items.get(position);

      // Calling equals on the literal tolerates a null status, which takes the non-open branch.
      if ("open".equals(status)) {
        holder.avatar.setVisibility(View.VISIBLE);
        holder.requestTime.setVisibility(View.VISIBLE);
        holder.ratingLayout.setVisibility(View.GONE);
        holder.ratingDetailsLayout.setVisibility(View.GONE);
      } else {
        holder.avatar.setVisibility(View.VISIBLE);
        holder.requestTime.setVisibility(View.GONE);
        // A null or zero rate counts as unrated and shows the prompt. Any other value shows
        // read-only stars at that value.
        if (post.rate != null && post.rate != 0) {
          holder.ratingLayout.setVisibility(View.GONE);
          holder.ratingDetailsLayout.setVisibility(View.VISIBLE);
          holder.ratingBar.setIsIndicator(true);
          holder.ratingBar.setRating(post.rate);
        } else {
          holder.ratingLayout.setVisibility(View.VISIBLE);
          holder.ratingDetailsLayout.setVisibility(View.GONE);
        }
      }

      // The placeholder is set first so a recycled holder does not keep another vendor's image.
      // Only a non-null vendorImage.original replaces it.
      holder.avatar.setImageDrawable(context.getDrawable(R.drawable.service_placeholder));

      if (post.vendorImage != null) {
        if (post.vendorImage.original != null) {
          PostHelper.loadImage(context, holder.avatar, post.vendorImage.original);
        } else {
          holder.avatar.setImageResource(R.drawable.service_placeholder);
        }
      }

      holder.title.setText(post.category_name);

      // The in-progress label is colored over its full length, from 0 to its length.
      SpannableStringBuilder builder = new SpannableStringBuilder();
      SpannableString spannableString = new SpannableString(
          context.getString(R.string.services_open_appointment_inProgress));

      int dataLength = context.getString(R.string.services_open_appointment_inProgress).length();
      spannableString.setSpan(new ForegroundColorSpan(
              ContextCompat.getColor(context, R.color.lyve_orange_dark)),
          0, dataLength, 0);

      // With a planned date, the time line shows the formatted date. Without one, it shows the
      // status text with an empty argument, followed by the colored in-progress label. The line is
      // visible only on open rows.
      if (post.plannedDate != null) {
        holder.requestTime.setText(context.getString(R.string.services_status,
            DateHelper.formatDayMonthTimeLong(post.plannedDate)));
      } else {
        builder.append(context.getString(R.string.services_status, ""));
        builder.append(spannableString);
        holder.requestTime.setText(builder, TextView.BufferType.SPANNABLE);
      }

      // The position is read at click time rather than at bind, so it follows items that have
      // moved.
      holder.contentCard.setOnClickListener(v -> openServiceDetails(holder.getAdapterPosition()));
      holder.ratingLayout.setOnClickListener(
          v -> RatingManager.getInstance().showRating(post.category_name, post.id, v, listener,
              holder.getAdapterPosition()));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs only when PostHelper accepts "request". An exception while building the extras, for
   * example from an item without a unit, is printed and no screen starts. "flag" is sent as the
   * string "false", while "key" is the boolean false.
   */
  private void openServiceDetails(int position) {
    if (PostHelper.isValidPostType("request")) {
      try {
        Intent intent = new Intent(context, ServicesDetailsScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("post_id", items.get(position).id);
        intent.putExtra("type", "request");
        intent.putExtra("flag", "false");
        intent.putExtra("index", "");
        intent.putExtra("key", false);
        intent.putExtra("communityId", UserPrefs.getCommunityId());
        intent.putExtra("vendor", items.get(position).vendorName);
        intent.putExtra("category", items.get(position).category_name);
        intent.putExtra("rate", items.get(position).rate);
        intent.putExtra("unit_name", items.get(position).unit.unit_name);
        intent.putExtra("appointment", items.get(position).plannedDate);
        context.startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onRated(int position, int rating) {
    Post3 post = items.get(position);
    post.rate = rating;
    items.set(position, post);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
