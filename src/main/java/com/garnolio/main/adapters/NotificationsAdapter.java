/*
 * Lists notifications from parallel lists indexed by row position and, on a tap, routes to the
 * screen for the notification's type. Binding sets the title, sender and time, and chooses seen or
 * unseen colors plus an unseen marker from seenFlags. The click handler first checks the
 * notification's community against the comma-separated community ids and states stored in
 * UserPrefs. It then maps the type string to a case number and starts the matching activity with
 * extras from the same index. Some types also report the notification as seen through
 * markNotificationSeen, and some switch a MainActivity tab instead of starting a screen.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.ChattingScreen;
import com.garnolio.main.activities.FinancialRequestDetails;
import com.garnolio.main.activities.FinancialScreen;
import com.garnolio.main.activities.GeneralAnnouncements;
import com.garnolio.main.activities.InviteHouseHoldMembers;
import com.garnolio.main.activities.IssueDetails;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.MerchantProductsScreen;
import com.garnolio.main.activities.PostDetailsScreen;
import com.garnolio.main.activities.ProfileScreen;
import com.garnolio.main.activities.ServicesDetailsScreen;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {

    /**
     * Parallel lists: entry i of each belongs to the notification in row i. getItemCount uses
     * titles, so the other lists must be at least as long.
     */
    private List<Integer> positions;
    private List<String> titles;
    private List<String> times;
    private List<String> types;
    private List<String> senderNames;
    private List<String> postIds;
    private List<String> communityIds;
    private List<String> notificationIds;
    /**
     * A false entry marks an unseen notification.
     */
    private List<Boolean> seenFlags;
    Context context;

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView notSeenView;
        TextView timeView;
        TextView senderNameView;
        LinearLayout itemLayout;

        NotificationViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.notification);
            timeView = (TextView) itemView.findViewById(R.id.time);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.notification_item);
            senderNameView = (TextView) itemView.findViewById(R.id.senderName);
            notSeenView = (TextView) itemView.findViewById(R.id.notSeenView);
        }
    }

    public NotificationsAdapter(Context context, List<String> titles,
                                List<String> times, List<Boolean> seenFlags, List<String> types,
                                List<String> postIds, List<Integer> positions, List<String> communityIds,
                                List<String> senderNames, List<String> images, List<String> notificationIds) {

        // The lists are kept by reference, so clearLists empties the caller's lists as well.
        this.context = context;
        this.titles = titles;
        this.times = times;
        this.seenFlags = seenFlags;
        this.types = types;
        this.postIds = postIds;
        this.positions = positions;
        this.communityIds = communityIds;
        this.senderNames = senderNames;
        this.notificationIds = notificationIds;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {

        try {
            holder.titleView.setText(titles.get(position));
            holder.senderNameView.setText(senderNames.get(position));
            holder.timeView.setText(times.get(position));

            // Both branches set every color and the marker visibility, because recycled holders
            // keep the previous row's styling.
            if (!seenFlags.get(position)) {
                holder.notSeenView.setVisibility(View.VISIBLE);
                holder.senderNameView.setTextColor(ContextCompat.getColor(context, R.color.notifications_userName_notSeenTextColor));
                holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.notifications_time_notSeenTextColor));
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.notifications_notSeenTextColor));
            } else {
                holder.notSeenView.setVisibility(View.GONE);
                holder.senderNameView.setTextColor(ContextCompat.getColor(context, R.color.notifications_userName_seenTextColor));
                holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.notifications_time_seenTextColor));
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.notifications_seenTextColor));
            }

            /**
             * This on click listener is related to the whole item
             */
            holder.itemLayout.setOnClickListener(v -> {

                String communitiesList = UserPrefs.getCommunitiesListIds();
                String communitiesState = UserPrefs.getCommunitiesStates();
                // Both preference strings are split on commas and read at the same index, so state
                // k belongs to id k. For ids "a,b" with states "1,0", a notification for b finds
                // index 1, reads state "0", and the click does nothing.
                List<String> communitiesArray = new ArrayList(Arrays.asList(communitiesList.split(",")));
                List<String> communitiesStateArray = new ArrayList(Arrays.asList(communitiesState.split(",")));
                // Community Clicked Indexes
                int communityIndex = communitiesArray.indexOf(communityIds.get(position));
                // A community missing from the stored list ignores the click.
                if (communityIndex == -1)
                    return;

                try {
                    // Details pages open only for communities whose state is "1"
                    if (!communitiesStateArray.get(communityIndex).equals("1"))
                        return;
                    // The value stays -1 for an unknown type, which reaches the default case and
                    // does nothing.
                    int notificationTypeCase = -1;
                    // For example, "message" gives 7, which opens the chat screen with the post id
                    // sent as msg_id.
                    switch (types.get(position)) {
                        case "issue":
                            notificationTypeCase = 0;
                            break;
                        case "discussion":
                            notificationTypeCase = 1;
                            break;
                        case "recommendation":
                            notificationTypeCase = 2;
                            break;
                        case "classified":
                            notificationTypeCase = 3;
                            break;
                        case "event":
                            notificationTypeCase = 4;
                            break;
                        case "announcement":
                            notificationTypeCase = 5;
                            break;
                        case "request":
                            notificationTypeCase = 6;
                            break;
                        case "message":
                            notificationTypeCase = 7;
                            break;
                        case "profile":
                            notificationTypeCase = 8;
                            break;
                        case "newupdate":
                            notificationTypeCase = 9;
                            break;
                        case "cheque":
                            notificationTypeCase = 10;
                            break;
                        case "cheques_requests":
                            notificationTypeCase = 11;
                            break;
                        case "service":
                            notificationTypeCase = 12;
                            break;
                        case "shop":
                            notificationTypeCase = 13;
                            break;
                        case "family":
                            notificationTypeCase = 14;
                            break;
                        case "social":
                            notificationTypeCase = 15;
                            break;
                    }
                    switch (notificationTypeCase) {
                        // Issues use the same extras as putDetailExtras, but are opened on
                        // IssueDetails.
                        case 0: {
                            //Issue === 0
                            Intent detailsPageIntent = new Intent(context, IssueDetails.class);
                            detailsPageIntent.putExtra("post_id", postIds.get(position));
                            detailsPageIntent.putExtra("flag", "false");
                            detailsPageIntent.putExtra("key", true);
                            detailsPageIntent.putExtra("communityId", communityIds.get(position));
                            // The notification's stored position is sent as a string under
                            // "index".
                            detailsPageIntent.putExtra("index", String.valueOf(positions.get(position)));
                            detailsPageIntent.putExtra("userId", UserPrefs.getUserId());
                            detailsPageIntent.putExtra("type", types.get(position));
                            detailsPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(detailsPageIntent);
                        }
                        break;
                        // These four types share PostDetailsScreen; the "type" extra tells them
                        // apart there.
                        case 1: //Discussion === 1
                        case 2: //Recommendation === 2
                        case 3:// Classified === 3 , Event === 4
                        case 4: {
                            Intent postDetailsIntent = new Intent(context, PostDetailsScreen.class);
                            putDetailExtras(postDetailsIntent, position);
                            context.startActivity(postDetailsIntent);
                        }
                        break;
                        // Announcements carry only the key flag and the community id.
                        case 5: { // Announcement === 5
                            Intent generalAnnoucements = new Intent(context, GeneralAnnouncements.class);
                            generalAnnoucements.putExtra("key", true);
                            generalAnnoucements.putExtra("communityId", communityIds.get(position));
                            generalAnnoucements.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(generalAnnoucements);
                        }
                        break;
                        case 6: {// Request === 6
                            Intent serviceDetails = new Intent(context, ServicesDetailsScreen.class);
                            putDetailExtras(serviceDetails, position);
                            context.startActivity(serviceDetails);
                        }
                        break;
                        case 7: { // Message === 7
                            // NEW_TASK is set here too, because the stored context may not be an
                            // activity.
                            Intent messagesIntent = new Intent(context, ChattingScreen.class);
                            messagesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            messagesIntent.putExtra("index", String.valueOf(positions.get(position)));
                            messagesIntent.putExtra("msg_id", postIds.get(position));
                            messagesIntent.putExtra("key", true);
                            messagesIntent.putExtra("communityId", communityIds.get(position));
                            context.startActivity(messagesIntent);
                        }
                        break;

                        case 8: { // Profile === 8
                            Intent profileIntent = new Intent(context, ProfileScreen.class);
                            profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(profileIntent);
                        }
                        break;
                        // An app update notice opens the store listing through UiHelper.
                        case 9: { // newUpdate === 9
                            new UiHelper(context).openPlayStore();
                        }
                        break;
                        // The postIds entry is sent as "unit_id" for the financial screen.
                        case 10: { // Cheque === 10
                            Intent chequeInfo = new Intent(context, FinancialScreen.class);
                            chequeInfo.putExtra("unit_id", postIds.get(position));
                            chequeInfo.putExtra("communityId", communityIds.get(position));
                            context.startActivity(chequeInfo);
                        }
                        break;
                        // The postIds entry is sent as "request_id" for the request details.
                        case 11: { // Cheque Requests === 11
                            Intent requestIntent = new Intent(context, FinancialRequestDetails.class);
                            requestIntent.putExtra("request_id", postIds.get(position));
                            requestIntent.putExtra("communityId", communityIds.get(position));
                            context.startActivity(requestIntent);
                        }
                        break;
                        // The seen request is sent first. The tab switch then requires the context
                        // to be MainActivity; otherwise the cast throws and the inner catch prints
                        // it.
                        case 12: { // Service === 12
                            markNotificationSeen(notificationIds.get(position));
                            ((MainActivity) context).getBottomNavigation().setCurrentItem(1);
                        }
                        break;
                        // With a merchant id, the break inside the if leaves the switch after
                        // starting MerchantProductsScreen; with a null id, control goes on to
                        // select tab 2.
                        case 13: {
                            markNotificationSeen(notificationIds.get(position)); // Shop === 13
                            if (postIds.get(position) != null) {
                                Intent merchantProducts = new Intent(context, MerchantProductsScreen.class);
                                merchantProducts.putExtra("merchant_id", postIds.get(position));
                                context.startActivity(merchantProducts);
                                break;
                            }
                            ((MainActivity) context).getBottomNavigation().setCurrentItem(2);
                        }
                        break;
                        case 14: {
                            // Family === 14
                            markNotificationSeen(notificationIds.get(position));
                            // The extra's value equals its key; the family screen reads it under
                            // "invite_household".
                            Intent familyInfoIntent = new Intent(context, InviteHouseHoldMembers.class);
                            familyInfoIntent.putExtra("invite_household", "invite_household");
                            context.startActivity(familyInfoIntent);
                        }
                        break;
                        // Social notifications mark themselves seen and select tab 0, with the
                        // same MainActivity requirement as the service case.
                        case 15: {
                            // Social === 15
                            markNotificationSeen(notificationIds.get(position));
                            ((MainActivity) context).getBottomNavigation().setCurrentItem(0);
                        }
                        break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Row count comes from titles alone.
        return titles.size();
    }

    /**
     * Clears the shared lists in place, so the caller's references see them empty and getItemCount
     * then returns 0.
     */
    public void clearLists() {
        titles.clear();
        times.clear();
        positions.clear();
        seenFlags.clear();
        senderNames.clear();
        types.clear();
        communityIds.clear();
        postIds.clear();
    }

    /**
     * Fills the extras shared by the post and service detail screens; the caller starts the
     * activity afterwards.
     */
    private void putDetailExtras(Intent postDetailsIntent, int position){
        postDetailsIntent.putExtra("post_id", postIds.get(position));
        postDetailsIntent.putExtra("flag", "false");
        postDetailsIntent.putExtra("key", true);
        postDetailsIntent.putExtra("communityId", communityIds.get(position));
        postDetailsIntent.putExtra("index", String.valueOf(positions.get(position)));
        postDetailsIntent.putExtra("userId", UserPrefs.getUserId());
        postDetailsIntent.putExtra("type", types.get(position));
        postDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Sends the id under the key "id" together with the access token. Nothing is done with the
     * response, and a failure is only printed.
     */
    private void markNotificationSeen(String notificationId) {

        // The request runs on the io scheduler and its result is delivered on the main thread.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", notificationId);
        ApiClient.getNotification().setSeenNotification(UserPrefs.getAccessToken(), hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                }, Throwable::printStackTrace);
    }
}
