/*
 * Shows services with a name, a price or warranty label and a quantity stepper, and keeps the
 * shared cart in AppState.pendingItems in step with the steppers. Raising a quantity from 0 adds
 * the service object itself to the cart. Later changes update or remove the cart entry with the
 * same id, and each change reports the cart's total quantity to the listener.
 * refreshCartQuantities works the other way, copying cart quantities back onto the shown services.
 */
package com.garnolio.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.garnolio.main.R;
import com.garnolio.main.model.Service;
import com.garnolio.main.state.AppState;

import java.util.ArrayList;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.ServiceViewHolder> {

    private ArrayList<Service> services = new ArrayList<>();
    private final OnQuantityChangeListener listener;
    private final boolean warrantyEnabled;

    public ServiceListAdapter(OnQuantityChangeListener listener, boolean warrantyEnabled) {
        this.listener = listener;
        this.warrantyEnabled = warrantyEnabled;
    }

    /**
     * Replaces the list by reference and redraws every row.
     */
    public void setServices(ArrayList<Service> newServices) {
        services = newServices;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, final int position) {

        Service service = services.get(position);

        if (service != null) {

            if (service.title != null) {
                holder.nameView.setText(service.title);
            }

            // The warranty label wins only when both the service and the adapter allow it; with
            // neither that nor a cost, the price view is left as it was.
            if (service.warranty && warrantyEnabled) {
                holder.priceView.setText(holder.itemView.getContext().getString(R.string.add_service_under_warranty));
                holder.priceView.setTextColor(holder.itemView.getContext().getColor(R.color.action_button_bg));
            } else if (service.cost != null) {
                holder.priceView.setText(service.cost);
                holder.priceView.setTextColor(holder.itemView.getContext().getColor(R.color.lyve_gray_darkest));
            }

            holder.quantityButton.setNumber(String.valueOf(service.qty));
            holder.quantityButton.setOnValueChangeListener((view, oldValue, newValue) -> {

                service.qty = newValue;

                // oldValue 0 means the service is not yet in the cart. For example, stepping 0 to
                // 1 adds it, 1 to 2 updates its entry and 1 to 0 removes it.
                if (oldValue == 0) {
                    AppState.pendingItems.add(service);
                } else {
                    updateCartItem(services.get(position));
                }

                // The amount argument is passed as 0; only the total quantity carries a value.
                listener.onQuantityChanged(0, getTotalQuantity());

            });
        }

    }

    @Override
    public int getItemCount() {
        return services == null ? 0 : services.size();
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ServiceViewHolder(inflater.inflate(R.layout.item_service, parent, false));
    }

    public static class ServiceViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView priceView;
        ElegantNumberButton quantityButton;

        public ServiceViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name_textView);
            priceView = (TextView) view.findViewById(R.id.price_textView);
            quantityButton = (ElegantNumberButton) view.findViewById(R.id.quantityView);
        }

    }

    /**
     * Matches entries by id. When item.qty is 0 the matching entry is removed. Otherwise the
     * matching entry takes item.qty.
     */
    private void updateCartItem(Service item) {

        for (int i = 0; i < AppState.pendingItems.size(); i++) {
            if (AppState.pendingItems.get(i).id.equals(item.id)) {
                if (item.qty == 0) {
                    AppState.pendingItems.remove(i);
                } else {
                    AppState.pendingItems.get(i).qty = item.qty;
                }
            }
        }

    }

    /**
     * Compares each cart entry's id with the given id, which must be non-null because the method
     * reference is bound to it.
     */
    public boolean isInCart(String id) {
        return AppState.pendingItems.stream().map(Service::getId).anyMatch(id::equals);
    }

    /**
     * Sums qty over all cart entries; for example, entries with 2 and 3 give 5, and an empty cart
     * gives 0.
     */
    public int getTotalQuantity() {

        int total = 0;

        for (int i = 0; i < AppState.pendingItems.size(); i++) {
            total += AppState.pendingItems.get(i).qty;
        }

        return total;

    }

    /**
     * Each line has the form id::title QTY: qty; for example, id 7, title Wash and quantity 2 give
     * 7::Wash QTY: 2.
     */
    public ArrayList<String> getCartSummaries() {

        ArrayList<String> summaries = new ArrayList<>();

        for (Service s: AppState.pendingItems) {
            summaries.add(s.id + "::" + s.title + " QTY: " + s.qty);
        }

        return summaries;

    }

    /**
     * Returns the shared list itself, so changes made by the caller change the cart.
     */
    public ArrayList<Service> getCartItems() {
        return AppState.pendingItems;
    }

    /**
     * Services absent from the cart are reset to 0, and if several cart entries share an id, the
     * last one's qty wins.
     */
    public void refreshCartQuantities() {

        for (int i = 0; i < services.size(); i++) {

            Service s = services.get(i);

            if (isInCart(s.id)) {

                for (Service cartItem: AppState.pendingItems) {
                    if (s.id.equals(cartItem.id)) {
                        services.get(i).qty = cartItem.qty;
                    }
                }

            } else {
                services.get(i).qty = 0;
            }

        }

        notifyDataSetChanged();

    }

    public interface OnQuantityChangeListener {
        void onQuantityChanged(double amount, int qty);
    }

}
