/*
 * Shows service items as tiles, each with a title and an image loaded from the item's
 * resized_160Url, and passes the tapped item to the ValueListener given to the constructor.
 * setItemArrayList swaps in a whole new list and redraws every tile; until it is called, the list
 * is empty and no tiles appear.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.holders.ValueListener;
import com.garnolio.main.model.ServiceItem;
import com.garnolio.main.helpers.PostHelper;

import java.util.ArrayList;

public class RequestGridAdapter extends RecyclerView.Adapter<RequestGridAdapter.RequestGridViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before any items are set.
     */
    private ArrayList<ServiceItem> items = new ArrayList<>();
    private final Context context;
    private ValueListener<ServiceItem> listener;

    public RequestGridAdapter(Context context, ValueListener<ServiceItem> listener) {

        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RequestGridViewHolder holder, int position) {

        // A null item binds nothing, so a recycled holder keeps its previous title, image and
        // click listener. A null title or image URL leaves the row's title or image empty.
        ServiceItem item = items.get(position);

        if (item != null) {

            holder.titleView.setText("");
            if (item.title != null) {
                holder.titleView.setText(item.title);
            }

            // Cleared before loading so a recycled tile does not show the previous item's image
            // meanwhile.
            holder.imageView.setImageDrawable(null);
            if (item.imagesObject != null) {

                if (item.imagesObject.resized_160Url != null) {

                    PostHelper.loadImage(context, holder.imageView, item.imagesObject.resized_160Url);
                }
            }

            // The listener keeps the item itself, not its position, so a tap reports the item
            // bound here.
            holder.itemView.setOnClickListener(v -> {

                listener.onValue(item);
            });
        }
    }

    @Override
    public RequestGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new RequestGridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_grid_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up after the next notify.
     */
    public void setItemArrayList(ArrayList<ServiceItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public class RequestGridViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleView;

        public RequestGridViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.infoView);
            titleView = itemView.findViewById(R.id.title);
        }
    }
}
