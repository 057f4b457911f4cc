/*
 * Declares the Retrofit endpoints for catalogue and reference data: communities, districts, one
 * community's content, services, sub-services and issue categories, plus sending the contact form.
 * communities, districts, communityDetails and sendContactUs send no access_token, so they can be
 * called before login.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.ServiceCatalog;
import com.garnolio.main.model.CityListResponse;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.ContentResponse;
import com.garnolio.main.model2.ContactUsForm;


import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface StaticContent {

    @GET("communities")
    Observable<ServiceCatalog> communities();

    @GET("community/districts")
    Observable<CityListResponse> districts(@Query("app_id")String appId);

    /**
     * Retrofit percent-encodes id into the first path segment and throws if id is null.
     */
    @GET("{id}/community")
    Observable<ContentResponse> communityDetails(@Path("id") String id,
                                              @Query("type") String type);

    @GET("{id}/services")
    Observable<ServiceCatalog> subServices(@Path("id") String id, @Query("access_token") String token);

    @GET("services")
    Observable<ServiceCatalog> services(@Query("access_token") String token);

    @GET("issue/categories")
    Observable<ServiceCatalog> issuesCat(@Query("access_token") String token);

    @POST("contact")
    Observable<ApiResponse> sendContactUs(@Body ContactUsForm body);

}
