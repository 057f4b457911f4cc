/*
 * Shows one image cell per deal listing and passes the tapped listing to the OptionListener.
 * Binding walks from listing to deal to front image to resized URL, and loads the image only when
 * every step is non-null.
 */
package com.garnolio.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.holders.OptionListener;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.model.DealsResponse;
import com.garnolio.main.model.ImageSet;

import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    /**
     * The listings are kept by reference; the count follows the caller's list.
     */
    private List<DealsResponse.DealListing> offers;
    private OptionListener clickListener;

    public OfferAdapter(List<DealsResponse.DealListing> offers, OptionListener clickListener) {
        this.offers = offers;
        this.clickListener = clickListener;
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {

        ImageView offerImage;

        public OfferViewHolder(View view) {
            super(view);
            offerImage = (ImageView) view.findViewById(R.id.imageView);
        }
    }

    @Override
    public void onBindViewHolder(final OfferViewHolder holder, int position) {
        DealsResponse.DealListing offer = offers.get(position);

        // Cleared first so a recycled cell whose listing has no image does not show the previous
        // cell's picture.
        holder.offerImage.setImageDrawable(null);
        if (offer != null) {
            DealsResponse.DealInfo deal = offer.getDeal();

            if (deal != null){

                ImageSet mainImage = deal.getFrontImage();

                if (mainImage != null) {
                    String imageUrl = mainImage.resized_300Url;
                    if (imageUrl != null)
                        PostHelper.loadImage(holder.itemView.getContext(), holder.offerImage, imageUrl);
                }
            }
        }
        // Set outside the null checks, so every cell is clickable, and a null listing reaches the
        // listener as null.
        holder.itemView.setOnClickListener((view) -> clickListener.onOptionSelected(offer));
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false);
        return new OfferViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One cell per listing, null entries included.
        return offers.size();
    }
}
