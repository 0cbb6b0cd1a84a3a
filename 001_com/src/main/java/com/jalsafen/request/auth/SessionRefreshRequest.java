/*
 * Body of refreshSession: the refresh token passed in, plus the app's package name, written by
 * Gson under the keys shown.
 */
package com.jalsafen.request.auth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the session refresh.
 */
public class SessionRefreshRequest {

    @SerializedName("refresh_token")
    private final String refreshToken;

    @SerializedName("product_identifier")
    private final String productIdentifier;

    public SessionRefreshRequest(@NonNull Context context, @NonNull String refreshToken) {
        this.refreshToken = refreshToken;
        this.productIdentifier = context.getPackageName();
    }
}
