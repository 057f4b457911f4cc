/*
 * Shows financial requests as rows with category, unit name, status text and date, grouping
 * consecutive requests of the same day under one date label. The status string picks the icon
 * drawable, and tapping a row opens FinancialRequestDetails with that request's id and the current
 * community id.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.FinancialRequestDetails;
import com.garnolio.main.model.FinancialRequest;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;

public class FinancialRequestAdapter extends RecyclerView.Adapter<FinancialRequestAdapter.FinancialRequestViewHolder> {

    /**
     * Held by reference and only read here, so the caller must notify the adapter after changing
     * it.
     */
    private ArrayList<FinancialRequest> financialRequests;
    private Context context;

    public FinancialRequestAdapter(ArrayList<FinancialRequest> financialRequests, Context context) {
        this.financialRequests = financialRequests;
        this.context = context;
    }

    @Override
    public FinancialRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.financial_request_item, parent, false);

        return new FinancialRequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FinancialRequestAdapter.FinancialRequestViewHolder holder, int position) {

        holder.categoryText.setText(financialRequests.get(position).categoryName);
        holder.unitNameText.setText(financialRequests.get(position).unit.unitName);
        holder.statusText.setText(financialRequests.get(position).status);
        holder.dateText.setText(financialRequests.get(position).getDate());

        // Only "in progress" and "closed" have their own icons; any other status, including an
        // unknown one, gets the open icon. A null status would throw in this switch.
        switch (financialRequests.get(position).status) {
            case "in progress":
                holder.statusIconView.setBackground(ContextCompat.getDrawable(context, R.drawable.inprogress_status));
                break;
            case "closed":
                holder.statusIconView.setBackground(ContextCompat.getDrawable(context, R.drawable.closed_status));
                break;
            default:
                holder.statusIconView.setBackground(ContextCompat.getDrawable(context, R.drawable.open_status));
                break;
        }

        // Reset to visible first because a recycled holder may have had its date hidden for an
        // earlier row.
        holder.dateText.setVisibility(View.VISIBLE);

        // Shows the date only on the first request of each day
        if (position >= 1) {

            // Example: dates A, A, B show the label on rows 0 and 2 and hide it on row 1. Only
            // adjacent rows are compared, so the list must already be grouped by date.
            String previousDate = financialRequests.get(position - 1).getDate();

            if (financialRequests.get(position).getDate().equals(previousDate)) {
                holder.dateText.setVisibility(View.GONE);
            }
        }

        holder.contentLayout.setOnClickListener(v -> {

            Intent intent = new Intent(context, FinancialRequestDetails.class);
            // The lambda captures the bind-time position, which stays correct only while rows are
            // rebound after list changes.
            intent.putExtra("request_id", financialRequests.get(position).id);
            intent.putExtra("communityId", UserPrefs.getCommunityId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return financialRequests.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row views once; statusIconView is a TextView whose background shows the status
     * icon.
     */
    class FinancialRequestViewHolder extends RecyclerView.ViewHolder {

        TextView categoryText, unitNameText, dateText, statusText, statusIconView;
        LinearLayout contentLayout;


        FinancialRequestViewHolder(View view) {

            super(view);

            contentLayout = view.findViewById(R.id.item_content);
            categoryText = view.findViewById(R.id.requestCategory);
            unitNameText = view.findViewById(R.id.unit_name);
            dateText = view.findViewById(R.id.date);
            statusText = view.findViewById(R.id.request_status);
            statusIconView = view.findViewById(R.id.status_icon);
        }
    }
}
