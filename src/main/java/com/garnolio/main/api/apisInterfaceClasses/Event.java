/*
 * Declares Retrofit calls for community events: listing, multipart creation, joining, removal and
 * detail fetches. Listing is a POST, so an EventRequest body travels with the flag and date paging
 * queries; joinEvent and deletePost reuse the same request type. All calls authenticate through
 * access_token.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.PostDetailResponse;
import com.garnolio.main.model.EventListResponse;
import com.garnolio.main.model2.EventRequest;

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

public interface Event {

    @POST("events/v2")
    Observable<EventListResponse> getEvents(@Query("flag") String flag,
                                             @Query("date") String date,
                                             @Query("access_token") String token,
                                             @Body EventRequest account);

    /**
     * Every field is its own multipart part, dates and cost included. The dates are sent as
     * whatever text the caller puts in each RequestBody, since no formatting happens here. Image
     * parts carry their own names.
     */
    @Multipart
    @POST("event")
    Observable<Object> create(@Query("access_token") String token,
                       @Part ArrayList<MultipartBody.Part> images,
                       @Part("title") RequestBody title,
                       @Part("description") RequestBody description,
                       @Part("start_date") RequestBody startDate,
                       @Part("end_date") RequestBody endDate,
                       @Part("cost") RequestBody cost,
                       @Part("location") RequestBody location);

    @POST("event/join")
    Observable<ApiResponse> joinEvent(@Query("id") String id,
                                    @Query("access_token") String token,
                                    @Body EventRequest account);

    /**
     * Removal is a PUT to post with the event in the body, the same endpoint that Discussion and
     * Issue use for their removals.
     */
    @PUT("post")
    Observable<ApiResponse> deletePost(@Query("access_token") String token,
                              @Body EventRequest account);

    /**
     * getPost fetches the paged detail with an index, while getEvent calls the unversioned post
     * path with only an id; both parse into PostDetailResponse.
     */
    @GET("post/V2")
    Observable<PostDetailResponse> getPost(@Query("id") String postId,
                                    @Query("type") String type,
                                    @Query("flag") String flag,
                                    @Query("access_token") String token,
                                    @Query("index") String index);

    @GET("post")
    Observable<PostDetailResponse> getEvent(@Query("id") String postId,
                                     @Query("access_token") String token);

}
