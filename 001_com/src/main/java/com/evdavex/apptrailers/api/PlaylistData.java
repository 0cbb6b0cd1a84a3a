/*
 * Gson model of a page of playlist videos, where each Video carries texts, thumbnail and stream
 * URLs as Images objects, plus two flags with set defaults. Images holds a single tablet URL and
 * is shared by thumbnails and resolutions here and by ChannelData's playlists.
 */
package com.evdavex.apptrailers.api;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a playlist's videos: {"videos": [...]}.
 */
public class PlaylistData extends Data {

  private static final long serialVersionUID = 1L;

  @SerializedName("videos")
  private List<Video> videos;

  public List<Video> getVideos() {
    return videos;
  }

  /**
   * {"id", "title", "description", "thumbnails": {"tablet"}, "resolutions": {"tablet"}, "spread", "nielsen"}.
   */
  public static class Video implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("thumbnails")
    private Images thumbnails;

    /**
     * Holds the stream URL under "tablet", in the same shape as thumbnails.
     */
    @SerializedName("resolutions")
    private Images resolutions;

    // Defaults as AdVideoActivity reads them when missing.
    @SerializedName("spread")
    private boolean spread = true;

    /**
     * These initializers hold only because Video has a no-arg constructor, which Gson runs before
     * setting the keys that are present; with both keys missing, spread stays true and nielsen
     * false.
     */
    @SerializedName("nielsen")
    private boolean nielsen = false;

    public String getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }

    public String getDescription() {
      return description;
    }

    public Images getThumbnails() {
      return thumbnails;
    }

    public Images getResolutions() {
      return resolutions;
    }

    public boolean getSpread() {
      return spread;
    }

    public boolean getNielsen() {
      return nielsen;
    }
  }

  /**
   * URLs of one image or video stream per device size.
   */
  public static class Images implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("tablet")
    private String tablet;

    /**
     * Null when the key is missing; the adapters treat null and empty alike and skip the image
     * load.
     */
    public String getTablet() {
      return tablet;
    }
  }
}
