/*
 * Holds the views of a carousel row: an image slider with a rounded-top background, plus
 * description, title and time texts. Each text gets a typeface from the iCommunity instance once,
 * when the holder is created. Callers fill the public fields.
 */
package com.garnolio.main.adapters.holders;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.denzcoskun.imageslider.ImageSlider;
import com.garnolio.main.R;
import com.garnolio.main.application.iCommunity;

public class CarouselViewHolder extends RecyclerView.ViewHolder {
    public TextView description, title, time;
    public ImageSlider carousel;

    public CarouselViewHolder(View mView) {
        super(mView);
        carousel = mView.findViewById(R.id.carousel_view);
        carousel.setBackgroundResource(R.drawable.top_rounded);
        // The cast requires top_rounded to load as a GradientDrawable. Any other drawable type
        // throws ClassCastException while the holder is being built.
        GradientDrawable cardViewBack = (GradientDrawable) carousel.getBackground();
        carousel.setBackground(cardViewBack);

        description = mView.findViewById(R.id.description);
        description.setTypeface(iCommunity.getInstance().getHelvetica());
        title = mView.findViewById(R.id.title);
        title.setTypeface(iCommunity.getInstance().getHelveticaBold());
        time = mView.findViewById(R.id.time);
        time.setTypeface(iCommunity.getInstance().getGroteskMedium());
    }
}
