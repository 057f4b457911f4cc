/*
 * Looks up the views of one feed row once, in the constructor, and exposes them as public fields
 * for the code that fills them. The views cover an image carousel, the post text, like and comment
 * controls with their counters, the author's name and avatar, a report icon, event details (date,
 * location, cost and join count) and a link preview. Only the carousel is styled here, with a
 * rounded-top background. Layout fields such as eventLocationLayout, eventCostLayout,
 * eventDetailsLayout and actionLayout give access to whole groups of views at once.
 */
package com.garnolio.main.adapters.holders;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.denzcoskun.imageslider.ImageSlider;
import com.garnolio.main.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.ponnamkarthik.richlinkpreview.RichLinkView;

public class FeedViewHolder extends RecyclerView.ViewHolder {
    public ImageSlider carousel;
    public TextView description;
    public ImageView likeIcon;
    public LinearLayout commentLayout;
    public LinearLayout likeLayout;
    public TextView username;
    public TextView eventTitle;
    public TextView commentsCounter;
    public TextView likesCounter;
    public TextView time;
    public LinearLayout contentLayout;
    public CircleImageView userAvatar;
    public ImageView reportIcon;
    public TextView eventDate;
    public TextView eventLocation;
    public LinearLayout eventLocationLayout;
    public TextView eventCost;
    public LinearLayout eventCostLayout;
    public LinearLayout eventDetailsLayout;
    public TextView joinCounter;
    public ImageView joinIcon;
    public LinearLayout actionLayout;
    public RichLinkView linkPreview;


    public FeedViewHolder(View mView) {
        super(mView);
        carousel = mView.findViewById(R.id.carousel_view);
        carousel.setBackgroundResource(R.drawable.top_rounded);
        // The cast requires top_rounded to load as a GradientDrawable, and any other type throws
        // ClassCastException at creation. If the layout lacks carousel_view, the lookup above
        // returns null and setBackgroundResource fails.
        GradientDrawable cardViewBack = (GradientDrawable) carousel.getBackground();
        carousel.setBackground(cardViewBack);
        description = mView.findViewById(R.id.description);
        likeIcon = mView.findViewById(R.id.likeIcon);
        // commentIcon, comment, desView and cardView are kept only in locals, so nothing outside
        // this constructor can reach them.
        ImageView commentIcon = mView.findViewById(R.id.commentIcon);
        TextView comment = mView.findViewById(R.id.comment);
        commentLayout = mView.findViewById(R.id.comment_layout);
        likeLayout = mView.findViewById(R.id.like_layout);
        username = mView.findViewById(R.id.username);
        eventTitle = mView.findViewById(R.id.eventTitle);
        commentsCounter = mView.findViewById(R.id.comments_counter);
        likesCounter = mView.findViewById(R.id.likes_counter);
        time = mView.findViewById(R.id.time);
        contentLayout = mView.findViewById(R.id.content);
        userAvatar = mView.findViewById(R.id.userProfile);
        reportIcon = mView.findViewById(R.id.report);
        eventDate = mView.findViewById(R.id.event_date);
        eventLocation = mView.findViewById(R.id.event_location);
        eventLocationLayout = mView.findViewById(R.id.event_location_layout);
        eventCost = mView.findViewById(R.id.event_cost);
        eventCostLayout = mView.findViewById(R.id.event_cost_layout);
        LinearLayout desView = mView.findViewById(R.id.des_view);
        eventDetailsLayout = mView.findViewById(R.id.event_details_view);
        joinCounter = mView.findViewById(R.id.joinEventCounter);
        joinIcon = mView.findViewById(R.id.eventJoinIcon);
        actionLayout = mView.findViewById(R.id.eventActionLayout);
        LinearLayout cardView = mView.findViewById(R.id.cardView);
        linkPreview = mView.findViewById(R.id.richLinkView);

    }
}
