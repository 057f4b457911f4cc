/*
 * Looks up the views of a request row and exposes them as public fields. The views are a title, a
 * request time, a content card, an avatar and a rating bar, with two surrounding layouts. The
 * lookups run once in the constructor; setting text, rating and visibility is left to the caller.
 */
package com.garnolio.main.adapters.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class RequestViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView requestTime;
    public CardView contentCard;
    public LinearLayout ratingLayout;
    public RatingBar ratingBar;
    public CircleImageView avatar;
    public LinearLayout ratingDetailsLayout;

    public RequestViewHolder(View mView) {
        super(mView);
        title = mView.findViewById(R.id.title);
        requestTime = mView.findViewById(R.id.requestTime);
        contentCard = mView.findViewById(R.id.content_item);
        // ratingLayout and ratingDetailsLayout come from two different ids, rate_layout and
        // rateLayout, so they are separate views.
        ratingLayout = mView.findViewById(R.id.rate_layout);
        ratingBar = mView.findViewById(R.id.rating);
        avatar = mView.findViewById(R.id.imageView);
        ratingDetailsLayout = mView.findViewById(R.id.rateLayout);
    }
}
