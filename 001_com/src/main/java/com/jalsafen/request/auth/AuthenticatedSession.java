package com.jalsafen.request.auth;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

/**
 * A signed-in session as the auth API answers it and as it is stored under "perk_token".
 */
public class AuthenticatedSession extends Data {

    private static final long serialVersionUID = 1L;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("expires_in")
    private long expiresIn;

    // Absolute expiry (ms since epoch), set when the session is stored.
    @SerializedName("expires_at")
    private long expiresAt;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    /**
     * Turns the relative lifetime into an absolute expiry before the session is stored.
     */
    public void prepareForStorage() {
        if (expiresAt == 0 && expiresIn > 0) {
            expiresAt = System.currentTimeMillis() + expiresIn * 1000L;
        }
    }
}
