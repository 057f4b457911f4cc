package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.PublicAreaResponse;

import l.c_2;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PublicArea {

    /**
     * Takes no access token, only the app_id query.
     */
    @GET("app/publicarea")
    c_2<PublicAreaResponse> getPublicAreaUrl(
            @Query("app_id") String appId);
}
