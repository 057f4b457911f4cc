/*
 * Receives Firebase Cloud Messaging data messages, updates stored counters and badge state, and
 * turns each message into a system notification that opens a screen chosen by the message type.
 * onMessageReceived copies the payload into instance fields and updates UserPrefs. It then posts a
 * badge and broadcast update to the main looper, checks that the sender's community state is "1",
 * and calls showNotification. showNotification maps the type string to an action constant and the
 * action to an Intent with extras, then posts it with a manually played ringtone. It reads the
 * fields filled by onMessageReceived, so they must be set before it runs.
 */
package com.garnolio.main.pushNotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garnolio.main.R;
import com.garnolio.main.activities.ChattingScreen;
import com.garnolio.main.activities.FinancialRequestDetails;
import com.garnolio.main.activities.FinancialScreen;
import com.garnolio.main.activities.GeneralAnnouncements;
import com.garnolio.main.activities.InviteHouseHoldMembers;
import com.garnolio.main.activities.InvoiceDetailsActivity;
import com.garnolio.main.activities.IssueDetails;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.MerchantProductsScreen;
import com.garnolio.main.activities.PostDetailsScreen;
import com.garnolio.main.activities.ProfileScreen;
import com.garnolio.main.activities.ProjectDetailsScreen;
import com.garnolio.main.activities.RequestsAndPermissionsDetailsScreen;
import com.garnolio.main.activities.ServicesDetailsScreen;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.logging.AppLogger;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FirebaseService extends FirebaseMessagingService {

    /**
     * Shared by every instance in the process, and reset to 1 only when the process restarts. It
     * serves as both the PendingIntent request code and the notification id, and it is incremented
     * after each posted notification, so ids 1, 2, 3 do not replace one another.
     */
    public static int notificationCounter = 1;
    /**
     * Filled from the payload in onMessageReceived and read again by showNotification, so they
     * hold only the latest message. For a "newupdate" message, itemId, senderId, senderName and
     * communityId are not refreshed and keep the previous message's values.
     */
    String senderId = "", senderName = "", communityId = "", message = "", dunningValue = "";
    String notificationType = "";
    String itemId = "";

    /**
     * Reused for every notification and cleared before the type is added, so each analytics event
     * carries only the notification type.
     */
    HashMap<String, Object> analyticsParams = new HashMap<>();

    // Notification actions, selected from the notification type
    private static final int Issues = 0;
    /**
     * Each constant must stay distinct, because both switches in showNotification use them as case
     * labels to get from a type string to a screen.
     */
    private static final int Post = 1;
    private static final int service_request = 5;
    private static final int GeneralAnnouncements = 6;
    private static final int user_chat = 7;
    private static final int user_profile = 8;
    private static final int new_update = 9;
    private static final int financial = 10;
    private static final int financial_request_details = 11;
    private static final int service_requests = 12;
    private static final int shop_products = 13;
    private static final int invite_household_members = 14;
    private static final int main_screen = 15;
    private static final int invoice = 17;
    private static final int rate_my_order = 18;
    private static final int request_and_permission = 19;
    private static final int project = 20;

    /**
     * Called when message is received.
     *
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            // Any exception from the parsing or lookups below ends in the catch, and the message
            // is then dropped without a notification.
            try {

                // type and message are required: if either is missing, the else branch below
                // returns. value is optional and is only read for invoice notifications.
                notificationType = remoteMessage.getData().get("type");
                message = remoteMessage.getData().get("message");
                dunningValue = remoteMessage.getData().get("value");


                if (notificationType != null && message != null) {

                    // A "newupdate" message skips counting, the badge update and the community
                    // check, and goes straight to showNotification.
                    if (!notificationType.equals("newupdate")) {

                        itemId = remoteMessage.getData().get("item_id");
                        senderId = remoteMessage.getData().get("sender_id");
                        senderName= remoteMessage.getData().get("sender_name");
                        String index = remoteMessage.getData().get("index");
                        communityId = remoteMessage.getData().get("community_id");

                        // index must be a decimal integer. A null or text such as "abc" throws
                        // NumberFormatException, which the catch swallows, so nothing is shown.
                        int notificationIndex = Integer.parseInt(index);


                        // Check if notification is not message count it
                        if (notificationType.equals("message")) {
                            // Chat messages increase only the message counter. Rate-order messages
                            // store the order for a later rating prompt. Every other type
                            // increases the general notification counter, which the badge update
                            // below reads.
                            UserPrefs.setMessageCounter(UserPrefs.getMessageCounter() + 1);
                        }
                        else if (notificationType.equals("shopOrR")) {

                            UserPrefs.setRateOrderFlag(true);
                            UserPrefs.setRateOrderId(itemId);
                            UserPrefs.setRateOrderMerchantName(senderName);
                            // This fixed id is read again in showNotification, so a newer
                            // rate-order notification replaces the previous one instead of
                            // stacking.
                            UserPrefs.setRateOrderNotificationId(123);

                        }
                        else
                            UserPrefs.setNotificationCounter(UserPrefs.getNotificationCounter() + 1);

                        // Set notification index.
                        UserPrefs.setNotificationIndex(notificationIndex);

                        // Update Counter.
                        final String pushType = notificationType, pushItemId = itemId;
                        // Badge and broadcast work is posted to the main looper because
                        // onMessageReceived runs on a background thread.
                        Handler mainHandler = new Handler(Looper.getMainLooper()) {

                            // This runs later on the main looper. It uses the type and item id
                            // copied when posted, so a following message cannot change them.
                            @Override
                            public void handleMessage(Message message) {
                                Context context = getApplicationContext();


                                // The counter is read when the handler runs, after the increment
                                // above has been stored.
                                SessionManager.updateBadgeCount(context, UserPrefs.getNotificationCounter(), pushType, pushItemId);

                                if (pushType.equals("shopOrR"))
                                    SessionManager.sendRateOrderBroadcast(getApplicationContext());
                                else
                                    SessionManager.sendNotificationsBroadcast(getApplicationContext());
                            }
                        };

                        // handleMessage does not read the what or obj values; the message only
                        // serves to trigger it.
                        Message myMessage = mainHandler.obtainMessage(0, "");
                        myMessage.sendToTarget();

                        //get the current communities list
                        List<String> items = new ArrayList<>(Arrays.asList(UserPrefs.getCommunitiesListIds().split(",")));
                        // The two comma-separated prefs are parallel lists, where the state at
                        // position i belongs to the community id at position i. With ids "4,9" and
                        // states "1,0", community 9 maps to "0" and no notification is shown. An
                        // id missing from the list gives index -1, so get throws and the catch
                        // drops the message.
                        List<String> status = new ArrayList<>(Arrays.asList(UserPrefs.getCommunitiesStates().split(",")));
                        AppLogger.debug("Community id " + communityId);
                        String communityStatus = status.get(items.indexOf(communityId));

                        AppLogger.debug("Community status " + communityStatus);

                        // show the notification only when the community status is "1"
                        if (!communityStatus.equals("1"))
                            return;

                    }

                    // Reached for every "newupdate" message, and for other types only when their
                    // community state is "1".
                    showNotification(message, notificationType, itemId, senderId, senderName);

                } else {
                    // Returning here also skips the notification-payload log below.
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification payload is only logged; whether a notification is shown depends
            // only on the data payload handled above.
            Log.d("FCM Service", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     * Pass notification type to intent with the item id
     */
    private void showNotification(String message, String type, String itemId, String senderId, String name) {
        Intent intent;
        // action stays -1 for a type that is not listed, which selects the default case of the
        // second switch.
        int action = -1;

        //Analytics
        if (analyticsParams != null)
            analyticsParams.clear();
        else
            analyticsParams = new HashMap<>();
        analyticsParams.put("Notification Type", type);
        // The event is sent while the notification is being built, before any tap by the user.
        Analytics.trackEventWithProperties("NOTIFICATIONS", "Open a Notification", analyticsParams, null, null, null);

        // Consider in certain pages we don't need to send item id

        boolean pdVilliage = false;

        // send notification id according to the notification type
        switch (type) {
            // Several type strings share one action: the four post kinds all open the post screen,
            // and "social" and "invitation_entry" both open the main screen.
            case "issue":
                action = Issues;
                break;
            case "discussion":
            case "classified":
            case "recommendation":
            case "event":
                action = Post;
                break;

            case "request":
                action = service_request;
                break;
            case "announcement":
                action = GeneralAnnouncements;
                break;
            case "message":
                action = user_chat;
                break;
            case "profile":
                action = user_profile;
                break;
            case "newupdate":
                action = new_update;
                break;

            case "cheque":
                action = financial;
                break;

            case "cheques_requests":
                action = financial_request_details;
                break;

            case "service":
                action = service_requests;
                break;

            case "shop":
                action = shop_products;
                break;

            case "shopOrR":
                action = rate_my_order;
                break;

            case "family":
                action = invite_household_members;
                break;


            case "social":
            case "invitation_entry":
                action = main_screen;
                break;

            case "invoice_dunning":
                action = invoice;
                break;

            case "request_permission":
                action = request_and_permission;
                break;
            case "project":
                action = project;

                break;

        }

        // Cases that set pdVilliage get the shared extras in the block after this switch; the
        // other cases set their own extras here.
        switch (action) {
            case Issues:
                // issues details screen
                intent = new Intent(getApplicationContext(), IssueDetails.class);
                pdVilliage = true;
                break;
            case Post:
                intent = new Intent(getApplicationContext(), PostDetailsScreen.class);
                pdVilliage = true;
                break;

            case service_request:
                intent = new Intent(getApplicationContext(), ServicesDetailsScreen.class);
                pdVilliage = true;
                break;

            case GeneralAnnouncements:
                // Announcements set their own key, community id and CLEAR_TOP flag instead of
                // using the shared extras block.
                intent = new Intent(getApplicationContext(), GeneralAnnouncements.class);
                intent.putExtra("key", true);
                intent.putExtra("communityId", communityId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case user_chat:
                intent = new Intent(getApplicationContext(), ChattingScreen.class);
                // Chat also gets the shared extras, so itemId is sent both as msg_id and as
                // post_id.
                intent.putExtra("msg_id", itemId);
                pdVilliage = true;
                break;
            case user_profile:
                intent = new Intent(getApplicationContext(), ProfileScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case new_update:
                // No notification is built here: the account is switched for the stored community,
                // and the method returns before the PendingIntent step.
                SessionManager.switchAccount3(UserPrefs.getCommunityId(), this, false);
                return;

            case financial:
                intent = new Intent(getApplicationContext(), FinancialScreen.class);
                intent.putExtra("unit_id", itemId);
                intent.putExtra("communityId", communityId);
                break;
            case financial_request_details:
                intent = new Intent(getApplicationContext(), FinancialRequestDetails.class);
                intent.putExtra("request_id", itemId);
                intent.putExtra("communityId", communityId);
                break;

            case service_requests:
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("navigation_extra", "services_page");
                break;

            case request_and_permission:
                intent = new Intent(getApplicationContext(), RequestsAndPermissionsDetailsScreen.class);
                pdVilliage = true;
                break;

            case project:
                intent = new Intent(getApplicationContext(), ProjectDetailsScreen.class);
                intent.putExtra("notification", true);
                pdVilliage = true;
                break;

            case shop_products:

                // Without an item id, the shop page of MainActivity opens instead of a single
                // merchant's products.
                if (itemId != null) {
                    intent = new Intent(getApplicationContext(), MerchantProductsScreen.class);
                    intent.putExtra("merchant_id", itemId);
                } else {
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("navigation_extra", "shop_page");
                }
                break;
            case rate_my_order:
                // The name parameter holds senderName, as passed by onMessageReceived, and is used
                // here as the merchant name.
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("rate_order_id", itemId);
                intent.putExtra("rate_order_merchant_name", name);
                break;

            case invite_household_members:
                intent = new Intent(getApplicationContext(), InviteHouseHoldMembers.class);
                intent.putExtra("invite_household", "invite_household");
                break;

            case invoice:
                intent = new Intent(getApplicationContext(), InvoiceDetailsActivity.class);
                intent.putExtra("invoice_id", itemId);
                // Reads the message and dunningValue fields; this is the only place dunningValue
                // is used.
                intent.putExtra("dunning_message", message);
                intent.putExtra("dunning_value", dunningValue);
                break;

            case main_screen:
                intent = new Intent(getApplicationContext(), MainActivity.class);
                break;

            default:
                intent = null;
                break;
        }

        // Shared extras for the detail screens: itemId is sent as post_id, senderId as user_id and
        // communityId as communityId, and CLEAR_TOP is added.
        if (pdVilliage) {
            intent.putExtra("name", name);
            intent.putExtra("post_id", itemId);
            intent.putExtra("flag", "false");
            intent.putExtra("type", type);
            intent.putExtra("index", "");
            intent.putExtra("key", true);
            intent.putExtra("activity_back", "true");
            intent.putExtra("communityId", communityId);
            intent.putExtra("user_id", senderId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        try {
            if (type.equals("newupdate"))
                return;

            // The request code follows the notification counter, so each notification keeps its
            // own PendingIntent. FLAG_CANCEL_CURRENT makes the new extras take effect.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationCounter /* Request code */, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // One id names both the builder's channel and the channel created below for Android
            // 8.0 and newer, where a notification is shown only on an existing channel.
            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(message);
            notificationBuilder.setAutoCancel(true);
            // The builder and the channel are both silent; the sound comes from the default
            // ringtone played after notify.
            notificationBuilder.setSound(null);
            notificationBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // If a channel with this id already exists, Android keeps its settings, so calling
                // this on every message leaves it unchanged.
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
            // Both branches notify and then play the ringtone. They differ only in that a
            // "shopOrR" message in the else branch uses the stored rate-order id, and
            // notificationCounter advances even then.
            if (pdVilliage) {
                if (notificationManager != null)
                    notificationManager.notify(notificationCounter, notificationBuilder.build());

                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
                notificationCounter++;
            } else {
                // rate my order notifications use their own notification id
                if (notificationManager != null) {
                    if (type.equals("shopOrR"))
                        notificationManager.notify(UserPrefs.getRateOrderNotificationId(), notificationBuilder.build());
                    else
                        notificationManager.notify(notificationCounter, notificationBuilder.build());
                }

                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
                notificationCounter++;

            }

        } catch (Exception e) {
            // Failures while building or posting are printed and dropped. If the exception comes
            // before the increment, the counter is not advanced.
            e.printStackTrace();
        }
    }

}
