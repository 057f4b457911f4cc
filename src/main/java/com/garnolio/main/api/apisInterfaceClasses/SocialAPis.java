/*
 * Declares the Retrofit endpoints for acting on a post: paging its comments, liking, adding a
 * comment as JSON or with images as multipart, editing, deleting and reporting. Each method
 * returns an RxJava Observable and sends the session token as access_token. Most writes carry a
 * PostInteraction as the JSON body.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.CommentsResponse;
import com.garnolio.main.model2.PostInteraction;

import java.util.ArrayList;


import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import rx.Observable;

public interface SocialAPis {

    /**
     * index is an int, so it is always sent. The String parameters are omitted by Retrofit when
     * they are null.
     */
    @GET("load/comments")
    Observable<CommentsResponse> getComments(@Query("id") String id,
                                              @Query("type") String type,
                                              @Query("access_token") String token,
                                              @Query("index") int index,
                                              @Query("flag") String flag);

    @POST("like")
    Observable<ApiResponse> like(@Query("access_token") String token, @Body PostInteraction comment);

    @POST("comment")
    Observable<ApiResponse> addComment(@Query("id") String id,
                                    @Query("public_id") String publicId,
                                    @Query("access_token") String token,
                                    @Body PostInteraction comment);

    /**
     * Unlike addComment, id and type travel as form fields rather than query parameters, alongside
     * the image parts.
     */
    @Multipart
    @POST("comment/img")
    Observable<ApiResponse>addCommentV2(@Query("access_token") String token,
                                     @Part("id") RequestBody id,
                                     @Part("type") RequestBody type, @Part ArrayList<MultipartBody.Part> images);

    @PUT("comment")
    Observable<ApiResponse> editComment(@Query("access_token") String token,  @Body PostInteraction comment);

    @HTTP(method = "DELETE", path = "comment", hasBody = true)
    Observable<ApiResponse> deleteComment(@Query("access_token") String token, @Body PostInteraction comment);

    @PUT("report")
    Observable<ApiResponse> reportPost(@Query("access_token") String token, @Body PostInteraction comment);

    
}
