/*
 * RecyclerView adapter that shows ServiceItem entries one title per row and passes a tapped row's
 * item to a ValueListener. The list starts empty and is replaced as a whole by setItemArrayList,
 * which redraws every row. getItemCount and onBindViewHolder always read whichever list was set
 * last.
 */
package com.garnolio.main.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.holders.ValueListener;

import java.util.ArrayList;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before any data arrives.
     */
    private ArrayList<ServiceItem> itemArrayList = new ArrayList<>();
    private final Context context;
    private final ValueListener<ServiceItem> listener;

    public PermissionAdapter(Context context, ValueListener<ServiceItem> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return itemArrayList.size();
    }

    @Override
    public void onBindViewHolder(PermissionViewHolder permissionViewHolder, int i) {

        ServiceItem item = itemArrayList.get(i);

        // A null entry is skipped, so a recycled row keeps the text and click handler from its
        // previous item.
        if (item != null) {

            // A null title likewise leaves the earlier text in place, since setText is not called.
            if(item.title != null){
                permissionViewHolder.title.setText(item.title);
            }
            // The lambda captures this row's item, so every rebind swaps in a handler for the item
            // now shown.
            permissionViewHolder.itemView.setOnClickListener(v -> listener.onValue(item));
        }
    }

    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PermissionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission, parent, false));
    }

    /**
     * Keeps the caller's list by reference; later edits to it show only after another notify call,
     * and passing null makes getItemCount throw.
     */
    public void setItemArrayList(ArrayList<ServiceItem> itemArrayList) {
        this.itemArrayList = itemArrayList;
        notifyDataSetChanged();
    }

    public class PermissionViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            // The item_permission layout needs a TextView with id title; otherwise title stays
            // null and binding a titled item throws.
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
