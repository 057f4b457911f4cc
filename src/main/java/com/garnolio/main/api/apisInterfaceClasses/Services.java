/*
 * Declares the Retrofit endpoints for service requests: listing the user's requests, loading one
 * post, creating a request as a multipart form, and changing, closing, deleting or rating an
 * existing post. Listing and creation each come in two forms. fetch and create return
 * Observable<Object>, so callers get whatever the configured converter produces for an untyped
 * body. getPosts and addNewService use the v2 paths and return typed responses. The four PUT
 * methods send a PostRequest as JSON, so the server's action depends on which fields the caller
 * fills in. Null @Query values are left out of the URL.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.PostContainer;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.PostsResponse;
import com.garnolio.main.model2.PostRequest;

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

public interface Services {

    @GET("me/requests/v2")
    Observable<PostsResponse> getPosts(@Query("status") String status,
                                    @Query("flag") String flag,
                                    @Query("date") String date,
                                    @Query("access_token") String token);

    /**
     * Takes the same query names as getPosts but calls the older path and returns an untyped
     * result.
     */
    @GET("me/requests")
    Observable<Object> fetch(@Query("status") String status,
                          @Query("flag") String flag,
                          @Query("date") String date,
                          @Query("access_token") String token);

    @GET("post/v2")
    Observable<PostContainer> getPost(@Query("id") String postId,
                                   @Query("type") String type,
                                   @Query("flag") String flag,
                                   @Query("access_token") String token,
                                   @Query("index") String index);

    /**
     * This multipart form has no category_id or email field. Null RequestBody arguments are
     * skipped, and an empty images list sends no file parts.
     */
    @Multipart
    @POST("request")
    Observable<Object> create(@Query("access_token") String token, @Part ArrayList<MultipartBody.Part> images,
                           @Part("title") RequestBody issueTitle,
                           @Part("description") RequestBody description,
                           @Part("category") RequestBody category,
                           @Part("type") RequestBody type,
                           @Part("unit_name") RequestBody unitName,
                           @Part("unit_id") RequestBody unitId,
                           @Part("request_time") RequestBody postTime,
                           @Part("time_range") RequestBody timeRange,
                           @Part("contact_number") RequestBody contactNumber);

    /**
     * The v2 form adds category_id, email, items, alternative contact, payment method and vendor
     * fields to the older create form. authType is a prebuilt part that carries its own field
     * name.
     */
    @Multipart
    @POST("request/v2")
    Observable<ApiResponse> addNewService(@Query("access_token") String token, @Part ArrayList<MultipartBody.Part> images,
                                       @Part("title") RequestBody issueTitle,
                                       @Part("description") RequestBody description,
                                       @Part("category") RequestBody category,
                                       @Part("category_id") RequestBody issueId,
                                       @Part("unit_name") RequestBody unitName,
                                       @Part("unit_id") RequestBody unitId,
                                       @Part("request_time") RequestBody postTime,
                                       @Part("time_range") RequestBody timeRange,
                                       @Part("contact_number") RequestBody contactNumber,
                                       @Part("email") RequestBody email,
                                       @Part("items") RequestBody items,
                                       @Part("alternative_mobile_number") RequestBody alternative_mobile_number,
                                       @Part("alternative_user_name") RequestBody alternative_user_name,
                                       @Part("payment_method") RequestBody payment_method,
                                       @Part("vendor_id") RequestBody vendor_id,
                                       @Part("vendor_name") RequestBody vendor_name,
                                       @Part MultipartBody.Part authType);

    /**
     * updateRequestStatus and closeRequest use the same verb, path and body type. The status the
     * server applies comes from the PostRequest the caller builds.
     */
    @PUT("post/status")
    Observable<ApiResponse> updateRequestStatus(@Query("access_token") String token, @Body PostRequest request);

    @PUT("post/status")
    Observable<ApiResponse> closeRequest(@Query("access_token") String token, @Body PostRequest request);

    /**
     * Deletion uses PUT on the post path, not an HTTP DELETE, and the post is identified inside
     * the body.
     */
    @PUT("post")
    Observable<ApiResponse> deletePost(@Query("access_token") String token, @Body PostRequest request);


    @PUT("request/rate")
    Observable<ApiResponse> rateService(@Query("access_token") String token, @Body PostRequest request);

}
