/*
 * Fetches notifications from the API on an IO thread and updates unread counters and the app badge
 * on the main thread. Unseen message notifications for the current community raise the message
 * counter, and every other unseen item raises the notification counter. The last item's index is
 * then saved, and a broadcast tells listeners to refresh. A 401 error triggers a token refresh,
 * and a successful refresh reruns the whole sync.
 */
package com.garnolio.main.services;

import android.content.Context;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.NotificationsResponse;
import com.garnolio.main.prefs.UserPrefs;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class NotificationSync {

    public static void syncNotifications(final Context appContext) {

        // The request runs on the IO scheduler and results arrive on the main thread, where the
        // Toast, preference and badge updates happen.
        ApiClient.getNotification().getNotifications(UserPrefs.getAccessToken(), 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<NotificationsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                        ApiErrorHandler.handelErrorCodes(e, appContext, false, false, false, false);
                        // The returned code picks the path: 401 is HTTP Unauthorized and leads to
                        // a token refresh, while any other code shows a generic error toast.
                        int errorCode = ApiErrorHandler.handelErrorCodes(e, appContext, false, false, false, false);

                        if (errorCode == 401) {

                            // Each successful refresh calls syncNotifications again; a failed
                            // refresh ends the sync with no message.
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    syncNotifications(appContext);
                                }
                            }, appContext);

                        } else {
                            Toast.makeText(appContext, appContext.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }


                    @Override
                    public void onNext(NotificationsResponse response) {


                        try {


                            // An empty list changes nothing: no counters, no index and no
                            // broadcast.
                            if (response.notifications.size() > 0) {

                                for (int i = 0; i < response.notifications.size(); i++) {

                                    // With three unseen items, two of them messages in the current
                                    // community and one of another type, the message counter rises
                                    // by 2 and the notification counter by 1.
                                    if (!response.notifications.get(i).notificationItemDetails.seen) {

                                        if (response.notifications.get(i).notificationItemDetails.n_type.equals("message") && response.notifications.get(i).notificationItemDetails.communityId.equals(UserPrefs.getCommunityId())) {

                                            UserPrefs.setMessageCounter(UserPrefs.getMessageCounter()+1);

                                            // Each matching message also updates the badge,
                                            // passing the current notification counter and the
                                            // message's post id.
                                            SessionManager.updateBadgeCount(appContext,UserPrefs.getNotificationCounter(), "message", response.notifications.get(i).notificationItemDetails.post_id);

                                        } else {

                                            UserPrefs.setNotificationCounter(UserPrefs.getNotificationCounter()+1);

                                        }
                                    }
                                }


                                // After the loop, the badge is updated once more with the final
                                // notification counter.
                                SessionManager.updateBadgeCount(appContext,UserPrefs.getNotificationCounter(), "", "");

                                // Stores the index of the last item in the list, in the order
                                // returned.
                                UserPrefs.setNotificationIndex(response.notifications.get(response.notifications.size() - 1).notificationItemDetails.index);
                                SessionManager.sendNotificationsBroadcast(appContext);
                            }

                        } catch (Exception e) {
                            // Any exception, such as a null field in an item, stops processing;
                            // counters that were already raised stay raised.
                            e.printStackTrace();
                        }

                    }
                });

    }

}
