package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.AppVersionResponse;

import l.c_2;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppConfigurations {

    /**
     * Minimum-version check; the token goes in the access_token query.
     */
    @GET("min/version")
    c_2<AppVersionResponse> checkForUpdate(@Query("access_token") String token);
}
