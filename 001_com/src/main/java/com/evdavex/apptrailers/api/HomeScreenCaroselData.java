package com.evdavex.apptrailers.api;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The home carousel of a placement: {"carousel": [{"image_url", "dest_url", "is_url"}]}. dest_url is
 * a web address when is_url, else a video id.
 */
public class HomeScreenCaroselData extends Data {

  private static final long serialVersionUID = 1L;

  @SerializedName("carousel")
  private List<Carousel> carousel;

  public List<Carousel> getCarousel() {
    return carousel != null ? carousel : new ArrayList<Carousel>();
  }

  public static class Carousel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("dest_url")
    private String destUrl;

    @SerializedName("is_url")
    private boolean isUrl;

    public String getImageUrl() {
      return imageUrl;
    }

    public String getDestUrl() {
      return destUrl;
    }

    public boolean isUrl() {
      return isUrl;
    }
  }
}
