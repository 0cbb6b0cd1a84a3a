/*
 * Gson writes this body as JSON under the @SerializedName keys, with the app's package name as
 * product_identifier.
 */
package com.jalsafen.request.auth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the email sign-in.
 */
public class EmailAuthRequest {

    @SerializedName("email")
    private final String email;

    @SerializedName("password")
    private final String password;

    @SerializedName("product_identifier")
    private final String productIdentifier;

    public EmailAuthRequest(@NonNull Context context, @NonNull String email, @NonNull String password) {
        this.email = email;
        this.password = password;
        // Uses the package name of the given context, so all requests from one app send the same
        // value.
        this.productIdentifier = context.getPackageName();
    }
}
