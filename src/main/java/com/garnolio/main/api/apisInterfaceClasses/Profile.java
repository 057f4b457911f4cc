package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.AccountInfo;
import com.garnolio.main.model.ImageContainer;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.UnitInfoResponse;
import com.garnolio.main.model.UnitLocationResponse;
import com.garnolio.main.request.UnitLocationRequest;
import com.garnolio.main.model2.UserProfile;

import l.c_2;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Profile {

    @GET("unit")
    c_2<UnitInfoResponse> getUnit(@Query("id") String unitId,
                                  @Query("access_token") String token);

    /**
     * Location is read and written on the same path; both calls return UnitLocationResponse.
     */
    @GET("unit/location")
    c_2<UnitLocationResponse> getUnitLocation(@Query("access_token") String token,
                                  @Query("unit_id") String unitId);

    @POST("unit/location")
    c_2<UnitLocationResponse> setUnitLocation(@Query("access_token") String token,
                                         @Body UnitLocationRequest request);

    /**
     * A null type is dropped from the query, matching the Discussions variant that never sends it.
     */
    @GET("{user_id}/picture")
    c_2<ImageContainer> getProfileImage(@Path("user_id") String id,
                                        @Query("access_token") String token,
                                        @Query("type") String type);

    @Multipart
    @PUT("{user_id}/picture")
    c_2<ApiResponse> updateProfilePic(@Path("user_id") String id,
                                    @Query("access_token") String token,
                                    @Part MultipartBody.Part picture);

    /**
     * Removal reuses the upload path, sending a string part named empty instead of a file part.
     */
    @Multipart
    @PUT("{user_id}/picture")
    c_2<ApiResponse> removeProfilePic(@Path("user_id") String id,
                                    @Query("access_token") String token,
                                    @Part("empty") String empty);

    /**
     * Reads and privacy edits share the profile path: GET returns AccountInfo, PUT sends a
     * UserProfile.
     */
    @GET("{user_id}/profile")
    c_2<AccountInfo> getProfile(@Path("user_id") String id,
                              @Query("access_token") String token);

    @PUT("{user_id}/profile")
    c_2<ApiResponse> editPrivacySettings(@Path("user_id") String id,
                                @Query("access_token") String token,
                             @Body UserProfile user);

    @PUT("{user_id}/notification")
    c_2<ApiResponse> editNotificationSettings(@Path("user_id") String id,
                                      @Query("access_token") String token,
                                      @Body UserProfile user);

    /**
     * Each settings edit PUTs a whole UserProfile to its own path; some return ApiResponse, the
     * rest an untyped Object.
     */
    @PUT("{user_id}/password")
    c_2<ApiResponse> changePassword(@Path("user_id") String id,
                                  @Query("access_token") String token,
                                  @Body UserProfile user);

    @PUT("{user_id}/contact_details")
    c_2<Object> editContacts(@Path("user_id") String id,
                                @Query("access_token") String token,
                                @Body UserProfile user);

    @PUT("{user_id}/about")
    c_2<Object> editAbout(@Path("user_id") String id,
                                @Query("access_token") String token,
                                @Body UserProfile user);

    @PUT("{user_id}/properties")
    c_2<Object> editProperties(@Path("user_id") String id,
                                @Query("access_token") String token,
                                @Body UserProfile user);

    @PUT("{user_id}/secondary_accounts")
    c_2<Object> editSecondaryAccounts(@Path("user_id") String id,
                                @Query("access_token") String token,
                                @Body UserProfile user);

    /**
     * addProperty and changeAddress carry no user id in the path, only the token.
     */
    @PUT("add/unit")
    c_2<ApiResponse> addProperty(@Query("access_token") String token,
                              @Body UserProfile user);

    @PUT("modify/address")
    c_2<ApiResponse> changeAddress(@Query("access_token") String token,
                                 @Body UserProfile user);
}
