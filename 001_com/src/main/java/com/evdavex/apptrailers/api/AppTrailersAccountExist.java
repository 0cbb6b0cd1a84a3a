/*
 * Gson model for the account-exists reply: the "exists" and "suspended" keys fill two boxed
 * Booleans, which stay null when the reply omits a key, so callers must null-check before
 * unboxing.
 */
package com.evdavex.apptrailers.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppTrailersAccountExist {

  @Expose
  @SerializedName("exists")
  private Boolean exists;

  @Expose
  @SerializedName("suspended")
  private Boolean suspended;

  public Boolean getExists() {
    return exists;
  }

  public void setExists(final Boolean exists) {
    this.exists = exists;
  }

  public Boolean getSuspended() {
    return suspended;
  }

  public void setSuspended(final Boolean suspended) {
    this.suspended = suspended;
  }

}
