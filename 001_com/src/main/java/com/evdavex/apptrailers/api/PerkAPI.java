/*
 * Retrofit interface listing the HTTP endpoints the app calls, with each method's annotations
 * giving the verb, path and how its arguments travel (path segment, query or form field). Most
 * methods return the request library's PerkRequest, which PerkAPIController runs with executeAsync
 * and a listener. Two methods return a plain Retrofit Call instead, and the controller enqueues
 * and maps those itself. The controller builds two implementations of this one interface against
 * two base URLs, and calls the get_points and account_exists methods only on the second.
 */
package com.evdavex.apptrailers.api;

import android.support.annotation.NonNull;

import com.jalsafen.request.PerkRequest;
import com.jalsafen.request.model.Data;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PerkAPI {

  /**
   * The token is sent as a path segment, so {access_token} in the URL is replaced by the caller's
   * string.
   */
  @GET("/v2/users/{access_token}.json")
  PerkRequest<PerkUser> getPerkUser(@Path("access_token") @NonNull final String accessToken);

  @POST("/v3/devices")
  PerkRequest<PerkDevice> registerDevice();

  @GET("/v4/screen/ads.json")
  PerkRequest<LockScreenAdsWaterfall> getLockScreenAdsWaterfall(
      @Query("placement") final String placement
  );

  /**
   * Unlike the lock-screen waterfall above, this path has a fixed app id in it; both take the
   * placement as a query parameter.
   */
  @GET("/v3/waterfalls/com.evdavex.apptrailers.json")
  PerkRequest<V3AdsWaterfall> getV3AdsWaterfall(
      @Query("placement") final String placement
  );

  @GET("/v1/geo.json")
  PerkRequest<PerkGeo> getGeo();

  @FormUrlEncoded
  @POST("/v1/screen/tutorial-points.json")
  PerkRequest<Data> awardPointsForTutorial(
      @Field("product_identifier") final String productIdentifier,
      @Field("device_identifier") final String deviceIdentifier,
      @Field("step") final String step,
      @Field("access_token") @NonNull final String accessToken
  );

  @GET("/v4/versions.json")
  PerkRequest<PerkAppVersion> getLatestAppVersion(
      @Query("bundle_id") final String productIdentifier,
      @Query("device_id") final String deviceId,
      @Query("device_type") final String deviceType,
      @Query("version") final String version
  );

  /**
   * Parameter order here is rooted, token, fill, while PerkAPIController.trackLockScreenEvents
   * takes fill before rooted and re-orders them, so match arguments by name when adding a field.
   */
  @FormUrlEncoded
  @POST("/v3/screen/events.json")
  PerkRequest<PerkLockScreenEvent> trackLockScreenEvents(
      @Field("campaign_id") final String campaignId,
      @Field("fb_installed") final String fbInstalled,
      @Field("interest_ads_enabled") final String interestAdsEnabled,
      @Field("rooted") final String rooted,
      @Field("access_token") @NonNull final String accessToken,
      @Field("fill") final String fill
  );

  @FormUrlEncoded
  @POST("/v1/apptrailers/videos/views.json")
  PerkRequest<PerkAdView> perkAdView(
      @Field("access_token") @NonNull final String accessToken,
      @Field("filled") final String fill,
      @Field("bonus_ads") final String bonusAds,
      @Field("video_uuid") final String videoUuid
  );

  @FormUrlEncoded
  @POST("/apponboard")
  PerkRequest<Data> postAppOnBoard(@Field("access_token") @NonNull final String accessToken);

  @PUT("/v2/users/{access_token}.json")
  PerkRequest<Data> putUserInfoDOBAndGender(
      @Path("access_token") @NonNull final String accessToken,
      @Query("gender") final String gender,
      @Query("birthday") final String birthday
  );

  @GET("/v1/carousels/{placement}")
  PerkRequest<HomeScreenCaroselData> getHomeScreenCarousel(
      @Path("placement") final String placement
  );

  /**
   * Returns a plain Retrofit Call of the raw body instead of PerkRequest, so the caller must
   * enqueue it and turn the HTTP outcome into success or failure itself.
   */
  @GET("/xml/get_points.php")
  Call<ResponseBody> getAppTrailersUser(
      @Query("uuid") final String uuid,
      @Query("advertiserid") final String advertiserid
  );

  /**
   * Also a plain Call, but the Retrofit instance's converter turns the body into
   * AppTrailersAccountExist.
   */
  @GET("/xml/conversion/account_exists.php")
  Call<AppTrailersAccountExist> getAppTrailersAccountExists(
      @Query("uuid") final String uuid
  );

  @FormUrlEncoded
  @POST("/v1/apptrailers/conversions.json")
  PerkRequest<Data> appTrailersToPerkPointConvertion(
      @Field("uuid") final String uuid,
      @Field("access_token") @NonNull final String accessToken
  );

  @GET("/v2/users/{access_token}/notifications.json")
  PerkRequest<UserNotifications> getHistory(
      @Path("access_token") @NonNull final String accessToken
  );

  @GET("/tv/v1/channels/89987855-e153-437e-9908-61441c0eee93/playlists.json?includes=apptrailers")
  PerkRequest<ChannelData> getGetWatchVideosMenuItems();

  /**
   * {video_id} is filled from videoID, and limit and offset are appended after the fixed includes
   * query as strings, e.g. limit "10" with offset "20" asks for items after the first twenty.
   */
  @GET("/tv/v1/playlists/{video_id}/videos.json?includes=apptrailers")
  PerkRequest<PlaylistData> getPlaylistVideos(
      @Path("video_id") final String videoID,
      @Query("limit") final String limit,
      @Query("offset") final String offset
  );

  @GET("/tv/v1/videos/{video_id}.json")
  PerkRequest<VideoData> getVideoDetailsFromID(
      @Path("video_id") final String videoID
  );

  /**
   * The logged-in variant sends the token as a query parameter under a versioned path; the one
   * below uses a different, unversioned path with no token, and PerkAPIController.getGetQuestions
   * picks between them.
   */
  @GET("/v5/ppq/questions.json")
  PerkRequest<QuestionsData> getGetQuestionsLoggedIn(
      @Query("category_id") final String categoryId,
      @Query("limit") final String limit,
      @Query("access_token") @NonNull final String token
  );

  @GET("/ppq/questions")
  PerkRequest<QuestionsData> getGetQuestionsNonLogin(
      @Query("category_id") final String categoryId,
      @Query("limit") final String limit
  );

  @GET("/tv/v1/playlists/885bfb63-52a4-4ffa-8dc4-4dcdb6f84c40/videos.json?includes=apptrailers")
  PerkRequest<PlaylistData> getGetCarouselVideos();

  @FormUrlEncoded
  @POST("v5/ppq/answers.json")
  PerkRequest<PostAnswersModel> postAnswers(@FieldMap Map<String, String> answers);

}
