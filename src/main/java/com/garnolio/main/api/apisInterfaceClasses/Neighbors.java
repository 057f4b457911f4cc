/*
 * Declares Retrofit calls that list neighbours, search community members and block a member, each
 * authenticated with the access_token query parameter.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.NeighborsResponse;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.MemberListResponse;
import com.garnolio.main.model2.AccountRequest;


import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface Neighbors {

    @GET("neighbors")
    Observable<NeighborsResponse> getNeighbors(@Query("access_token") String token);

    /**
     * Any of id, flag or name passed as null is dropped from the URL, so a caller can search by
     * name alone.
     */
    @GET("members")
    Observable<MemberListResponse> getMembers(@Query("access_token") String token,
                                         @Query("id") String id,
                                         @Query("flag") String flag,
                                         @Query("name") String name);

    /**
     * Puts the member in the path and also sends an AccountRequest body with the PUT.
     */
    @PUT("{id}/block")
    Observable<ApiResponse> blockMember(@Path("id") String memberId,
                                   @Query("access_token") String token,
                                   @Body AccountRequest account);


}
