package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.MerchantCategoriesResponse;
import com.garnolio.main.model.OrderRateResponse;
import com.garnolio.main.model2.OrderRateBody;


import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Declares two Retrofit endpoints for merchants: getStores lists the stores of one community, and
 * RATE_ORDER_RESPONSE_OBSERVABLE posts an OrderRateBody as JSON to rate an order. Both send the
 * session token as access_token.
 */
public interface Shop {

    @GET("merchants/v2")
    Observable<MerchantCategoriesResponse> getStores(@Query("access_token") String token, @Query("community_id") String community_id);

    @POST("merchant/orderrate")
    Observable<OrderRateResponse> RATE_ORDER_RESPONSE_OBSERVABLE(@Query("access_token") String token, @Body OrderRateBody orderRateBody);

}
