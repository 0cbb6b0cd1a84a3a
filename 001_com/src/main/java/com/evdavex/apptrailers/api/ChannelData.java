/*
 * Gson model of a channel's playlist list; each Playlist carries an id, texts and a thumbnails
 * object of the same Images type videos use, so the menu adapter reads its image through getTablet
 * as it does for videos.
 */
package com.evdavex.apptrailers.api;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.io.Serializable;
import java.util.List;

/**
 * A channel's playlists: {"playlists": [{"id", "name", "description"}]}.
 */
public class ChannelData extends Data {

  private static final long serialVersionUID = 1L;

  @SerializedName("playlists")
  private List<Playlist> playlists;

  /**
   * Null when the answer has no "playlists" key.
   */
  public List<Playlist> getPlaylists() {
    return playlists;
  }

  public static class Playlist implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    /**
     * Not in the class comment's JSON shape, but read from "thumbnails" as {"tablet": url}.
     */
    @SerializedName("thumbnails")
    private PlaylistData.Images thumbnails;

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public String getDescription() {
      return description;
    }

    public PlaylistData.Images getThumbnails() {
      return thumbnails;
    }
  }
}
