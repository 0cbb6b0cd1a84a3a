/*
 * Retrofit methods for the auth endpoints; each returns a PerkRequest, built by
 * CallAdapterFactory, whose data type the envelope is read as.
 */
package com.jalsafen.request.auth;

import com.jalsafen.request.PerkRequest;
import com.jalsafen.request.model.Data;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The auth API (JSON bodies, signed like every request).
 */
public interface AuthenticationAPI {

    /**
     * The leading slash makes Retrofit resolve each path from the host root of the base URL.
     */
    @POST("/v1/auth/email.json")
    PerkRequest<AuthenticatedSession> authenticateWithEmail(@Body EmailAuthRequest request);

    @POST("/v1/auth/provider.json")
    PerkRequest<AuthenticatedSession> authenticateWithProvider(@Body ProviderAuthRequest request);

    @POST("/v1/users.json")
    PerkRequest<Data> registerWithEmail(@Body EmailRegisterRequest request);

    @POST("/v1/auth/refresh.json")
    PerkRequest<AuthenticatedSession> refreshSession(@Body SessionRefreshRequest request);
}
