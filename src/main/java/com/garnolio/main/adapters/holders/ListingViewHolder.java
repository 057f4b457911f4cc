/*
 * Looks up the views of a listing row and exposes them as public fields. The views are a picture,
 * a title, a description, a content item, a favourite icon with its text, and phone, offers,
 * new-items and featured icons. The lookups run once in the constructor, and nothing is styled or
 * bound here.
 */
package com.garnolio.main.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;

public class ListingViewHolder extends RecyclerView.ViewHolder {
    public ImageView picture;
    public TextView title;
    public LinearLayout contentItem;
    public TextView description;
    public ImageView favoriteIcon;
    public TextView favoriteText;
    public ImageView phoneIcon;
    public ImageView offersIcon;
    public ImageView newItemsIcon;
    public ImageView featuredIcon;

    public ListingViewHolder(View mView) {
        super(mView);
        picture = mView.findViewById(R.id.pic);
        title = mView.findViewById(R.id.title);
        contentItem = mView.findViewById(R.id.content_item);
        // The content layout is kept only in a local, so callers cannot reach it; contentItem is
        // the container they can use.
        LinearLayout content = mView.findViewById(R.id.content);
        description = mView.findViewById(R.id.description);
        favoriteIcon = mView.findViewById(R.id.favorite);
        favoriteText = mView.findViewById(R.id.favoriteText);
        phoneIcon = mView.findViewById(R.id.phone);
        offersIcon = mView.findViewById(R.id.offers);
        newItemsIcon = mView.findViewById(R.id.newItems);
        featuredIcon = mView.findViewById(R.id.featured);
    }
}
