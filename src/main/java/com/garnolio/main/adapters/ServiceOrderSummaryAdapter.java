/*
 * Lists the items of a service order, one row per item with its name, quantity and price. The list
 * passed to the constructor is held by reference, so later changes the caller makes to it show up
 * once the adapter is refreshed.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.model2.ServiceOrderItem;

import java.util.ArrayList;

public class ServiceOrderSummaryAdapter extends RecyclerView.Adapter<ServiceOrderSummaryAdapter.ServiceItemViewHolder> {

    ArrayList<ServiceOrderItem> items = new ArrayList<>();
    Context context;


    public ServiceOrderSummaryAdapter(Context context, ArrayList<ServiceOrderItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Returns null for a null list or a negative position; positions past the end still reach
     * ArrayList.get and throw.
     */
    public ServiceOrderItem getItem(int position) {
        if (items == null)
            return null;

        if (position >= 0)
            return items.get(position);
        else
            return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceItemViewHolder viewHolder, final int position) {

        // Binding errors are printed rather than thrown.
        try {
            ServiceOrderItem item = getItem(position);
            if (item != null) {
                viewHolder.nameText.setText(item.getName());
                viewHolder.quantityText.setText(item.getQuantity());
                // A price written exactly as "0.00" leaves the price blank; any other string, for
                // example "12.50", is formatted through the price resource.
                if (!item.getPrice().equals("0.00")) {

                    viewHolder.priceText.setText(context.getString(R.string.merchant_order_price, item.getPrice()));
                } else {
                    viewHolder.priceText.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public ServiceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same summary row layout.
        return new ServiceItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.service_order_summary_item, parent, false));
    }

    @Override
    public int getItemCount() {

        return this.items.size();
    }

    /**
     * Holds the three text views, looked up once per row view.
     */
    class ServiceItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView quantityText;
        private TextView priceText;

        private ServiceItemViewHolder(final View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.name);
            quantityText = itemView.findViewById(R.id.quantity);
            priceText = itemView.findViewById(R.id.price);
        }
    }
}
