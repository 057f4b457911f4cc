/*
 * Lists Post3 requests, showing each title, unit and, for open requests, a time line whose wording
 * depends on the request type. A tap on a row hands its item to the ValueListener.
 * setItemArrayList replaces the list and triggers a full redraw.
 */
package com.garnolio.main.adapters;

import android.content.Context;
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
import com.garnolio.main.adapters.holders.ValueListener;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.model.Post3;

import java.util.ArrayList;

public class RequestAdapter   extends RecyclerView.Adapter<RequestAdapter.RequestViewHolder> {
    /**
     * Starts empty so the list shows no rows until setItemArrayList is called.
     */
    private ArrayList<Post3> items = new ArrayList();

    private final ValueListener<Post3> clickListener;
    private final Context context;

    public RequestAdapter(Context context,  ValueListener<Post3> clickListener){
        this.context = context;
        this.clickListener = clickListener;
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView requestTimeView;
        TextView unitView;

        public RequestViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.title) ;
            requestTimeView = v.findViewById(R.id.requestTime) ;
            unitView = v.findViewById(R.id.unitTextView);
        }
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RequestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_requests, parent, false));
    }

    @Override
    public void onBindViewHolder(RequestViewHolder holder, int position) {

        // A null entry returns early, so a recycled holder keeps its previous text and click
        // listener.
        Post3 item = items.get(position);
        if (item == null)
            return;

        // Title and unit are set only when present, so a recycled row can keep an older item's
        // text when they are missing.
        if (item.title != null){
            holder.titleView.setText(item.title);
        }

        if ((item.unit != null) && (item.unit.unit_name != null)){
            holder.unitView.setText(context.getResources().getString(R.string.request_unit, item.unit.unit_name));
        }


        // Status is compared case-insensitively with "open". A null status leaves the time line's
        // visibility and text as they were.
        if (item.status != null){
            if (item.status.toLowerCase().equals("open".toLowerCase())) {
               holder.requestTimeView.setVisibility(View.VISIBLE);
                // Guarded because a switch on a null String throws NullPointerException.
                if (item.type != null) {
                    switch (item.type) {
                        case "request": {
                            if (item._ts != null) {
                                holder.requestTimeView.setText(context.getString(R.string.request_date, DateHelper.formatDisplayDate(item._ts)));
                            }
                            break;
                        }
                        case "schedule": {
                            // The text is the services_requestTime prefix (formatted with an empty
                            // argument) followed by the planned date. If there is no planned date,
                            // the in-progress text is used instead.
                            SpannableString spannablePlannedDate = null;
                            SpannableStringBuilder requestTime = new SpannableStringBuilder();
                            if (item.plannedDate != null)
                                spannablePlannedDate = new SpannableString(DateHelper.formatDisplayDate(item.plannedDate));
                            else
                                spannablePlannedDate = new SpannableString(context.getString(R.string.services_open_appointment_inProgress));

                            // The colour span covers the whole text chosen above.
                            spannablePlannedDate.setSpan( new ForegroundColorSpan(ContextCompat.getColor(context, R.color.lyve_orange_dark)), 0,  spannablePlannedDate.length(), 0);
                            requestTime.append(context.getString(R.string.services_requestTime,""));
                            requestTime.append(spannablePlannedDate);
                            holder.requestTimeView.setText(requestTime, TextView.BufferType.SPANNABLE);
                            break;
                        }
                        case "security": {
                            // Approved dates take priority. The requested start and end are the
                            // fallback, and each pair is used only when both ends are non-null and
                            // non-empty; otherwise the text is left unchanged.
                            if ((item.approved_start_date != null) && (item.approved_end_date != null) && !item.approved_start_date.isEmpty() && !item.approved_end_date.isEmpty()) {
                                holder.requestTimeView.setText(context.getString(R.string.request_date_from_to, DateHelper.formatDisplayDate(item.approved_start_date), DateHelper.formatDisplayDate(item.approved_end_date)));
                            } else {
                                if ((item.start_date != null) && (item.end_date != null) && !item.start_date.isEmpty() && !item.end_date.isEmpty()) {
                                    holder.requestTimeView.setText(context.getString(R.string.request_date_from_to, DateHelper.formatDisplayDate(item.start_date), DateHelper.formatDisplayDate(item.end_date)));
                                }
                            }
                            break;
                        }
                        default:
                            // Any type other than request, schedule or security throws out of
                            // onBindViewHolder while the row is being bound.
                            throw new IllegalStateException("Unexpected value: " + item.type);
                    }
                }
            }else {
                holder.requestTimeView.setVisibility(View.GONE);
            }
        }

        // The lambda captures the item bound here, so the listener receives that Post3.
        holder.itemView.setOnClickListener(v-> clickListener.onValue(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Stores the caller's list itself, not a copy, so later edits by the caller appear at the next
     * bind even without a notify.
     */
    public void setItemArrayList(ArrayList<Post3> postList) {
        items = postList;
        notifyDataSetChanged();
    }
}
