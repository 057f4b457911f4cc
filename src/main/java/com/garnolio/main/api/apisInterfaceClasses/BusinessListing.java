/*
 * Declares Retrofit calls for a community's business directory: listing entries by category,
 * reading categories, deals and a single post, and adding and fetching favorites. Both the listing
 * and the favorites call deserialize into FavoritesResponse, so the two share one model. Every
 * call authenticates with the access_token query parameter.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.CategoriesResponse2;
import com.garnolio.main.model.FavoritesResponse;
import com.garnolio.main.model.BusinessDetailResponse;
import com.garnolio.main.model.DealsResponse;
import com.garnolio.main.model2.FavoriteRequest;


import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface BusinessListing {

    /**
     * community_id fills the path segment, and Retrofit rejects a null path value; a null
     * category, flag or date is left out of the query string.
     */
    @GET("{community_id}/business_listings")
    Observable<FavoritesResponse> getList(@Path("community_id") String community_id,
                               @Query("category") String category,
                               @Query("access_token") String token,
                               @Query("flag") String flag,
                               @Query("date") String date);

    @POST("favorite/bl")
    Observable<ApiResponse> addFavorites(@Body FavoriteRequest id,
                            @Query("access_token") String token);

    @GET("business_listing/deal")
    Observable<DealsResponse> getOffersAndDeals(@Query("access_token") String token);

    @GET("favorites/bl")
    Observable<FavoritesResponse> getFavorites(@Query("access_token") String token);

    /**
     * Uses the same post/v2 path as the getPost calls in other interfaces, but parses the reply as
     * BusinessDetailResponse and sends no index parameter.
     */
    @GET("post/v2")
    Observable<BusinessDetailResponse> getPost(@Query("id") String postId,
                                         @Query("type") String type,
                                         @Query("flag") String flag,
                                         @Query("access_token") String token);

    @GET("business_listings/categories")
    Observable<CategoriesResponse2> getCategories(@Query("access_token") String token);

}
