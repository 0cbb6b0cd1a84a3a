/*
 * Calls two form-encoded push endpoints and only logs the outcome. register is sent with a
 * constant token field; unregister is sent with the token of the session being closed. Each call
 * builds its API from the stored environment, and LogListener reports through PerkLogger, so
 * callers get no result back.
 */
package com.jalsafen.request.notification.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalsafen.request.APIRequestFacade;
import com.jalsafen.request.AuthRequestHelper;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkRequest;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.model.Data;
import com.jalsafen.request.util.EnvironmentUtil;
import com.jalsafen.util.PerkLogger;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Registers this device (the device id of its Device-Info header) for the signed-in user's push
 * notifications, and unregisters it when the user signs out.
 */
public final class PushNotificationRequestController {

    private static final String TAG = PushNotificationRequestController.class.getSimpleName();

    interface PushNotificationAPI {
        /**
         * Fields are sent form-encoded, not as JSON like the auth bodies.
         */
        @FormUrlEncoded
        @POST("/v1/push/devices.json")
        PerkRequest<Data> register(@Field("access_token") String accessToken, @Field("platform") String platform);

        @FormUrlEncoded
        @POST("/v1/push/devices/delete.json")
        PerkRequest<Data> unregister(@Field("access_token") String accessToken);
    }

    private PushNotificationRequestController() {
    }

    /**
     * The base URL is read on each call, so a switch of environment applies to the next request;
     * DEV picks the dev host, and anything else picks the production one.
     */
    private static PushNotificationAPI api(@NonNull Context context) {
        String baseUrl = EnvironmentUtil.INSTANCE.getCurrentEnvironment(context) == EnvironmentUtil.Environment.DEV
                ? "http://api-v2-dev.rewards.example" : "https://api-v2.rewards.example";
        return APIRequestFacade.INSTANCE.create(baseUrl).create(PushNotificationAPI.class);
    }

    public static void registerToPushNotifications(@NonNull Context context) {
        // The access_token field is the constant AuthRequestHelper.ACCESS_TOKEN_PLACEHOLDER, not a
        // token that this method reads.
        api(context).register(AuthRequestHelper.ACCESS_TOKEN_PLACEHOLDER, "android")
                .executeAsync(context, new LogListener("register"));
    }

    /**
     * @param token Access token of the session being closed (it is no longer the current one).
     */
    public static void unRegisterFromPushNotifications(@NonNull Context context, @NonNull String token) {
        api(context).unregister(token).executeAsync(context, new LogListener("unregister"));
    }

    /**
     * With PerkLogger at WARN, the failure line is written, but the success line, logged at DEBUG,
     * is not.
     */
    private static class LogListener implements OnRequestFinishedListener<Data> {
        private final String action;

        LogListener(String action) {
            this.action = action;
        }

        @Override
        public void onSuccess(@NonNull Data data, @Nullable String message) {
            PerkLogger.d(TAG, "Push notifications " + action + " done");
        }

        @Override
        public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<Data> response) {
            PerkLogger.w(TAG, "Push notifications " + action + " failed: " + errorType);
        }
    }
}
