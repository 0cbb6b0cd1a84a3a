/*
 * Maps the points-history JSON through Gson: the outer list holds Notification entries, and each
 * entry keeps only its message text and its point amount.
 */
package com.evdavex.apptrailers.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.util.List;

/**
 * The user's points history, newest first: {"notifications": [{id, message, points, created_at}]}.
 */
public class UserNotifications extends Data {

  private static final long serialVersionUID = 1L;

  @Expose
  @SerializedName("notifications")
  private List<Notification> notifications;

  /**
   * Null when the response has no "notifications" key, because Gson leaves an absent field at its
   * default.
   */
  public List<Notification> getNotifications() {
    return notifications;
  }

  public static class Notification {
    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("points")
    private int points;

    public String getMessage() {
      return message;
    }

    /**
     * Returns 0 when the entry has no "points" key.
     */
    public int getPoints() {
      return points;
    }
  }
}
