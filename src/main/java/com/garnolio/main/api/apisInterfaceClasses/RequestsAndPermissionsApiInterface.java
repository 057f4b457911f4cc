/*
 * Declares the Retrofit endpoints for requests and permissions: listing categories, reading
 * permissions, submitting a new permission request as a multipart form, listing the user's own
 * permission requests, and loading one request's details. Retrofit builds the implementation, and
 * each method returns an RxJava Observable of the parsed response. Every call sends the session
 * token as the access_token query parameter, and Retrofit leaves out any @Query whose value is
 * null.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.PostContainer;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.PermissionsResponse;
import com.garnolio.main.model.PostsResponse;

import java.util.ArrayList;


import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import rx.Observable;

public interface RequestsAndPermissionsApiInterface {

    @GET("category/reqpermission")
    Observable<PermissionsResponse> requestsAndPermissions(@Query("access_token") String token);

    @GET("permissions")
    Observable<PermissionsResponse> permissions(@Query("access_token") String token, @Query("id") String id);

    @Multipart
    @POST("request/permission")
    Observable<ApiResponse> addNewRequest(@Query("access_token") String token, @Part ArrayList<MultipartBody.Part> images,
                                       @Part("title") RequestBody issueTitle,
                                       @Part("type") RequestBody postType,
                                       @Part("description") RequestBody description,
                                       @Part("category") RequestBody category,
                                       @Part("category_id") RequestBody issueId,
                                       @Part("unit_name") RequestBody unitName,
                                       @Part("unit_id") RequestBody unitId,
                                       @Part("request_time") RequestBody postTime,
                                       @Part("time_range") RequestBody timeRange,
                                       @Part("contact_number") RequestBody contactNumber,
                                       @Part("email") RequestBody email,
                                       @Part MultipartBody.Part authType,
                                       @Part("start_date") RequestBody startDate,
                                       @Part("end_date") RequestBody end_date,
                                       @Part("code") RequestBody code);

    @GET("me/requests/permission")
    Observable<PostsResponse> getPermissions(@Query("status") String status,
                                          @Query("flag") String flag,
                                          @Query("date") String date,
                                          @Query("access_token") String token);

    /**
     * Uses the same path and query names as getPost in Services, so both return the same
     * PostContainer shape.
     */
    @GET("post/v2")
    Observable<PostContainer> getRequestsDetails(@Query("id") String postId,
                                              @Query("type") String type,
                                              @Query("flag") String flag,
                                              @Query("access_token") String token,
                                              @Query("index") String index);

}
