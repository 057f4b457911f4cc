/*
 * Renders one category of shops as a section of a sectioned RecyclerView: a header row with the
 * category name and one row per shop with its merchant name and an optional image. Layouts come
 * from layoutBuilder, and the view holders are created through getHeaderViewHolder and
 * getItemViewHolder. Tapping a shop row passes its id and merchant name to the listener.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.model.ShopItem;

import java.util.ArrayList;

public class ShopCategoryAdapter extends io.github.luizgrp.sectionedrecyclerviewadapter.Section {

    private Context context;
    private OnShopSelectedListener listener;

    private String categoryName;
    private ArrayList<ShopItem> shops;


    /**
     * Pairs the header layout with the per-shop item layout; the constructor builds these
     * parameters before any field is set.
     */
    private static io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters.Builder layoutBuilder() {
        io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters.Builder headerBuilder = io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters.builder();
        headerBuilder.headerResourceId(R.layout.shop_category_layout);
        headerBuilder.itemResourceId(R.layout.shop_category_item);
        return headerBuilder;
    }

    public ShopCategoryAdapter(Context context, ArrayList<ShopItem> shops, String categoryName, OnShopSelectedListener listener) {
        super(layoutBuilder().build());
        this.context = context;
        this.shops = shops;
        this.categoryName = categoryName;
        this.listener = listener;
    }

    class ShopCategoryViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public ShopCategoryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.category_name);
        }

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {

        // The cast holds because getHeaderViewHolder creates every header holder for this section.
        ShopCategoryViewHolder categoryViewHolder = (ShopCategoryViewHolder) holder;

        categoryViewHolder.nameView.setText(categoryName);

    }

    class ShopViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView infoView;
        RelativeLayout container;

        public ShopViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            infoView = (ImageView) view.findViewById(R.id.infoView);
            container = (RelativeLayout) view.findViewById(R.id.shop_container);
        }

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because getItemViewHolder creates every item holder for this section.
        ShopViewHolder shopViewHolder = (ShopViewHolder) holder;

        try {

            shopViewHolder.titleView.setText(shops.get(position).merchantName);

            // The image starts hidden on every bind, so a recycled row from a shop with an image
            // does not show it for a shop without one.
            shopViewHolder.infoView.setVisibility(View.INVISIBLE);

            // Looks the shop up again by position when tapped rather than capturing the object
            // now.
            shopViewHolder.container.setOnClickListener(view -> listener.onShopSelected(shops.get(position).id, shops.get(position).merchantName));

            // Clips the image to its view's outline.
            shopViewHolder.infoView.setClipToOutline(true);

            // A null images object or URL throws here and is caught, which leaves the image
            // hidden.
            if (!shops.get(position).images.resized_300Url.isEmpty()) {
                shopViewHolder.infoView.setVisibility(View.VISIBLE);
                PostHelper.loadImage(context, shopViewHolder.infoView, shops.get(position).images.resized_300Url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets how many item rows the section reports, one per shop.
     */
    @Override
    public int getContentItemsTotal() {
        return shops.size();
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new ShopCategoryViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ShopViewHolder(view);
    }

    public interface OnShopSelectedListener {
        void onShopSelected(String shopId, String shopName);
    }

}
