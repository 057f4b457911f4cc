/*
 * Fills a list view with inbox conversations taken from seven parallel string lists, one entry per
 * conversation at the same index. Each row shows a name, a message preview, a time and a profile
 * picture, with the name in bold while the conversation is unread. Tapping the row, the time or
 * the message opens ChattingScreen with that conversation's ids. Profile image URLs sit in a
 * static map shared by every instance: rows whose user id is in the map load that URL at once, the
 * others ask SocialRepository, which is handed the map along with the image view.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.activities.ChattingScreen;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InboxAdapter extends BaseAdapter {

    Context context;

    /**
     * getCount uses names, so every other list must be at least as long as names, or getView fails
     * at that index.
     */
    private List<String> names = new ArrayList<>();
    private List<String> messages = new ArrayList<>();
    private List<String> dates = new ArrayList<>();
    private List<String> userIds = new ArrayList<>();
    private List<String> msgIds = new ArrayList<>();
    private List<String> userTypes = new ArrayList<>();
    private List<String> readFlags = new ArrayList<>();
    /**
     * Static, so it outlives any one adapter and is shared by every instance; keyed by user id,
     * with values used as image sources for loadCircleImage.
     */
    private static HashMap<String, String> profileCache = new HashMap<>();
    private iCommunity community;
    private LayoutInflater inflater;

    public InboxAdapter(Context context, ArrayList<String> names, ArrayList<String> messages,
                        ArrayList<String> dates, ArrayList<String> userIds,
                        ArrayList<String> msgIds, ArrayList<String> readFlags, ArrayList<String> userTypes) {

        this.context = context;
        this.names = names;
        this.messages = messages;
        this.dates = dates;
        this.userIds = userIds;
        this.msgIds = msgIds;
        this.readFlags = readFlags;
        this.userTypes = userTypes;

        inflater = LayoutInflater.from(this.context);
        community = iCommunity.getInstance();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View oldView, ViewGroup parent) {

        InboxViewHolder holder;

        // New views get a holder that is stored as their tag, and reused views take that holder
        // back, so findViewById runs only once per view.
        if (oldView == null) {

            oldView = inflater.inflate(R.layout.inbox_item, parent, false);

            holder = new InboxViewHolder(oldView);

            oldView.setTag(holder);
        } else {

            holder = (InboxViewHolder) oldView.getTag();
        }

        try {

            // The last row hides its separator line so no line trails under the list.
            if (position == names.size() - 1) {
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }

            // Set first so a recycled row does not keep the previous user's picture while the new
            // one loads.
            holder.profileImage.setImageResource(R.drawable.user_default);

            holder.nameView.setTypeface(community.getGroteskMedium());
            // Only the exact string "false" marks a conversation as unread and bolds the name.
            if (readFlags.get(position).equals("false")) {
                holder.nameView.setTypeface(community.getHelveticaBold());
            } else {
                holder.messageView.setTypeface(community.getHelvetica());
            }

            holder.nameView.setText(names.get(position));

            holder.timeView.setTypeface(community.getGroteskMedium());

            // A 45-character message shows its first 30 characters plus "...", 33 in all; a
            // message of exactly 30 characters is shown whole.
            if (messages.get(position).length() > 30) {
                holder.messageView.setText(truncate(messages.get(position)));
            } else {
                holder.messageView.setText(messages.get(position));
            }

            holder.timeView.setText(dates.get(position));

            // Each listener keeps this row's final position, so a tap opens the chat bound to it.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openChat(position);
                }
            });

            holder.timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openChat(position);
                }
            });

            holder.messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openChat(position);
                }
            });

            // A separate try so a failed image lookup still lets the profile tap listener below be
            // set.
            try {

                // Cached profile images are shown directly, the others are fetched.
                if (SessionManager.lookupMapValue(profileCache, userIds.get(position)) != null) {

                    SessionManager.loadCircleImage(context, holder.profileImage, profileCache.get(userIds.get(position)));
                } else {

                    SocialRepository.getProfileImage(context, holder.profileImage, userIds.get(position), userTypes.get(position), profileCache);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only users of type "member" open a profile; taps on other users' pictures do
                    // nothing.
                    if (userTypes.get(position).equals("member")) {

                        UiHelper.openProfile(userIds.get(position), context);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return oldView;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter's context is not an
     * Activity.
     */
    private void openChat(int position) {

        Intent i = new Intent(context, ChattingScreen.class);

        i.putExtra("name", names.get(position));
        i.putExtra("msg_id", msgIds.get(position));
        i.putExtra("userId", userIds.get(position));
        i.putExtra("activity_flag", "inbox");
        i.putExtra("key", "not");
        i.putExtra("communityId", UserPrefs.getCommunityId());
        i.putExtra("userId", userIds.get(position));
        i.putExtra("index", "");
        i.putExtra("activity_back", "true");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

    /**
     * Cuts text longer than 30 characters to 30 and appends "..."; shorter text comes back
     * unchanged.
     */
    private String truncate(String text) {
        if (text.length() > 30) {
            return (text.substring(0, 30) + "...");
        } else {
            return text;
        }
    }

    private class InboxViewHolder {

        RelativeLayout itemLayout;
        TextView nameView;
        CircleImageView profileImage;
        TextView messageView;
        TextView timeView;
        View separator;

        InboxViewHolder(View view) {

            itemLayout = view.findViewById(R.id.item);
            nameView = view.findViewById(R.id.name);
            profileImage = view.findViewById(R.id.userProfile);
            timeView = view.findViewById(R.id.time);
            messageView = view.findViewById(R.id.msg);
            separator = view.findViewById(R.id.separatorLine);
        }
    }
}
