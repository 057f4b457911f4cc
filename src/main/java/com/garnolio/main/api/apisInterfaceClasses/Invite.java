/*
 * Declares Retrofit calls that grant access to a unit. They cover neighbour invites and
 * invite-code checks, tenants and lease extension, household members, entry and beach passes, QR
 * codes, pass types and unit users. Most writes serialize an ExtendTenancyRequest or a
 * BeachPassRequest as JSON. Each call sends the access token as a query parameter.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.EntryPassesResponse;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.BeachPassInvitesResponse;
import com.garnolio.main.model.UnitUsersResponse;
import com.garnolio.main.model.PassTypesResponse;
import com.garnolio.main.model.InvitesResponse;
import com.garnolio.main.model2.BeachPassRequest;
import com.garnolio.main.model2.ExtendTenancyRequest;
import com.garnolio.main.model2.AccountRequest;


import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import rx.Observable;

public interface Invite {

    @GET("invites")
    Observable<InvitesResponse> getInvites(@Query("access_token") String token);

    @POST("invite")
    Observable<ApiResponse> inviteNeighbour(@Query("access_token") String token,
                               @Body ExtendTenancyRequest tenancyObject);

    /**
     * The code and app_id are sent as query parameters; Retrofit leaves a null appId out of the
     * URL.
     */
    @GET("invite/code")
    Observable<ApiResponse> verifyInviteCode(@Query("access_token") String token,
                                @Query("code") String code,
                                @Query("app_id") String appId);

    @POST("tenant")
    Observable<ApiResponse> addTenant(@Query("access_token") String token,
                              @Body ExtendTenancyRequest object);

    @PUT("increase/lease")
    Observable<ApiResponse> extendTenant(@Query("access_token") String token,
                              @Body ExtendTenancyRequest object);

    /**
     * Removes a visitor invite with a DELETE, passing the visitor id as the id query parameter.
     */
    @HTTP(method = "DELETE", path = "remove/visitor", hasBody = true)
    Observable<ApiResponse> removeInvite(@Query("access_token") String token,
                              @Query("id") String viditorId);

    /**
     * generateQR, addEntryPass and generateBeachPass all POST a BeachPassRequest, each to its own
     * path; removeBeachPass reuses that body with a PUT to beach/pass rather than a DELETE.
     */
    @POST("qr/code")
    Observable<ApiResponse> generateQR(@Query("access_token") String token,
                                        @Body BeachPassRequest object);

    @POST("gate/createInvite")
    Observable<ApiResponse> addEntryPass(@Query("access_token") String token,
                               @Body BeachPassRequest object);

    @GET("gate/getInvitations")
    Observable<EntryPassesResponse> getEntryPasses(@Query("access_token") String token);

    @POST("beach/pass")
    Observable<ApiResponse> generateBeachPass(@Query("access_token") String token,
                                        @Body BeachPassRequest object);

    @GET("beach/invites")
    Observable<BeachPassInvitesResponse> getBeachPass(@Query("access_token") String token);

    @PUT("beach/pass")
    Observable<ApiResponse> removeBeachPass(@Query("access_token") String token,
                                        @Body BeachPassRequest object);

    /**
     * Creates a secondary account from an ExtendTenancyRequest; addRegisteredHouseHoldMemeber
     * sends the same body type to a confirmation path.
     */
    @POST("secondary_account")
    Observable<ApiResponse> addHouseHoldMember(@Query("access_token") String token,
                               @Body ExtendTenancyRequest tenancyObject);

    @HTTP(method = "DELETE", path = "invite/tenant", hasBody = true)
    Observable<ApiResponse> removePendingTenantUser(@Query("access_token") String token,
                                  @Body AccountRequest tenancyObject);

    @GET("pass/types")
    Observable<PassTypesResponse> getPassTypes(@Query("access_token") String token);

    /**
     * Lists the users of the unit given by the unit_id query parameter.
     */
    @GET("unit/owner/v2")
    Observable<UnitUsersResponse> getUnitUsers(@Query("access_token") String token,
                                        @Query("unit_id") String unitId);

    @POST(" confirm/secondary_registration")
    Observable<ApiResponse> addRegisteredHouseHoldMemeber(@Query("access_token") String token,
                                                    @Body ExtendTenancyRequest extendTenancyRequest);

}
