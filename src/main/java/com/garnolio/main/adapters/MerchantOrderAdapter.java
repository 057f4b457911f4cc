/*
 * Lists the cart lines of a merchant order straight from the static AppState.itemList, which
 * serves as the adapter's only data source: count, lookup and edits all go through it. Each bound
 * row shows the name, the unit price with its quantity and the line total. Each row also wires a
 * quantity stepper and a remove button; both change the cart, call AppState.emitItems and refresh
 * this adapter.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.garnolio.main.R;
import com.garnolio.main.helpers.CartHelper;
import com.garnolio.main.helpers.PriceFormatter;
import com.garnolio.main.model2.MerchantProduct;
import com.garnolio.main.state.AppState;

public class MerchantOrderAdapter extends RecyclerView.Adapter<MerchantOrderAdapter.OrderViewHolder> {

    Context context;

    public MerchantOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null for a negative position, such as NO_POSITION (-1) from a detached holder. A
     * position past the end still throws.
     */
    public MerchantProduct getItem(int position) {
        if (position >= 0) return AppState.itemList.get(position);
        return null;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchant_order_item, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        try {
            MerchantProduct item = getItem(position);

            holder.nameText.setText(item.getName());
            // Prices are stored as strings and parsed to double before formatting. An unparseable
            // price throws into the catch, leaving the row partly bound.
            holder.quantityText.setText(context.getString(R.string.merchant_order_item_quantity,
                    String.valueOf(PriceFormatter.formatPrice(Double.valueOf(item.getPrice()))),
                    String.valueOf(item.getProductQuantity())));
            holder.totalPriceText.setText(context.getString(R.string.merchant_order_price,
                    PriceFormatter.formatPrice(Double.parseDouble(item.getTotalPrice()))));

            holder.quantityButton.setNumber(String.valueOf(item.getProductQuantity()));

            // Copies the quantity from the list entry with the same id. Since item comes from this
            // list, it matches itself, and with duplicate ids the last match wins. This runs after
            // the stepper has already been set.
            for (MerchantProduct itm : AppState.itemList) {
                if (itm.getId().equals(item.getId())) {
                    item.setProductQuantity(itm.getProductQuantity());
                }
            }

            // A stepper change updates the item's quantity through CartHelper, broadcasts the
            // list, then rebinds all rows so the totals redraw.
            holder.quantityButton.setOnValueChangeListener((view, oldValue, newValue) -> {
                CartHelper.updateItemQuantity(item, newValue);
                AppState.emitItems();
                notifyDataSetChanged();
            });

            holder.removeButton.setOnClickListener(view -> {
                // Removes the entry CartHelper finds by id, then refreshes and broadcasts.
                AppState.itemList.remove(CartHelper.findCartItemById(item.getId()));
                notifyDataSetChanged();
                AppState.emitItems();
            });

            holder.divider.setVisibility(View.VISIBLE);

            // Reset to VISIBLE first because holders are recycled. Only the last row hides its
            // divider.
            if (holder.getAdapterPosition() == AppState.itemList.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True exactly when the shared list is non-empty.
     */
    public boolean hasOrders() {
        if (AppState.itemList.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return AppState.itemList.size();
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView totalPriceText;
        private TextView nameText;
        private ElegantNumberButton quantityButton;
        private ImageButton removeButton;
        private View divider;
        private TextView quantityText;

        private OrderViewHolder(View itemView) {
            super(itemView);

            totalPriceText = itemView.findViewById(R.id.itemTotalPrice);
            nameText = itemView.findViewById(R.id.orderName);
            quantityButton = itemView.findViewById(R.id.quantityView);
            removeButton = itemView.findViewById(R.id.removeItem);
            divider = itemView.findViewById(R.id.lineDivider);
            quantityText = itemView.findViewById(R.id.itemQuantity);
        }
    }
}
