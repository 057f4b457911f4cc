/*
 * Declares the Retrofit GET for the versioned posts/v2 feed, paged by flag and date and
 * authenticated by access_token.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.PostListResponse;


import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface Post {
    @GET("posts/v2")
    Observable<PostListResponse> getPosts(@Query("flag") String flag, @Query("date") String date, @Query("access_token") String token);
}
