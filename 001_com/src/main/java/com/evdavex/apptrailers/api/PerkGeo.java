/*
 * Gson model of the country code the server reports for the device; null when the key is absent.
 */
package com.evdavex.apptrailers.api;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

/**
 * The device's country: {"country": "US"}.
 */
public class PerkGeo extends Data {

  private static final long serialVersionUID = 1L;

  @SerializedName("country")
  private String country;

  public String getCountry() {
    return country;
  }
}
