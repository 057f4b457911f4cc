/*
 * Declares Retrofit calls for the token lifecycle and sign-up: obtaining, refreshing, switching
 * and revoking access tokens, and registering primary and secondary users. Each call returns a
 * cold RxJava 1 Observable, so no request is sent until something subscribes.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model2.RefreshTokenRequest;
import com.garnolio.main.model2.RegisterRequest;
import com.garnolio.main.model2.AccountRequest;


import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface Auth {
    /**
     * login and refreshToken both POST to auth/token and differ only in the body they serialize,
     * AccountRequest or RefreshTokenRequest.
     */
    @POST("auth/token")
    Observable<LoginResponse> login(@Body AccountRequest account);

    @POST("auth/token")
    Observable<LoginResponse> refreshToken(@Body RefreshTokenRequest refreshToken);

    @GET("auth/switch/account")
    Observable<LoginResponse> switchAccount(@Query(value = "access_token") String accessToken, @Query(value = "community_id") String communityId);

    @POST("auth/revoke")
    Observable<ApiResponse> revokeToken(@Query("access_token") String token, @Body AccountRequest refreshToken);

    @POST("auth/user")
    Observable<ApiResponse> registerPrimary(@Body RegisterRequest registerObject);

    @POST("auth/invite")
    Observable<ApiResponse> registerSecondary(@Body RegisterRequest registerObject);
}
