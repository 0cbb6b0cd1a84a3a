package com.jalsafen.referralprogram.aphone.models.referralsModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A teammate's progress in the tier being earned: percentage done and the bonus (points) it pays.
 */
public class Tier implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("percentage")
    private String percentage;

    @SerializedName("bonus")
    private int bonus;

    public String getPercentage() {
        return percentage;
    }

    public int getBonus() {
        return bonus;
    }
}
