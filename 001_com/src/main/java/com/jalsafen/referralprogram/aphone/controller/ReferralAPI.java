/*
 * Declares the referral endpoints as Retrofit methods, each giving a PerkRequest typed by the
 * model of its reply.
 */
package com.jalsafen.referralprogram.aphone.controller;

import com.jalsafen.referralprogram.aphone.models.referralsModel.Referrals;
import com.jalsafen.referralprogram.aphone.models.tierModel.Tiers;
import com.jalsafen.referralprogram.aphone.models.userModel.UserInfo;
import com.jalsafen.request.PerkRequest;
import com.jalsafen.request.model.Data;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The referral program's endpoints on the rewards API.
 */
public interface ReferralAPI {

    /**
     * The token is a path segment, where AuthRequestHelper.prepareRequest replaces the
     * placeholder.
     */
    @GET("/v1/referrals/users/{access_token}.json")
    PerkRequest<UserInfo> getUserInfo(@Path("access_token") String accessToken);

    @GET("/v1/referrals/tiers.json")
    PerkRequest<List<Tiers>> getTiers();

    @GET("/v1/referrals/users/{access_token}/team.json")
    PerkRequest<List<Referrals>> getTeam(@Path("access_token") String accessToken);

    /**
     * Form-encoded: addFormParameters replaces a placeholder in the fields, and an expired token
     * is found by its access_token field.
     */
    @FormUrlEncoded
    @POST("/v1/referrals/nudges.json")
    PerkRequest<Data> nudge(@Field("access_token") String accessToken, @Field("id") String id);

    @FormUrlEncoded
    @POST("/v1/referrals/team/delete.json")
    PerkRequest<Data> deleteTeammate(@Field("access_token") String accessToken, @Field("uuid") String uuid);
}
