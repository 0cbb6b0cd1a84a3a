/*
 * Sign-in body for an outside provider, written by Gson, with the provider named by its enum's
 * serialized string.
 */
package com.jalsafen.request.auth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the sign-in through an outside provider: its token and a second credential.
 */
public class ProviderAuthRequest {

    public enum AuthProvider {
        @SerializedName("facebook")
        FACEBOOK
    }

    @SerializedName("provider")
    private final AuthProvider provider;

    @SerializedName("provider_token")
    private final String providerToken;

    @SerializedName("provider_secret")
    private final String providerSecret;

    @SerializedName("product_identifier")
    private final String productIdentifier;

    public ProviderAuthRequest(@NonNull Context context, @NonNull AuthProvider provider,
                               @NonNull String providerToken, @NonNull String providerSecret) {
        this.provider = provider;
        this.providerToken = providerToken;
        this.providerSecret = providerSecret;
        // Same product_identifier as the other auth bodies: the package name of the given context.
        this.productIdentifier = context.getPackageName();
    }
}
