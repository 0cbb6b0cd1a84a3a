/*
 * Parses a single-video response. The "video" object is read into a Video, which adds nothing to
 * PlaylistData.Video and so takes all of its fields.
 */
package com.evdavex.apptrailers.api;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

/**
 * One video's details: {"video": {...}} (fields as in a playlist).
 */
public class VideoData extends Data {

  private static final long serialVersionUID = 1L;

  @SerializedName("video")
  private Video video;

  public Video getVideo() {
    return video;
  }

  public static class Video extends PlaylistData.Video {

    private static final long serialVersionUID = 1L;
  }
}
