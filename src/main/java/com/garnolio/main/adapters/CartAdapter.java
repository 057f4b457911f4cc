/*
 * Shows the shared pending-service list from AppState as cart rows, and lets the user change each
 * item's quantity or remove it. The adapter keeps no list of its own: getItemCount,
 * onBindViewHolder, getItems and describeItems all read AppState.pendingItems directly. Any other
 * code that changes that list must notify this adapter, or the rows fall out of step with it.
 * Quantity edits made in a row are written back into the shared Service objects, so later calls to
 * getItems or describeItems see the new values.
 */
package com.garnolio.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.garnolio.main.R;
import com.garnolio.main.model.Service;
import com.garnolio.main.state.AppState;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ServiceCartViewHolder> {
    /**
     * When true, items flagged as under warranty show the under-warranty text and action colour in
     * place of their cost.
     */
    private final boolean warrantyDiscount;


    public CartAdapter(boolean warrantyDiscount) {
        this.warrantyDiscount = warrantyDiscount;
    }



    /**
     * The item is taken out of the shared list before the notifications, so that the rebinds
     * triggered by the range notice read the shortened list and set delete listeners with the
     * rows' new positions.
     */
    private void removeItem(int position) {
        AppState.pendingItems.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, AppState.pendingItems.size());
    }


    /**
     * Builds one line per pending item as id::title QTY: qty. For example, id 7, title Oil change
     * and qty 2 give "7::Oil change QTY: 2". A null field appears as the text null, and an empty
     * cart gives an empty list.
     */
    public ArrayList<String> describeItems() {
        ArrayList<String> descs = new ArrayList<>();

        for (Service service : AppState.pendingItems) {
            descs.add(service.id + "::" + service.title + " QTY: " + service.qty);
        }

        return descs;
    }

    /**
     * Returns the shared list itself, so changes made through it change what this adapter shows.
     */
    public ArrayList<Service> getItems() {
        return AppState.pendingItems;
    }

    @Override
    public void onBindViewHolder(ServiceCartViewHolder holder, final int position) {
        final Service item = AppState.pendingItems.get(position);


        if (item != null) {

            // A null title, cost or qty leaves whatever text the reused row already holds in that
            // view.
            if (item.title != null)
                holder.nameText.setText(item.title);

            if (item.cost != null) {
                holder.priceText.setText(item.cost);
            }

            if(item.qty != null) {
                holder.qtyText.setText(String.valueOf(item.qty));
                holder.quantityButton.setNumber(String.valueOf(item.qty));
            }

            // The warranty branch overrides the cost text set above. The else branch rewrites the
            // cost with the normal colour, which also clears the action colour that a warranty
            // item left on a reused holder.
            if (item.warranty && warrantyDiscount) {
                holder.priceText.setText(holder.itemView.getContext().getString(R.string.add_service_under_warranty));
                holder.priceText.setTextColor(holder.itemView.getContext().getColor(R.color.action_button_bg));
            } else if (item.cost != null) {
                holder.priceText.setText(item.cost);
                holder.priceText.setTextColor(holder.itemView.getContext().getColor(R.color.lyve_gray_darkest));
            }

            // Each bind replaces this holder's earlier listener, so edits always go to the item
            // bound most recently. A new value of 0 is ignored, which keeps qty from becoming
            // zero; the holder already limits the picker to 1 through 30.
            holder.quantityButton.setOnValueChangeListener((view, oldValue, newValue) -> {
                if (newValue != 0) {
                    // Input is valid.
                    item.qty = newValue;
                    holder.qtyText.setText(String.valueOf(item.qty));
                }
            });

            // Removes the item at the position this row was last bound with.
            holder.deleteIcon.setOnClickListener(view -> {
                removeItem(position);
            });


        }
    }

    @Override
    public int getItemCount() {
        return AppState.pendingItems.size();
    }


    @Override
    public ServiceCartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent, because RecyclerView adds the
        // row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_service_cart, parent, false);
        return new ServiceCartViewHolder(view);
    }

    public static class ServiceCartViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView qtyText;
        TextView priceText;
        ElegantNumberButton quantityButton;
        ImageView deleteIcon;

        public ServiceCartViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.name_textView);
            qtyText = view.findViewById(R.id.qty_textView);
            priceText = view.findViewById(R.id.price_textView);
            quantityButton = view.findViewById(R.id.quantityView);
            deleteIcon = view.findViewById(R.id.delete_imageView);
            // The range is set once per holder at creation, and it carries over to every item the
            // holder is later bound to.
            quantityButton.setRange(1, 30);
        }
    }
}
