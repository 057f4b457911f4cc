/*
 * Declares one Retrofit GET that fetches the public area URL for an app id and sends no access
 * token.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.PublicAreaResponse;


import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface PublicArea {

    @GET("app/publicarea")
    Observable<PublicAreaResponse> getPublicAreaUrl(
            @Query("app_id") String appId);
}
