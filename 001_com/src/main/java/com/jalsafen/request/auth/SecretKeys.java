package com.jalsafen.request.auth;

import android.support.annotation.NonNull;

/**
 * The app's API client id and the secret it signs requests with.
 */
public class SecretKeys {

    private final String clientId;
    private final String clientSecret;

    public SecretKeys(@NonNull String clientId, @NonNull String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @NonNull
    public String getClientId() {
        return clientId;
    }

    @NonNull
    public String getClientSecret() {
        return clientSecret;
    }
}
