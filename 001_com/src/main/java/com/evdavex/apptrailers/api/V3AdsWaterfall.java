/*
 * Holds one placement's ad waterfall as parsed by Gson: the outer object wraps a Waterfall, whose
 * list of Sdk entries pairs each network name with its unit id.
 */
package com.evdavex.apptrailers.api;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Ad networks to try, in order, for one placement: {"waterfall": {"sdks": [{"name", "unit_id"}]}}.
 */
public class V3AdsWaterfall extends Data {

  private static final long serialVersionUID = 1L;

  @SerializedName("waterfall")
  private Waterfall waterfall;

  public Waterfall getWaterfall() {
    return waterfall;
  }

  public static class Waterfall implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("sdks")
    private List<Sdk> sdks;

    /**
     * Entries keep the JSON array's order, so index 0 is the first network listed. Null when
     * "sdks" is absent.
     */
    public List<Sdk> getSdks() {
      return sdks;
    }
  }

  public static class Sdk implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    private String name;

    @SerializedName("unit_id")
    private String unitId;

    public String getName() {
      return name;
    }

    /**
     * Null when the entry has no "unit_id" key.
     */
    public String getUnitId() {
      return unitId;
    }
  }
}
