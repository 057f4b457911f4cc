package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.ReferralResponse;
import com.garnolio.main.model.ReferralListResponse;
import com.garnolio.main.model.ProjectResponse;
import com.garnolio.main.model.ProjectListResponse;

import l.c_2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ReferralsApiInterface {

    @GET("leads")
    c_2<ReferralListResponse> getReferrals(@Query("access_token") String accessToken);

    /**
     * Single lead and project reads pass the id as a query, not a path segment.
     */
    @GET("lead")
    c_2<ReferralResponse> getReferral(@Query("access_token") String accessToken,
                                         @Query("id") String id);

    @GET("developer/projects")
    c_2<ProjectListResponse> getProjects(@Query("access_token") String accessToken);

    @GET("developer/project")
    c_2<ProjectResponse> getProject(@Query("access_token") String accessToken,
                                      @Query("id") String id);

    /**
     * Form-encoded: fields go in the body and null fields are skipped, while the token stays in
     * the query. expiry is sent as expired_date, and FormUrlEncoded needs at least one field.
     */
    @FormUrlEncoded
    @POST("lead")
    c_2<ApiResponse> addReferral(@Query("access_token") String accessToken,
                                    @Field("project_id") String projectId,
                                    @Field("project_name") String projectname,
                                    @Field("expired_date") String expiry,
                                    @Field("name") String name,
                                    @Field("email") String email,
                                    @Field("mobile") String mobile,
                                    @Field("contact_number") String contactnumber,
                                    @Field("commission_type") String commissionType);

}
