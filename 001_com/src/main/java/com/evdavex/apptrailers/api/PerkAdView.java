/*
 * Reply to a recorded video view: Gson fills the award type string and an Integer amount, each
 * left null when absent. It extends the library's Data and is tagged NullableData, which that
 * library handles.
 */
package com.evdavex.apptrailers.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.annotation.NullableData;
import com.jalsafen.request.model.Data;

@NullableData
public class PerkAdView extends Data {

  private static final long serialVersionUID = 4725255436562711237L;

  @Expose
  @SerializedName("award_type")
  private String awardType;

  public String getAwardType() {
    return awardType;
  }

  public void setAwardType(final String awardType) {
    this.awardType = awardType;
  }

  public Integer getAmount() {
    return amount;
  }

  public void setAmount(final Integer amount) {
    this.amount = amount;
  }

  @Expose
  @SerializedName("amount")
  private Integer amount;


}
