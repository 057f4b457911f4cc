/*
 * Declares Retrofit calls for paged notifications, for marking notifications as seen and for
 * listing announcements.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.AnnouncementsResponse;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.NotificationsResponse;

import java.util.HashMap;


import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import rx.Observable;

public interface Notification {
    /**
     * pageNumber is a primitive int, so a page value is always sent, unlike the nullable string
     * paging parameters elsewhere.
     */
    @GET("notifications/v2")
    Observable<NotificationsResponse> getNotifications(@Query("access_token") String token,
                                                @Query("page") int pageNumber);

    /**
     * The body is a free-form string map serialized as a JSON object, so the caller chooses its
     * keys.
     */
    @PUT("notification/seen")
    Observable<ApiResponse> setSeenNotification(@Query("access_token") String token, @Body HashMap<String, String> body);

    @GET("announcements")
    Observable<AnnouncementsResponse> getAnnouncements(@Query("access_token") String token,
                                                @Query("date") String date,
                                                @Query("flag") String flag);
}
