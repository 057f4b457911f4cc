/*
 * Binds a grid of favorite categories, one cell per entry in categories. Each cell shows the
 * category name and its resized image. An offers badge appears when a deal in offerCategories has
 * the same category name, and a new-items badge appears when the name is in selectedCategories. A
 * cell click passes its bound position to the IntListener.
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
import com.garnolio.main.adapters.holders.IntListener;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.model.DealItem;
import com.garnolio.main.model.FavoriteCategory;

import java.util.ArrayList;
import java.util.List;

public class DiscoverGridAdapter extends RecyclerView.Adapter<DiscoverGridAdapter.DiscoverViewHolder> {

    /**
     * All lists are kept by reference from the caller; changes show only after the caller notifies
     * the adapter.
     */
    private ArrayList<FavoriteCategory> categories;
    private ArrayList<DealItem> offerCategories;
    private List<String> selectedCategories;
    private Context context;
    private IntListener itemClickListener;

    public DiscoverGridAdapter(ArrayList<FavoriteCategory> categories,
                               ArrayList<DealItem> offerCategories,
                               List<String> selectedCategories, Context context,
                               IntListener itemClickListener) {
        this.categories = categories;
        this.offerCategories = offerCategories;
        this.selectedCategories = selectedCategories;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holds the title, image and two badge views found once per inflated cell.
     */
    public class DiscoverViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView infoIcon;
        ImageView offersIcon;
        ImageView newItemsIcon;

        public DiscoverViewHolder(View view) {
            super(view);
            infoIcon = (ImageView) view.findViewById(R.id.infoView);
            offersIcon = (ImageView) view.findViewById(R.id.offers);
            newItemsIcon = (ImageView) view.findViewById(R.id.newItems);
            titleView = (TextView) view.findViewById(R.id.title);
        }
    }

    @Override
    public void onBindViewHolder(final DiscoverViewHolder holder, final int position) {
        // A null entry binds nothing, so the cell keeps whatever an earlier bind left in it.
        FavoriteCategory category = categories.get(position);
        if (category != null) {
            try {
                holder.titleView.setText(category.categoryName);
                // The image loads only when the category has an image set.
                if (category.images != null) {
                    PostHelper.loadImage(context, holder.infoIcon, category.images.resized_300Url);
                }

                // The deals are scanned in order, stopping at the first whose category equals the
                // name; each non-matching deal before it hides the badge. For the name Toys with
                // deals [Food, Toys], Food hides the badge, then Toys shows it and the loop stops.
                for (DealItem deal : offerCategories) {
                    if (deal.category.equals(category.categoryName)) {
                        holder.offersIcon.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        holder.offersIcon.setVisibility(View.GONE);
                    }
                }

                if (selectedCategories.contains(category.categoryName)) {
                    holder.newItemsIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newItemsIcon.setVisibility(View.GONE);
                }

                // The bound position is captured in the lambda, not read again at click time.
                holder.itemView.setOnClickListener(view -> itemClickListener.onPositionSelected(position));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public DiscoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_grid_item, parent, false);
        return new DiscoverViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
