/*
 * Declares Retrofit GETs for the unversioned posts feed, paged by flag and date, and for a user's
 * picture; Profile declares the same picture path with an added type query.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.ImageContainer;
import com.garnolio.main.model.PostListResponse;


import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface Discussions {
    @GET("posts")
    Observable<PostListResponse> getPosts(@Query("flag") String flag, @Query("date") String date, @Query("access_token") String token);

    @GET("{user_id}/picture")
    Observable<ImageContainer> getProfileImage(@Path("user_id") String userId, @Query("access_token") String token);
}
