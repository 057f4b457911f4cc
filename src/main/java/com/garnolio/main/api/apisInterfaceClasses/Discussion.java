/*
 * Declares Retrofit calls for discussion posts: multipart creation with images, paged listing,
 * single-post fetch and removal. Removal is a PUT to post that carries DiscussionParams in the
 * body, not an HTTP DELETE.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.PostContainer;
import com.garnolio.main.model.Discussion2;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model2.DiscussionParams;

import java.util.ArrayList;


import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import rx.Observable;

public interface Discussion {

    /**
     * Each RequestBody becomes a form-data part under its annotated name. Each MultipartBody.Part
     * in images is appended exactly as the caller built it, so the caller sets each image's field
     * name and filename. The result is an untyped Object, which leaves parsing to the subscriber.
     */
    @Multipart
    @POST("discussion")
    Observable<Object> create(@Part("title") RequestBody title,
                       @Part ArrayList<MultipartBody.Part> images,
                       @Part("description") RequestBody description,
                       @Part("type") RequestBody type,
                       @Part("cost") RequestBody cost,
                       @Query("access_token") String token);

    /**
     * type, flag and date are passed through unchanged as query strings, and nothing here checks
     * their format.
     */
    @GET("discussion/v2")
    Observable<Discussion2> getDiscussions(@Query("type") String type,
                                    @Query("flag") String flag,
                                    @Query("date") String date,
                                    @Query("access_token") String token);

    @GET("post/v2")
    Observable<PostContainer> getPost(@Query("id") String postId,
                                    @Query("type") String type,
                                    @Query("flag") String flag,
                                    @Query("access_token") String token,
                                    @Query("index") String index);

    @PUT("post")
    Observable<ApiResponse> deletePost(@Query("access_token") String token,
                              @Body DiscussionParams discussionParams);

}
