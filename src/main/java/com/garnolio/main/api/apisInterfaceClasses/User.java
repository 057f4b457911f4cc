/*
 * Declares the Retrofit endpoints for the account and bills side of the app. They cover recovering
 * a username or password, verifying a code, managing the member's communities and secondary users,
 * reading invoices, cheques and financial requests, and loading badges and properties. The
 * recovery and verification calls send no access_token. Every other method passes the session
 * token as that query parameter. Each method returns an RxJava Observable of the typed response
 * the converter parses.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.AreasResponse;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.BadgesResponse;
import com.garnolio.main.model.FinancesResponse;
import com.garnolio.main.model.FinancialRequestResponse;
import com.garnolio.main.model.IdentityResponse;
import com.garnolio.main.model.InvoiceResponse;
import com.garnolio.main.model.InvoicesResponse;
import com.garnolio.main.model2.FinancialRequest;
import com.garnolio.main.model2.AccountRequest;
import com.garnolio.main.model2.UserProfile;


import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import rx.Observable;

public interface User {

    /**
     * Username recovery is a GET with the mobile number and community in the query string.
     * Password recovery instead posts an AccountRequest body.
     */
    @GET("forget/username")
    Observable<ApiResponse> forgetUserName(@Query("mobile") String mobile,
                                        @Query("community_id") String communityId);

    @POST("forget/password")
    Observable<ApiResponse> forgetPassword(@Body AccountRequest body);

    @GET("verify")
    Observable<ApiResponse> verifyCode(@Query("code") String code,
                                    @Query("email") String email,
                                    @Query("app_id") String id);

    @GET("member/communities")
    Observable<ApiResponse> getCommunities(@Query("access_token") String token);

    @POST("add/community")
    Observable<ApiResponse> addCommunity(@Query("access_token") String token, @Body AccountRequest body);

    @HTTP(method = "DELETE", path = "user/secondary", hasBody = true)
    Observable<ApiResponse> deleteInvitedUser(@Query("access_token") String token, @Body AccountRequest body);

    @PUT("deactivate/secondary_account")
    Observable<ApiResponse> deactivateAccount(@Query("access_token") String token, @Body UserProfile body);

    // Bills module
    @POST("financial/request")
    Observable<ApiResponse> generateFinancialRequest(@Query("access_token") String token,
                                                  @Body FinancialRequest request);

    /**
     * getInvoices and getPaidInvoices take the same parameters and differ only in path: the
     * current list versus the history list. unitId and userType are left out when they are null.
     */
    @GET("financial/getAllInvoices")
    Observable<InvoicesResponse> getInvoices(@Query("access_token") String token, @Query("unit_id") String unitId,
                                          @Query("user_type") String userType);

    @GET("financial/getAllInvoicesHistory")
    Observable<InvoicesResponse> getPaidInvoices(@Query("access_token") String token, @Query("unit_id") String unitId,
                                              @Query("user_type") String user_type);

    @GET("financial/getInvoiceDetails")
    Observable<InvoiceResponse> getInvoiceDetails(@Query("access_token") String token, @Query("inv_id") String invoice_id);

    @GET("financial/getCheques")
    Observable<FinancesResponse> chequesSchedule(@Query("access_token") String token, @Query("unit_id") String unitId);

    @GET("financial/categories")
    Observable<FinancesResponse> financialCategories(@Query("access_token") String token);

    @GET("financial/getRequests")
    Observable<FinancesResponse> financialRequests(@Query("access_token") String token);

    @GET("financial/getRequestDetails")
    Observable<FinancialRequestResponse> getFinancialRequestDetails(@Query("access_token") String token, @Query("id") String id);



    /**
     * refreshMyBadge returns one identity for a given unit, while getMyBadges returns the badge
     * list for the whole account.
     */
    @GET("identity/byunit")
    Observable<IdentityResponse> refreshMyBadge(@Query("access_token") String token, @Query("unit_id") String unitId);

    @GET("identity/qr")
    Observable<BadgesResponse> getMyBadges(@Query("access_token") String token);


    @GET("properties")
    Observable<AreasResponse> getProperties(@Query("access_token") String token);
}
