package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.ServiceCatalog;
import com.garnolio.main.model.CityListResponse;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.ContentResponse;
import com.garnolio.main.model2.ContactUsForm;

import call.ApiCall;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StaticContent {

    /**
     * communities, districts, communityDetails and sendContactUs send no access token.
     */
    @GET("communities")
    ApiCall<ServiceCatalog> communities();

    @GET("community/districts")
    ApiCall<CityListResponse> districts(@Query("app_id")String appId);

    @GET("{id}/community")
    ApiCall<ContentResponse> communityDetails(@Path("id") String id,
                                              @Query("type") String type);

    @GET("{id}/services")
    ApiCall<ServiceCatalog> subServices(@Path("id") String id, @Query("access_token") String token);

    @GET("services")
    ApiCall<ServiceCatalog> services(@Query("access_token") String token);

    @GET("issue/categories")
    ApiCall<ServiceCatalog> issuesCat(@Query("access_token") String token);

    @POST("contact")
    ApiCall<ApiResponse> sendContactUs(@Body ContactUsForm body);

}
