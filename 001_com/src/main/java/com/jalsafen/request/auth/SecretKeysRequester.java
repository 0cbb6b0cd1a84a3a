package com.jalsafen.request.auth;

import android.support.annotation.NonNull;

/**
 * Implemented by the app's Application: gives the request library the keys it signs with.
 */
public interface SecretKeysRequester {

    @NonNull
    SecretKeys getSecretKeys();
}
