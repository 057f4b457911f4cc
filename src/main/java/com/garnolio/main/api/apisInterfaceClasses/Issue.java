/*
 * Declares Retrofit calls for reporting and tracking issues. They cover a multipart create with
 * images and location, the user's own issues filtered by status and paged by flag and date, public
 * issues, a single-post fetch, a status change and removal. fetch and getPosts send the same
 * filters to me/issues and its v2 path and differ only in result type. closeIssue and deletePost
 * both PUT an IssueRequest, to postService/status and to post.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.PostContainer;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.PostsResponse;
import com.garnolio.main.model.IssuesResponse;
import com.garnolio.main.model2.IssueRequest;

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

public interface Issue {

    /**
     * Returns an untyped Object, so the subscriber must interpret the JSON itself.
     */
    @GET("me/issues")
    Observable<Object> fetch(@Query("status") String status,
                                                   @Query("flag") String flag,
                                                   @Query("date") String date,
                                                   @Query("access_token") String token);

    /**
     * Every text field, including longitude, latitude and location_flag, is a separate multipart
     * part that the caller builds as a RequestBody. Coordinates therefore travel as text, and
     * nothing here validates them. The result is an untyped Object.
     */
    @Multipart
    @POST("issue")
    Observable<Object> create(@Query("access_token") String token,
                       @Part ArrayList<MultipartBody.Part> images,
                       @Part("title") RequestBody title,
                       @Part("description") RequestBody description,
                       @Part("category") RequestBody category,
                       @Part("type") RequestBody type,
                       @Part("unit_name") RequestBody unit_name,
                       @Part("unit_id") RequestBody unit_id,
                       @Part("location") RequestBody location,
                       @Part("location_flag") RequestBody location_flag,
                       @Part("longitude") RequestBody longitude,
                       @Part("latitude") RequestBody latitude);

    @GET("me/issues/v2")
    Observable<PostsResponse> getPosts(@Query("status") String status,
                                                   @Query("flag") String flag,
                                                   @Query("date") String date,
                                                   @Query("access_token") String token);


    @GET("post/v2")
    Observable<PostContainer> getPost(@Query("id") String postId,
                               @Query("type") String type,
                               @Query("flag") String flag,
                               @Query("access_token") String token,
                               @Query("index") String index);

    @PUT("postService/status")
    Observable<ApiResponse> closeIssue(@Query("access_token") String token,
                              @Body IssueRequest issueRequest);

    @PUT("post")
    Observable<ApiResponse> deletePost(@Query("access_token") String token,
                              @Body IssueRequest issueRequest);

    /**
     * Public issues take no status filter, only the flag and date paging values.
     */
    @GET("issues/v2")
    Observable<IssuesResponse> getPublicIssues(@Query("flag") String flag,
                                      @Query("date") String date,
                                      @Query("access_token") String token);

}
