/*
 * Registration body written by Gson; the constructor turns the optional birth date into a text
 * field.
 */
package com.jalsafen.request.auth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Gender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Body of the email registration.
 */
public class EmailRegisterRequest {

    @SerializedName("email")
    private final String email;

    @SerializedName("password")
    private final String password;

    @SerializedName("screen_name")
    private final String screenName;

    @SerializedName("gender")
    private final Gender gender;

    // yyyy-MM-dd
    @SerializedName("birthday")
    private final String birthday;

    @SerializedName("product_identifier")
    private final String productIdentifier;

    public EmailRegisterRequest(@NonNull Context context, @NonNull String email, @NonNull String password,
                                @NonNull String screenName, @Nullable Gender gender, @Nullable Date birthDate) {
        this.email = email;
        this.password = password;
        this.screenName = screenName;
        // Gson omits a null gender under its default settings; otherwise it writes male or female,
        // from Gender's @SerializedName values.
        this.gender = gender;
        // Locale.US keeps the digits ASCII whatever the device locale; the date is formatted in
        // the default time zone, and a null date leaves birthday null, which the default Gson
        // leaves out of the JSON.
        this.birthday = birthDate != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthDate) : null;
        this.productIdentifier = context.getPackageName();
    }
}
