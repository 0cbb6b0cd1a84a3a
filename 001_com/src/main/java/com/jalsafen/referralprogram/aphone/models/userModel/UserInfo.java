package com.jalsafen.referralprogram.aphone.models.userModel;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

/**
 * The signed-in user's referral details.
 */
public class UserInfo extends Data {

    private static final long serialVersionUID = 1L;

    @SerializedName("referral_id")
    private String referralId;

    @SerializedName("available_perks")
    private int availablePerks;

    /** True: the user and the teammate both earn each tier's bonus. */
    @SerializedName("referral_team_earnings")
    private boolean referralTeamEarnings;

    public String getReferralId() {
        return referralId;
    }

    public int getAvailablePerks() {
        return availablePerks;
    }

    public boolean getReferralTeamEarnings() {
        return referralTeamEarnings;
    }
}
