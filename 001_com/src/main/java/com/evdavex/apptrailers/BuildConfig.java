package com.evdavex.apptrailers;

import com.jalsafen.request.auth.SecretKeys;

/**
 * Build settings of the app.
 */
public final class BuildConfig {

    /** API client id and signing secret (MyApplication hands them to the request library). */
    public static final SecretKeys secretKeys = new SecretKeys("apptrailers-android", "c7f2a9e41b6d8e03f5a1c9d7b2e48f60");

    private BuildConfig() {
    }
}
