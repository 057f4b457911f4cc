/*
 * Shows a list of orders, each row with a day-month date, merchant name and formatted total, and
 * opens OrderHistoryDetailsScreen for the tapped order. Orders only accumulate through addOrders,
 * and the list stays null until the first call, so getItemCount reports 0 until then. Binding
 * reads each order through getOrder and catches any failure, which leaves the total blank.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.OrderHistoryDetailsScreen;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PriceFormatter;
import com.garnolio.main.model2.UserOrder;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderHistoryViewHolder>{

    Context context;

    private List<UserOrder> orders;

    public OrderHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends to the existing list rather than replacing it, creating the list on first use, and
     * does not itself notify the RecyclerView of the change.
     */
    public void addOrders(List<UserOrder> newOrders) {
        if (orders == null) {
            orders = new ArrayList<>();
        }
        orders.addAll(newOrders);
    }

    /**
     * Returns null for a null list or a negative position; any other position goes straight to
     * List.get, which throws when it is past the end.
     */
    public UserOrder getOrder(int position) {
        if (orders == null) {
            return null;
        } else if (position < 0) {
            return null;
        } else {
            return orders.get(position);
        }
    }


    @Override
    public void onBindViewHolder(OrderHistoryAdapter.OrderHistoryViewHolder holder, final int position) {

        try {

            // A null order from getOrder makes the next line throw, and the catch turns that into
            // a blank total.
            UserOrder order = getOrder(position);

            holder.dateView.setText(DateHelper.formatDayMonth(order.getOrderDate()));
            holder.merchantNameView.setText(context.getString(R.string.shop_history_merchant_name, order.getMerchantName()));

            holder.contentLayout.setOnClickListener(view -> {
                Intent intent = new Intent(context, OrderHistoryDetailsScreen.class);
                // Looks the order up by the bound position when tapped and passes its id as
                // user_order_id.
                intent.putExtra("user_order_id", orders.get(position).getId());
                // Needed because startActivity called from a Context that is not an Activity
                // requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            });

            // The total is text in the ordering device's locale. It is parsed in the current locale,
            // or with a US format when that stops early (e.g. "37.50" under Arabic). Text that
            // fails both throws and is caught below.
            String total = order.getOrderTotalPrice();
            // end records where parsing stopped. An empty total leaves it at 0, equal to the
            // length, so no fallback runs, amount is null and doubleValue throws.
            ParsePosition end = new ParsePosition(0);
            Number amount = DecimalFormat.getNumberInstance().parse(total, end);
            if (end.getIndex() < total.length())
                amount = DecimalFormat.getNumberInstance(Locale.US).parse(total);
            holder.totalPriceView.setText(context.getString(R.string.shop_order_price, String.valueOf(PriceFormatter.formatPrice(amount.doubleValue()))));

        } catch (Exception e) {
            holder.totalPriceView.setText("");
            e.printStackTrace();
        }

    }

    @Override
    public OrderHistoryAdapter.OrderHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new OrderHistoryViewHolder(inflater.inflate(R.layout.shop_hitsory_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    class OrderHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView, totalPriceView, merchantNameView;
        private LinearLayout contentLayout;


        private OrderHistoryViewHolder(View view) {
            super(view);
            dateView = view.findViewById(R.id.orderDate);
            totalPriceView = view.findViewById(R.id.orderTotalPrice);
            merchantNameView = view.findViewById(R.id.merchantName);
            contentLayout = view.findViewById(R.id.content_item);
        }

    }

}
