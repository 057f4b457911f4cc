package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.data.model.BusinessCategoriesResponse;
import com.garnolio.main.model.FavoritesResponse;
import com.garnolio.main.model.BusinessDetailResponse;
import com.garnolio.main.model.DealsResponse;
import com.garnolio.main.model2.FavoriteRequest;

import l.c_2;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BusinessListing {

    /**
     * community_id fills the path and is URL-encoded; a null there makes Retrofit throw, while a
     * null category, flag or date is left out of the query.
     */
    @GET("{community_id}/business_listings")
    c_2<FavoritesResponse> getList(@Path("community_id") String community_id,
                               @Query("category") String category,
                               @Query("access_token") String token,
                               @Query("flag") String flag,
                               @Query("date") String date);

    /**
     * The body comes before the token here, unlike most signatures in these interfaces.
     */
    @POST("favorite/bl")
    c_2<ApiResponse> addFavorites(@Body FavoriteRequest id,
                            @Query("access_token") String token);

    @GET("business_listing/deal")
    c_2<DealsResponse> getOffersAndDeals(@Query("access_token") String token);

    @GET("favorites/bl")
    c_2<FavoritesResponse> getFavorites(@Query("access_token") String token);

    /**
     * Same post/v2 path that Discussion, Event and Issue read, here mapped to
     * BusinessDetailResponse.
     */
    @GET("post/v2")
    c_2<BusinessDetailResponse> getPost(@Query("id") String postId,
                                         @Query("type") String type,
                                         @Query("flag") String flag,
                                         @Query("access_token") String token);

    @GET("business_listings/categories")
    c_2<BusinessCategoriesResponse> getCategories(@Query("access_token") String token);

}
