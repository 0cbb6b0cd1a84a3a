/*
 * Builds the ReferralAPI client for the current environment and runs its requests asynchronously
 * with the caller's listener. The client is created lazily on the first request, from the
 * environment EnvironmentUtil reports for that context. It is rebuilt whenever the environment is
 * switched, so later requests go to the new host. Calls that pass ACCESS_TOKEN_PLACEHOLDER leave
 * it to AuthRequestHelper to put the session's token in its place.
 */
package com.jalsafen.referralprogram.aphone.controller;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jalsafen.referralprogram.aphone.models.referralsModel.Referrals;
import com.jalsafen.referralprogram.aphone.models.tierModel.Tiers;
import com.jalsafen.referralprogram.aphone.models.userModel.UserInfo;
import com.jalsafen.request.APIRequestFacade;
import com.jalsafen.request.AuthRequestHelper;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.model.Data;
import com.jalsafen.request.util.EnvironmentUtil;

import java.util.List;

/**
 * Sends the referral program's requests through the request library; listeners answer on the main
 * thread. Requests that name no token carry the current session's.
 */
public class APICallsController implements EnvironmentUtil.OnEnvironmentSwitchListener {

    public static final APICallsController INSTANCE = new APICallsController();

    private ReferralAPI mReferralAPI;

    private APICallsController() {
        // Registered at construction, so a switch even before the first request builds the client
        // for the new environment.
        EnvironmentUtil.INSTANCE.addOnEnvironmentSwitchListener(this);
    }

    @Override
    public void onEnvironmentSwitched(@NonNull EnvironmentUtil.Environment newEnvironment) {
        createAPI(newEnvironment);
    }

    private void createAPI(@NonNull EnvironmentUtil.Environment environment) {
        // DEV selects one host; every other environment uses the other.
        String baseUrl = environment == EnvironmentUtil.Environment.DEV
                ? "http://api-v2-dev.rewards.example" : "https://api-v2.rewards.example";
        mReferralAPI = APIRequestFacade.INSTANCE.create(baseUrl).create(ReferralAPI.class);
    }

    private ReferralAPI getAPI(@NonNull Context context) {
        // Built on first use from the context's current environment; after that, only a switch
        // replaces it.
        if (mReferralAPI == null) {
            createAPI(EnvironmentUtil.INSTANCE.getCurrentEnvironment(context));
        }
        return mReferralAPI;
    }

    public void fetchUserInfo(@NonNull Context context, @NonNull OnRequestFinishedListener<UserInfo> listener) {
        getAPI(context).getUserInfo(AuthRequestHelper.ACCESS_TOKEN_PLACEHOLDER).executeAsync(context, listener);
    }

    public void fetchTiers(@NonNull Context context, @NonNull OnRequestFinishedListener<List<Tiers>> listener) {
        // Sends no token, so this request does not need a session.
        getAPI(context).getTiers().executeAsync(context, listener);
    }

    public void fetchReferrals(@NonNull Context context, @NonNull OnRequestFinishedListener<List<Referrals>> listener) {
        getAPI(context).getTeam(AuthRequestHelper.ACCESS_TOKEN_PLACEHOLDER).executeAsync(context, listener);
    }

    public void nudgeUsers(@NonNull Context context, @NonNull OnRequestFinishedListener<Data> listener, String id) {
        getAPI(context).nudge(AuthRequestHelper.ACCESS_TOKEN_PLACEHOLDER, id).executeAsync(context, listener);
    }

    public void deleteTeammate(@NonNull Context context, @NonNull OnRequestFinishedListener<Data> listener,
                               String accessToken, String uuid) {
        // The token comes from the caller instead of the placeholder. If that token was answered
        // as expired, AuthRequestHelper swaps it for the current one, because it travels as the
        // access_token form field.
        getAPI(context).deleteTeammate(accessToken, uuid).executeAsync(context, listener);
    }
}
