/*
 * One teammate as Gson reads it from the team reply, exposed through read-only getters.
 */
package com.jalsafen.referralprogram.aphone.models.referralsModel;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

/**
 * One member of the user's referral team.
 */
public class Referrals extends Data {

    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from uuid, since the nudge request names an id field and the team deletion a uuid
     * field.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("profile_image")
    private String profileImage;

    /** yyyy-MM-dd'T'HH:mm:ssZ */
    @SerializedName("subscription_date")
    private String subscriptionDate;

    /**
     * Left false when the reply has no such key.
     */
    @SerializedName("allow_nudge")
    private boolean allowNudge;

    /**
     * A nested object; null when the reply has no tier.
     */
    @SerializedName("tier")
    private Tier tier;

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getProfileImage() {
        return profileImage;
    }

    /**
     * ReferralSdk.getDifferenceBetweenTwoDates parses this format and gives Long.MAX_VALUE for a
     * null or unreadable date.
     */
    public String getSubscriptionDate() {
        return subscriptionDate;
    }

    public boolean getAllowNudge() {
        return allowNudge;
    }

    public Tier getTier() {
        return tier;
    }
}
