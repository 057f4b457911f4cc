package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.data.model.EntryPassesResponse;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.BeachPassInvitesResponse;
import com.garnolio.main.model.UnitUsersResponse;
import com.garnolio.main.model.PassTypesResponse;
import com.garnolio.main.data.model.InvitesResponse;
import com.garnolio.main.model2.BeachPassRequest;
import com.garnolio.main.model2.ExtendTenancyRequest;
import com.garnolio.main.model2.AccountRequest;

import l.c_2;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface Invite {

    @GET("invites")
    c_2<InvitesResponse> getInvites(@Query("access_token") String token);

    @POST("invite")
    c_2<ApiResponse> inviteNeighbour(@Query("access_token") String token,
                               @Body ExtendTenancyRequest tenancyObject);

    /**
     * Sends app_id alongside the code; a null app_id is dropped from the query.
     */
    @GET("invite/code")
    c_2<ApiResponse> verifyInviteCode(@Query("access_token") String token,
                                @Query("code") String code,
                                @Query("app_id") String appId);

    @POST("tenant")
    c_2<ApiResponse> addTenant(@Query("access_token") String token,
                              @Body ExtendTenancyRequest object);

    /**
     * Extending a lease is a PUT taking the same ExtendTenancyRequest as addTenant and
     * inviteNeighbour.
     */
    @PUT("increase/lease")
    c_2<ApiResponse> extendTenant(@Query("access_token") String token,
                              @Body ExtendTenancyRequest object);

    @HTTP(method = "DELETE", path = "remove/visitor", hasBody = true)
    c_2<ApiResponse> removeInvite(@Query("access_token") String token,
                              @Query("id") String viditorId);

    /**
     * generateQR, addEntryPass and generateBeachPass all send a BeachPassRequest body but post to
     * different paths.
     */
    @POST("qr/code")
    c_2<ApiResponse> generateQR(@Query("access_token") String token,
                                        @Body BeachPassRequest object);

    @POST("gate/createInvite")
    c_2<ApiResponse> addEntryPass(@Query("access_token") String token,
                               @Body BeachPassRequest object);

    @GET("gate/getInvitations")
    c_2<EntryPassesResponse> getEntryPasses(@Query("access_token") String token);

    @POST("beach/pass")
    c_2<ApiResponse> generateBeachPass(@Query("access_token") String token,
                                        @Body BeachPassRequest object);

    @GET("beach/invites")
    c_2<BeachPassInvitesResponse> getBeachPass(@Query("access_token") String token);

    /**
     * Removing a beach pass is a PUT on the same path generateBeachPass posts to.
     */
    @PUT("beach/pass")
    c_2<ApiResponse> removeBeachPass(@Query("access_token") String token,
                                        @Body BeachPassRequest object);

    /**
     * Same ExtendTenancyRequest body as inviteNeighbour, posted to secondary_account instead.
     */
    @POST("secondary_account")
    c_2<ApiResponse> addHouseHoldMember(@Query("access_token") String token,
                               @Body ExtendTenancyRequest tenancyObject);

    @HTTP(method = "DELETE", path = "invite/tenant", hasBody = true)
    c_2<ApiResponse> removePendingTenantUser(@Query("access_token") String token,
                                  @Body AccountRequest tenancyObject);

    @GET("pass/types")
    c_2<PassTypesResponse> getPassTypes(@Query("access_token") String token);

    @GET("unit/owner/v2")
    c_2<UnitUsersResponse> getUnitUsers(@Query("access_token") String token,
                                        @Query("unit_id") String unitId);

    @POST(" confirm/secondary_registration")
    c_2<ApiResponse> addRegisteredHouseHoldMemeber(@Query("access_token") String token,
                                                    @Body ExtendTenancyRequest extendTenancyRequest);

}
