/*
 * Declares Retrofit calls for ordering from a merchant: item categories and items, voucher checks,
 * placing and listing orders, order details and a contact message. Items are filtered by merchant
 * id and category_id. Vouchers are checked against a unit, a code and a merchant together. Every
 * call authenticates with the access_token query parameter.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.MerchantResponse;
import com.garnolio.main.model.VoucherResponse;
import com.garnolio.main.model.CategoriesResponse;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.OrdersResponse;
import com.garnolio.main.model.OrderResponse;
import com.garnolio.main.model2.ContactRequest;
import com.garnolio.main.model2.OrderRequest;

import rx.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface Merchant {

    @GET("merchant/orders")
    Observable<OrdersResponse> getUserOrders(@Query("access_token") String token,
                                          @Query("merchant_id") String merchantId);

    @GET("merchant/order")
    Observable<OrderResponse> getOrderDetails(@Query("access_token") String token,
                                      @Query("id") String id);

    /**
     * Sends the contact message as a ContactRequest POST and parses the reply as OrderResponse,
     * the same model that getOrderDetails returns.
     */
    @POST("merchant/contact")
    Observable<OrderResponse> sendContactUsComment(@Query("access_token") String token,
                                   @Body ContactRequest order);

    /**
     * The one call here returning Single instead of Observable, so callers cannot handle it like the rest.
     */
    @GET("merchant/item/category")
    Single<CategoriesResponse> getMerchantItemCategories(@Query("access_token") String token,
                                                           @Query("merchant_id") String merchantId);

    /**
     * The merchant is sent under the query name id here, not merchant_id as in the other merchant
     * calls; Retrofit leaves a null categoryId out of the URL.
     */
    @GET("merchant/item")
    Observable<MerchantResponse> merchantData(@Query("access_token") String token,
                                                @Query("id") String merchantId,
                                                @Query("category_id") String categoryId);

    /**
     * Posts the whole OrderRequest as JSON and gets back a generic ApiResponse.
     */
    @POST("merchant/order")
    Observable<ApiResponse> sendOrder(@Query("access_token") String token,
                                            @Body OrderRequest order);

    @GET("voucher/check")
    Observable<VoucherResponse> checkVoucherCode(@Query("access_token") String token,
                                                   @Query("unit_id") String unitId,
                                                   @Query("code") String code,
                                                   @Query("merchant_id") String merchantId);

}
