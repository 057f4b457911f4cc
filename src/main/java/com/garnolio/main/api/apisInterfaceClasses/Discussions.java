package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.ImageContainer;
import com.garnolio.main.model.PostListResponse;

import l.c_2;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Discussions {
    @GET("posts")
    c_2<PostListResponse> getPosts(@Query("flag") String flag, @Query("date") String date, @Query("access_token") String token);

    /**
     * Same picture path as Profile.getProfileImage, without the type query.
     */
    @GET("{user_id}/picture")
    c_2<ImageContainer> getProfileImage(@Path("user_id") String userId, @Query("access_token") String token);
}
