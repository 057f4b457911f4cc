/*
 * Binds a chat transcript, held as four index-aligned lists (sender id, message, time and sender
 * name), to recycled ListView rows. getView compares each sender id with the signed-in user id to
 * pick the bubble background, the side the bubble sits on and whether the avatar shows. The avatar
 * comes from a static sender-id-to-image map when it holds an entry; otherwise the social
 * repository is called with the same map. clearChat empties the backing lists and that shared map.
 */
package com.garnolio.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.prefs.UserPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for Chatting screen
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Row count comes from this list, so messages, times and senderNames need an entry at each of
     * its indexes.
     */
    private List<String> senderIds;
    private List<String> messages;
    private List<String> times;
    private List<String> senderNames;
    private Activity activity;
    private final LayoutInflater inflater;
    /**
     * Static, so every ChatAdapter instance reads and clears the same map.
     */
    private static HashMap<String, String> profileImageCache = new HashMap<>();
    Context context;

    /**
     * Constructor
     *
     * @param context    is activity context
     * @param messages   is list of messages.
     * @param senderIds  is list of sender ids.
     * @param times      is list of message times.
     * @param senderNames is list of user names.
     */
    public ChatAdapter(Activity activity, Context context, List<String> messages, List<String> times, List<String> senderIds,
                       List<String> senderNames) {
        this.context = context;
        this.messages = messages;
        this.times = times;
        this.senderIds = senderIds;
        this.senderNames = senderNames;
        inflater = LayoutInflater.from(context);
        this.activity = activity;
    }

    /**
     * Empties the caller's lists in place, since the constructor stores the references it was
     * given. It does not call notifyDataSetChanged itself.
     */
    public void clearChat() {
        messages.clear();
        senderIds.clear();
        times.clear();
        if (profileImageCache != null) {
            profileImageCache.clear();
        }
    }

    @Override
    public int getCount() {
        return senderIds.size();
    }

    @Override
    public Object getItem(int position) {
        return senderIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        try {
            ChatViewHolder holder;
            // A row is inflated only when no recycled view is offered. The holder is stored in the
            // tag so that recycled rows skip the findViewById lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.chatting_item, parent, false);
                holder = new ChatViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ChatViewHolder) view.getTag();
            }

            // Layout for other senders pins the bubble to the parent's left edge with a 90 px
            // right margin. Here -1 is RelativeLayout.TRUE.
            RelativeLayout.LayoutParams LMngr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            LMngr.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            LMngr.rightMargin = 90;

            // Mirror layout for the user's own messages: right-aligned, with a 90 px left margin.
            RelativeLayout.LayoutParams LMng = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            LMng.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            LMng.leftMargin = 90;

            // Hidden first so a recycled row does not keep showing the previous sender's avatar
            // while the new one loads.
            holder.profileImage.setVisibility(View.INVISIBLE);
            // On a hit, the stored value is loaded straight into the circle view. On a miss, the
            // sender id, the name and the map go to the repository.
            if (SessionManager.lookupMapValue(profileImageCache, senderIds.get(position)) != null) {
                SessionManager.loadCircleImage(context, holder.profileImage, profileImageCache.get(senderIds.get(position)));
            } else {
                SocialRepository.getProfileImage(context, holder.profileImage, senderIds.get(position), senderNames.get(position), profileImageCache);
            }

            // Messages from anyone but the signed-in user get a visible avatar, the "other" card
            // and left alignment. Own messages use the "me" card on the right, with the avatar
            // INVISIBLE so it still takes up space.
            if (!senderIds.get(position).equals(UserPrefs.getUserId())) {
                holder.profileImage.setVisibility(View.VISIBLE);
                holder.messageContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.chatting_other_rounded_card));
                holder.itemLayout.setLayoutParams(LMngr);
            } else {
                holder.profileImage.setVisibility(View.INVISIBLE);
                holder.messageContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.chatting_me_rounded_card));
                holder.itemLayout.setLayoutParams(LMng);
            }

            holder.messageText.setText(messages.get(position));
            holder.timeText.setText(times.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    static class ChatViewHolder {

        TextView messageText;
        TextView timeText;
        CircleImageView profileImage;
        RelativeLayout itemLayout;
        LinearLayout messageContainer;

        ChatViewHolder(View view) {
            itemLayout = view.findViewById(R.id.item);
            timeText = view.findViewById(R.id.time);
            messageText = view.findViewById(R.id.message);
            profileImage = view.findViewById(R.id.userProfile);
            messageContainer = view.findViewById(R.id.messageView);
        }
    }

}
