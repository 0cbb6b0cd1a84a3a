/*
 * Gson writes and reads these as male and female, not MALE or FEMALE.
 */
package com.jalsafen.request.model;

import com.google.gson.annotations.SerializedName;

public enum Gender {
    @SerializedName("male")
    MALE,
    @SerializedName("female")
    FEMALE
}
