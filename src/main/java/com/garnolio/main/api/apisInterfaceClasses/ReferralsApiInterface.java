/*
 * Declares Retrofit calls for referral leads and developer projects: listing each, reading each by
 * id and adding a lead. Reads use query parameters, and only addReferral sends a form-encoded
 * body.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.ReferralResponse;
import com.garnolio.main.model.ReferralListResponse;
import com.garnolio.main.model.ProjectResponse;
import com.garnolio.main.model.ProjectListResponse;


import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface ReferralsApiInterface {

    @GET("leads")
    Observable<ReferralListResponse> getReferrals(@Query("access_token") String accessToken);

    @GET("lead")
    Observable<ReferralResponse> getReferral(@Query("access_token") String accessToken,
                                         @Query("id") String id);

    @GET("developer/projects")
    Observable<ProjectListResponse> getProjects(@Query("access_token") String accessToken);

    @GET("developer/project")
    Observable<ProjectResponse> getProject(@Query("access_token") String accessToken,
                                      @Query("id") String id);

    @FormUrlEncoded
    @POST("lead")
    Observable<ApiResponse> addReferral(@Query("access_token") String accessToken,
                                    @Field("project_id") String projectId,
                                    @Field("project_name") String projectname,
                                    @Field("expired_date") String expiry,
                                    @Field("name") String name,
                                    @Field("email") String email,
                                    @Field("mobile") String mobile,
                                    @Field("contact_number") String contactnumber,
                                    @Field("commission_type") String commissionType);

}
