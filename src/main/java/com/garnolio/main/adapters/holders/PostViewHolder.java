/*
 * Finds the views of a post or event row and styles them once, at creation. Typefaces come from
 * the iCommunity instance. The comment button and comment counter are shown only when the bit
 * tested by BitFlags.isBit1Set is set in the user's community settings. Callers fill the public
 * fields. The like button and des_view are found but kept only in locals, so the likes count is
 * reachable only through likesCounter.
 */
package com.garnolio.main.adapters.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.denzcoskun.imageslider.ImageSlider;
import com.garnolio.main.R;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.prefs.UserPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

public class PostViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView userAvatar;
    public TextView username;
    public TextView time;
    public TextView eventTime;
    public TextView description;
    public ImageView eventStatusImage;
    public TextView goingText;
    public TextView commentsCounter;
    public TextView goingNum;
    public TextView title;
    public CardView cardView;
    public ImageSlider carousel;
    public ImageButton commentButton;
    public TextView likesCounter;
    public TextView location;
    public TextView cost;
    public LinearLayout costLayout;


    public PostViewHolder(View mView) {
        super(mView);
        userAvatar = mView.findViewById(R.id.userProfile);
        username = mView.findViewById(R.id.username);
        time = mView.findViewById(R.id.time);
        eventTime = mView.findViewById(R.id.event_time);
        description = mView.findViewById(R.id.description);
        eventStatusImage = mView.findViewById(R.id.event_status_image);
        goingText = mView.findViewById(R.id.going_textView);
        commentsCounter = mView.findViewById(R.id.comments_counter);
        goingNum = mView.findViewById(R.id.going_num);
        title = mView.findViewById(R.id.title);
        cardView = mView.findViewById(R.id.cv);
        // From here on, lookups go through itemView instead of mView. Both are the same view,
        // because super(mView) stores it as itemView.
        carousel = itemView.findViewById(R.id.carouselView);
        LinearLayout desView = itemView.findViewById(R.id.des_view);
        commentButton = itemView.findViewById(R.id.comment);
        likesCounter = itemView.findViewById(R.id.likes_counter);
        ImageButton likeButton = itemView.findViewById(R.id.like);
        location = itemView.findViewById(R.id.location);
        cost = itemView.findViewById(R.id.cost);
        costLayout = itemView.findViewById(R.id.event_cost_layout);

        commentsCounter.setTypeface(iCommunity.getInstance().getGroteskMedium());
        username.setTypeface(iCommunity.getInstance().getSanFranciscoRegular());
        likesCounter.setTypeface(iCommunity.getInstance().getGroteskMedium());
        goingNum.setTypeface(iCommunity.getInstance().getGroteskMedium());
        time.setTypeface(iCommunity.getInstance().getSanFranciscoRegular());
        title.setTypeface(iCommunity.getInstance().getSanFranciscoMedium());
        eventTime.setTypeface(iCommunity.getInstance().getHelvetica());
        description.setTypeface(iCommunity.getInstance().getSanFranciscoRegular());
        // Both views start hidden and become visible together only when the bit is set, so they
        // always share one visibility. The check runs once per holder, so a settings change after
        // creation leaves existing holders as they were.
        commentButton.setVisibility(View.INVISIBLE);
        commentsCounter.setVisibility(View.INVISIBLE);
        if (BitFlags.isBit1Set(UserPrefs.getCommSettings())) {
            commentsCounter.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.VISIBLE);
        }
    }
}
