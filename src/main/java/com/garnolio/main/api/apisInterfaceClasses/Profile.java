/*
 * Declares Retrofit calls for a user's account. They cover unit details and location, profile
 * picture upload, removal and fetch, and profile reads. They also cover edits to privacy,
 * notification, password, contact, about, property and secondary-account settings. The per-user
 * calls put the user id in the path, and every edit sends the whole UserProfile body as JSON.
 * addProperty and changeAddress instead carry no path id and rely on the token alone.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.AccountInfo;
import com.garnolio.main.model.ImageContainer;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.UnitInfoResponse;
import com.garnolio.main.model.UnitLocationResponse;
import com.garnolio.main.model2.UnitLocationRequest;
import com.garnolio.main.model2.UserProfile;


import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface Profile {

    @GET("unit")
    Observable<UnitInfoResponse> getUnit(@Query("id") String unitId,
                                  @Query("access_token") String token);

    /**
     * The unit location is read by GET and written by POST to the same path, and both return
     * UnitLocationResponse.
     */
    @GET("unit/location")
    Observable<UnitLocationResponse> getUnitLocation(@Query("access_token") String token,
                                  @Query("unit_id") String unitId);

    @POST("unit/location")
    Observable<UnitLocationResponse> setUnitLocation(@Query("access_token") String token,
                                         @Body UnitLocationRequest request);

    /**
     * type is an extra query on the picture request, and Retrofit drops a null type from the URL.
     */
    @GET("{user_id}/picture")
    Observable<ImageContainer> getProfileImage(@Path("user_id") String id,
                                        @Query("access_token") String token,
                                        @Query("type") String type);

    /**
     * Upload and removal share a multipart PUT to the user's picture path. Upload sends the
     * caller-built picture part, which carries its own field name and filename.
     */
    @Multipart
    @PUT("{user_id}/picture")
    Observable<ApiResponse> updateProfilePic(@Path("user_id") String id,
                                    @Query("access_token") String token,
                                    @Part MultipartBody.Part picture);

    /**
     * Removal sends a single part named empty that holds the given string instead of an image.
     */
    @Multipart
    @PUT("{user_id}/picture")
    Observable<ApiResponse> removeProfilePic(@Path("user_id") String id,
                                    @Query("access_token") String token,
                                    @Part("empty") String empty);

    /**
     * Each {user_id} path here rejects a null id, and Retrofit throws before any request is sent.
     */
    @GET("{user_id}/profile")
    Observable<AccountInfo> getProfile(@Path("user_id") String id,
                              @Query("access_token") String token);

    @PUT("{user_id}/profile")
    Observable<ApiResponse> editPrivacySettings(@Path("user_id") String id,
                                @Query("access_token") String token,
                             @Body UserProfile user);

    @PUT("{user_id}/notification")
    Observable<ApiResponse> editNotificationSettings(@Path("user_id") String id,
                                      @Query("access_token") String token,
                                      @Body UserProfile user);

    @PUT("{user_id}/password")
    Observable<ApiResponse> changePassword(@Path("user_id") String id,
                                  @Query("access_token") String token,
                                  @Body UserProfile user);

    /**
     * editContacts, editAbout, editProperties and editSecondaryAccounts return an untyped Object,
     * so subscribers read the reply without a model, unlike the edits that return ApiResponse.
     */
    @PUT("{user_id}/contact_details")
    Observable<Object> editContacts(@Path("user_id") String id,
                                @Query("access_token") String token,
                                @Body UserProfile user);

    @PUT("{user_id}/about")
    Observable<Object> editAbout(@Path("user_id") String id,
                                @Query("access_token") String token,
                                @Body UserProfile user);

    @PUT("{user_id}/properties")
    Observable<Object> editProperties(@Path("user_id") String id,
                                @Query("access_token") String token,
                                @Body UserProfile user);

    @PUT("{user_id}/secondary_accounts")
    Observable<Object> editSecondaryAccounts(@Path("user_id") String id,
                                @Query("access_token") String token,
                                @Body UserProfile user);

    /**
     * Adds a unit to the token's user from the UserProfile body, with no user id in the path.
     */
    @PUT("add/unit")
    Observable<ApiResponse> addProperty(@Query("access_token") String token,
                              @Body UserProfile user);

    @PUT("modify/address")
    Observable<ApiResponse> changeAddress(@Query("access_token") String token,
                                 @Body UserProfile user);
}
