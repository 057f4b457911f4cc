/*
 * Lists the line items of one order from a JSONArray of objects with name, quantity, price and
 * totalPrice strings, and draws a divider under every row but the last. getItem turns bad
 * positions and JSON read errors into null, and binding skips null items. Any other failure during
 * binding is caught and blanks the total.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryAdapter extends RecyclerView.Adapter<OrderSummaryAdapter.OrderSummaryViewHolder>{

    Context context;


    private JSONArray items;

    /**
     * A position at or past the array end makes JSONArray.get throw JSONException, which comes
     * back here as null; a non-object element fails the cast instead, and that exception reaches
     * the caller.
     */
    public JSONObject getItem(int position) {
        if (items == null) {
            return null;
        } else if (position < 0) {
            return null;
        } else {
            try {
                return (JSONObject) items.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public OrderSummaryAdapter(Context context, JSONArray items) {
        this.items = items;
        this.context = context;
    }


    @Override
    public void onBindViewHolder(OrderSummaryAdapter.OrderSummaryViewHolder holder, final int position) {

        try {

            JSONObject item = getItem(position);

            if (item != null) {

                // Both branches set the visibility because recycled holders keep the last one;
                // with three items, positions 0 and 1 show the divider and position 2 hides it.
                if (position == items.length() - 1) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }

                // price is shown as received, while totalPrice is parsed and reformatted. A
                // non-numeric totalPrice therefore throws and leaves the total blank.
                holder.priceView.setText(context.getString(R.string.merchant_order_price, item.getString("price")));
                holder.nameView.setText(item.getString("name"));
                holder.quantityView.setText(item.getString("quantity"));
                // Parses totalPrice as a double and passes it to PriceFormatter before putting it
                // into the resource string.
                holder.totalPriceView.setText(context.getString(R.string.merchant_order_price, String.valueOf(PriceFormatter.formatPrice(Double.parseDouble(item.getString("totalPrice"))))));

            }


        } catch (Exception e) {
            e.printStackTrace();
            // Fields set before the failure keep their new text; only the total is cleared.
            holder.totalPriceView.setText("");
        }

    }

    @Override
    public OrderSummaryAdapter.OrderSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new OrderSummaryViewHolder(inflater.inflate(R.layout.merchant_order_summary_item, parent, false));
    }

    /**
     * Requires a non-null items array, unlike getItem.
     */
    @Override
    public int getItemCount() {
        return items.length();
    }

    class OrderSummaryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, totalPriceView, priceView, quantityView;
        private View dividerView;

        private OrderSummaryViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            totalPriceView = view.findViewById(R.id.totalPrice);
            priceView = view.findViewById(R.id.price);
            quantityView = view.findViewById(R.id.quantity);
            dividerView = view.findViewById(R.id.lineDivider);
        }

    }

}
