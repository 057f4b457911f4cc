/*
 * Declares one Retrofit GET to min/version that returns the minimum-version response, with the
 * token sent as the access_token query parameter.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.AppVersionResponse;


import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface AppConfigurations {

    @GET("min/version")
    Observable<AppVersionResponse> checkForUpdate(@Query("access_token") String token);
}
