/*
 * Gson model of the version-check answer; fields absent from the JSON keep Java defaults, so a
 * missing "update_available" or "force_update" reads as false and a missing "version" or "url" as
 * null.
 */
package com.evdavex.apptrailers.api;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

/**
 * The latest version for the version the app sent: {"version", "update_available", "force_update",
 * "url"}.
 */
public class PerkAppVersion extends Data {

  private static final long serialVersionUID = 1L;

  @SerializedName("version")
  private String version;

  @SerializedName("update_available")
  private boolean updateAvailable;

  @SerializedName("force_update")
  private boolean forceUpdate;

  @SerializedName("url")
  private String url;

  public String getVersion() {
    return version;
  }

  public boolean isUpdateAvailable() {
    return updateAvailable;
  }

  public boolean isForceUpdate() {
    return forceUpdate;
  }

  public String getUrl() {
    return url;
  }
}
