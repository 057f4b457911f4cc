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

import call.ApiCall;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Account, bills and identity endpoints. Most send the token as access_token, but forgetUserName,
 * forgetPassword and verifyCode do not.
 */
public interface User {

    @GET("forget/username")
    ApiCall<ApiResponse> forgetUserName(@Query("mobile") String mobile,
                                        @Query("community_id") String communityId);

    @POST("forget/password")
    ApiCall<ApiResponse> forgetPassword(@Body AccountRequest body);

    /**
     * All three values go in the query string of a GET.
     */
    @GET("verify")
    ApiCall<ApiResponse> verifyCode(@Query("code") String code,
                                    @Query("email") String email,
                                    @Query("app_id") String id);

    @GET("member/communities")
    ApiCall<ApiResponse> getCommunities(@Query("access_token") String token);

    @POST("add/community")
    ApiCall<ApiResponse> addCommunity(@Query("access_token") String token, @Body AccountRequest body);

    @HTTP(method = "DELETE", path = "user/secondary", hasBody = true)
    ApiCall<ApiResponse> deleteInvitedUser(@Query("access_token") String token, @Body AccountRequest body);

    @PUT("deactivate/secondary_account")
    ApiCall<ApiResponse> deactivateAccount(@Query("access_token") String token, @Body UserProfile body);

    // Bills module
    @POST("financial/request")
    ApiCall<ApiResponse> generateFinancialRequest(@Query("access_token") String token,
                                                  @Body FinancialRequest request);

    /**
     * Takes the same parameters as getPaidInvoices. Only the path differs, with the full list here
     * and the history below.
     */
    @GET("financial/getAllInvoices")
    ApiCall<InvoicesResponse> getInvoices(@Query("access_token") String token, @Query("unit_id") String unitId,
                                          @Query("user_type") String userType);

    @GET("financial/getAllInvoicesHistory")
    ApiCall<InvoicesResponse> getPaidInvoices(@Query("access_token") String token, @Query("unit_id") String unitId,
                                              @Query("user_type") String user_type);

    @GET("financial/getInvoiceDetails")
    ApiCall<InvoiceResponse> getInvoiceDetails(@Query("access_token") String token, @Query("inv_id") String invoice_id);

    @GET("financial/getCheques")
    ApiCall<FinancesResponse> chequesSchedule(@Query("access_token") String token, @Query("unit_id") String unitId);

    @GET("financial/categories")
    ApiCall<FinancesResponse> financialCategories(@Query("access_token") String token);

    @GET("financial/getRequests")
    ApiCall<FinancesResponse> financialRequests(@Query("access_token") String token);

    @GET("financial/getRequestDetails")
    ApiCall<FinancialRequestResponse> getFinancialRequestDetails(@Query("access_token") String token, @Query("id") String id);



    /**
     * Identity for a single unit, whereas getMyBadges takes no unit filter.
     */
    @GET("identity/byunit")
    ApiCall<IdentityResponse> refreshMyBadge(@Query("access_token") String token, @Query("unit_id") String unitId);

    @GET("identity/qr")
    ApiCall<BadgesResponse> getMyBadges(@Query("access_token") String token);


    @GET("properties")
    ApiCall<AreasResponse> getProperties(@Query("access_token") String token);
}
