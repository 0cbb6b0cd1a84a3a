package com.jalsafen.request;

import android.app.Application;

import com.evdavex.apptrailers.BuildConfig;
import com.evdavex.apptrailers.Utils.PerkUtils;
import com.jalsafen.request.auth.SecretKeys;
import com.jalsafen.request.auth.SecretKeysRequester;

/**
 * For request tests until MyApplication is built: starts the request library the way
 * MyApplication.onCreate does and gives the same keys.
 */
public class SigningTestApplication extends Application implements SecretKeysRequester {

    @Override
    public void onCreate() {
        super.onCreate();
        PerkUtils.sApplication = this;
        APIRequestFacade.INSTANCE.setApplicationContext(this);
    }

    @Override
    public SecretKeys getSecretKeys() {
        return BuildConfig.secretKeys;
    }
}
