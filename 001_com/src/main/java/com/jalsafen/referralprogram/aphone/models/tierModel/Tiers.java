package com.jalsafen.referralprogram.aphone.models.tierModel;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

/**
 * One referral tier: a teammate who reaches points_max earns the bonus (in points, 1000 a dollar).
 */
public class Tiers extends Data {

    private static final long serialVersionUID = 1L;

    @SerializedName("points_max")
    private int pointsMax;

    @SerializedName("bonus")
    private double bonus;

    public int getPointsMax() {
        return pointsMax;
    }

    public double getBonus() {
        return bonus;
    }
}
