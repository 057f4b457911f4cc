/*
 * Shows the lines of an order summary, one CartItem per row, with name, quantity, unit price and
 * line total. Both prices are stored as strings, parsed to double and passed through
 * PriceFormatter into the merchant_order_price format string. The divider under the final row is
 * hidden so the list does not end in a separator line.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.helpers.PriceFormatter;
import com.garnolio.main.model.CartItem;

import java.util.ArrayList;

public class OrderSummaryAdapter2 extends RecyclerView.Adapter<OrderSummaryAdapter2.SummaryViewHolder> {

ArrayList<CartItem> items = new ArrayList<>();
Context context;

    public OrderSummaryAdapter2(Context context, ArrayList<CartItem> items) {
    this.items = items;
    this.context = context;
    }

    /**
     * Returns null when the list is null or the position is negative; a position past the end
     * still throws from items.get.
     */
    public CartItem getItem(int position) {
    CartItem item = null;
    if (items == null) {
    return item;
    }
    if (position >= 0) {
    item = items.get(position);
    }
    return item;
    }

@Override
public void onBindViewHolder(SummaryViewHolder holder, int position) {
        try {
        final CartItem item = getItem(position);
        // Only the last index hides the divider; for 4 items that is position 3.
        if (position == items.size() - 1) {
        holder.lineDivider.setVisibility(View.GONE);
        }
        // A null item leaves the recycled row's old text in place.
        if (item != null) {
        holder.nameView.setText(item.name);
        holder.quantityView.setText(item.quantity);
        holder.totalPriceView.setText("");
        holder.priceView.setText("");
        // Prices are stored as strings. A value that does not parse throws, leaving the price
        // fields blank, and the error is printed.
        holder.totalPriceView.setText(context.getString(R.string.merchant_order_price,PriceFormatter.formatPrice(Double.parseDouble(item.totalPrice))));
        // For example a price of "2.5" parses to 2.5 before PriceFormatter formats it for the
        // string resource.
        holder.priceView.setText(context.getString(R.string.merchant_order_price,PriceFormatter.formatPrice(Double.parseDouble(item.price))));
        }
        }catch(Exception e){
        e.printStackTrace();
        }
        }

@Override
public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SummaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.merchant_order_summary_item, parent, false));
        }

@Override
public int getItemCount() {
    return items.size();
}

/**
 * An inner class, so each holder keeps a reference to its adapter.
 */
class SummaryViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private TextView totalPriceView;
    private TextView quantityView;
    private View lineDivider;
    private TextView priceView;

    private SummaryViewHolder(View view) {
        super(view);
        nameView = view.findViewById(R.id.name);
        totalPriceView = view.findViewById(R.id.totalPrice);
        quantityView = view.findViewById(R.id.quantity);
        lineDivider = view.findViewById(R.id.lineDivider);
        priceView = view.findViewById(R.id.price);
    }
}
}
