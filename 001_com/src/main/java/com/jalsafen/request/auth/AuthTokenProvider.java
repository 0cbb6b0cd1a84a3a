/*
 * Signs a request string for the Authorization header with keys that the Application supplies, so
 * the Application must implement SecretKeysRequester. Each call makes its own Mac, so concurrent
 * signings share no state.
 */
package com.jalsafen.request.auth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the Authorization header of a request: "PerkAuth clientId:signature", the signature being
 * the Base64 HMAC-SHA256 of the signed string (encoded query or body) under the client secret.
 */
public class AuthTokenProvider {

    public static final AuthTokenProvider INSTANCE = new AuthTokenProvider();

    private AuthTokenProvider() {
    }

    @NonNull
    public String createAuthorization(@NonNull Context context, @NonNull String signedString) {
        Context app = context.getApplicationContext();
        // The application context is checked, so any Context of the app works, but an Application
        // without SecretKeysRequester makes every signing throw.
        if (!(app instanceof SecretKeysRequester)) {
            throw new IllegalStateException("The Application must implement SecretKeysRequester to sign requests");
        }
        SecretKeys keys = ((SecretKeysRequester) app).getSecretKeys();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keys.getClientSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // HMAC-SHA256 gives 32 bytes, which Base64 writes as 44 characters; NO_WRAP keeps them
            // on one line, as a header value needs.
            byte[] signature = mac.doFinal(signedString.getBytes(StandardCharsets.UTF_8));
            return "PerkAuth " + keys.getClientId() + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot sign the request", e);
        }
    }
}
