/*
 * Declares Retrofit calls that list community brokers and send buy, sell and cancel-sale property
 * requests, each of the last three with a PropertyRequest body.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model2.PropertyRequest;


import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import rx.Observable;

public interface PropertySettings {

    @GET("community/brokers")
    Observable<Object> getBroker(@Query("access_token") String token);

    @POST("buy/property")
    Observable<ApiResponse> buyProperty(@Query("access_token") String accessToken,
            @Body PropertyRequest propertyRequest);

    @POST("sell/property")
    Observable<ApiResponse> sellMyProperty(@Query("access_token") String accessToken,
                               @Body PropertyRequest property);

    /**
     * Cancelling a sale uses PUT on the same sell/property path that POST uses to create one, so
     * only the HTTP method separates the two.
     */
    @PUT("sell/property")
    Observable<ApiResponse> cancelRequest(@Query("access_token") String accessToken,
                               @Body PropertyRequest property);

}
