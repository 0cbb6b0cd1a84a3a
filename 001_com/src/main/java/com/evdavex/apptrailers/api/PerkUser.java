/*
 * Gson model of the signed-in user, nested under a "user" object, and also the object
 * PerkFileManager writes to disk and reads back as JSON. The nested User is Serializable with a
 * fixed serialVersionUID, so its serialized form stays compatible while its fields are unchanged.
 */
package com.evdavex.apptrailers.api;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.io.Serializable;

/**
 * The signed-in user: {"user": {"uuid", "email", "screen_name", "available_perk_points", "gender",
 * "birthday"}}.
 */
public class PerkUser extends Data {

  private static final long serialVersionUID = 1L;

  @SerializedName("user")
  private User user;

  /**
   * Null when the answer has no "user" object, so callers must check it before reading any field.
   */
  public User getUser() {
    return user;
  }

  public static class User implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("email")
    private String email;

    @SerializedName("screen_name")
    private String screenName;

    /**
     * An int, so a missing points value reads as 0 rather than null.
     */
    @SerializedName("available_perk_points")
    private int availablePerkPoints;

    /** "male", "female", or null when not known. */
    @SerializedName("gender")
    private String gender;

    /** yyyy-MM-dd, or null when not known. */
    @SerializedName("birthday")
    private String birthday;

    public String getUuid() {
      return uuid;
    }

    public String getEmail() {
      return email;
    }

    public String getScreenName() {
      return screenName;
    }

    public int getAvailablePerkPoints() {
      return availablePerkPoints;
    }

    public String getGender() {
      return gender;
    }

    public String getBirthday() {
      return birthday;
    }
  }
}
