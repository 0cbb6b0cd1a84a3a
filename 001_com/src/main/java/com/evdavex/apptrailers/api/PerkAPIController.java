/*
 * Singleton that owns two PerkAPI clients and exposes one method per endpoint, each forwarding the
 * caller's arguments and listener to the matching request. The rewards client and the media client
 * are built from the same interface against environment-dependent base URLs. Each is created
 * lazily on first use from the environment stored for the given Context, and both are rebuilt
 * whenever EnvironmentUtil reports a switch. Most public methods catch anything thrown while
 * building or sending and report it to the listener as UNEXPECTED_ERROR; putUpdateUserInfo and
 * postAnswers let such exceptions reach the caller. The two media-host calls are plain Retrofit
 * Calls, so their HTTP results are mapped onto the listener here.
 */
package com.evdavex.apptrailers.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.jalsafen.request.APIRequestFacade;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.model.Data;
import com.jalsafen.request.util.EnvironmentUtil;
import com.jalsafen.util.PerkLogger;

import java.util.Map;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PerkAPIController implements EnvironmentUtil.OnEnvironmentSwitchListener {

  private static final String LOG_TAG = PerkAPIController.class.getSimpleName();

  /**
   * Created eagerly, public and non-final; building it registers it with EnvironmentUtil, so the
   * first touch of this class subscribes it to environment switches.
   */
  public static PerkAPIController INSTANCE = new PerkAPIController();
  /**
   * Client for the rewards API host; null until the first call that needs it or the first
   * environment switch.
   */
  private PerkAPI mPerkTVAPI;
  /**
   * Second client from the same PerkAPI interface, pointed at the media host; only the get_points
   * and account_exists calls go through it.
   */
  private PerkAPI mAppTrailersAPI;

  /**
   * Package-private, so outside this package INSTANCE is the way in; both clients start null and
   * are built on demand.
   */
  PerkAPIController() {
    mPerkTVAPI = null;
    mAppTrailersAPI = null;
    EnvironmentUtil.INSTANCE.addOnEnvironmentSwitchListener(this);
  }

  /*
   * OnEnvironmentSwitchListener Implementation
   */

  @Override
  public void onEnvironmentSwitched(@NonNull EnvironmentUtil.Environment newEnvironment) {
    // Rebuilds both clients for the new environment, overwriting any built lazily before, so later
    // calls reach the new hosts.
    createPerkTVAPI(newEnvironment);
    createAppTrailersAPI(newEnvironment);
  }

  /*
   * Internal Logic
   */

  @NonNull
  private String getPerkAPITVBaseUrl(@NonNull EnvironmentUtil.Environment environment) {
    // DEV maps to the plain-HTTP development host; every other environment value falls to default
    // and gets the production HTTPS host.
    switch (environment) {
      case DEV:
        return "http://api-v2-dev.rewards.example";

      default:
        return "https://api-v2.rewards.example";
    }
  }

  @NonNull
  private String getAppTrailersAPIBaseUrl(@NonNull EnvironmentUtil.Environment environment) {
    // Same DEV-or-default split as above, for the media host.
    switch (environment) {
      case DEV:
        return "http://m-dev.media.example";

      default:
        return "https://m.media.example";
    }
  }

  private void createPerkTVAPI(@NonNull EnvironmentUtil.Environment environment) {
    String baseUrl = getPerkAPITVBaseUrl(environment);
    // The facade's create(baseUrl) result is asked for a PerkAPI implementation; every call of
    // this method builds a fresh one and replaces the field.
    mPerkTVAPI = APIRequestFacade.INSTANCE.create(baseUrl).create(PerkAPI.class);
  }

  private void createAppTrailersAPI(@NonNull EnvironmentUtil.Environment environment) {
    String baseUrl = getAppTrailersAPIBaseUrl(environment);
    mAppTrailersAPI = APIRequestFacade.INSTANCE.create(baseUrl).create(PerkAPI.class);
  }

  /**
   * Lazy path: it returns at once when a client exists, so the stored environment is read only on
   * first use, and after that only onEnvironmentSwitched changes the host.
   */
  private void createPerkTVAPI(@NonNull Context appContext) {
    if (mPerkTVAPI != null) {
      return;
    }

    EnvironmentUtil.Environment currentEnvironment =
        EnvironmentUtil.INSTANCE.getCurrentEnvironment(appContext);
    createPerkTVAPI(currentEnvironment);
  }

  /**
   * Same lazy guard as above, for the media-host client.
   */
  private void createAppTrailersAPI(@NonNull Context appContext) {
    if (mAppTrailersAPI != null) {
      return;
    }

    EnvironmentUtil.Environment currentEnvironment =
        EnvironmentUtil.INSTANCE.getCurrentEnvironment(appContext);
    createAppTrailersAPI(currentEnvironment);
  }

  /*
   * API Exposed Methods
   */

  public void getPerkUser(
      @NonNull Context appContext,
      @NonNull OnRequestFinishedListener<PerkUser> requestListener
  ) {
    // Shape shared by the wrapped endpoints: ensure the client, build the request, hand it to
    // executeAsync with the caller's listener. Anything thrown synchronously along the way is
    // logged and reported once as UNEXPECTED_ERROR with null extra data, so the listener hears
    // back even when no request went out.
    try {
      createPerkTVAPI(appContext);

      // The token argument is a fixed string literal, here and in the other token-taking calls,
      // not a value read from appContext.
      mPerkTVAPI.getPerkUser("___perk___access___token___")
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getting perkuser", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void registerDevice(
      @NonNull Context appContext,
      @NonNull OnRequestFinishedListener<PerkDevice> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);

      mPerkTVAPI.registerDevice()
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while registerDevice", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void getLockScreenAdsWaterfall(
      @NonNull Context appContext,
      @NonNull String placement,
      @NonNull OnRequestFinishedListener<LockScreenAdsWaterfall> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.getLockScreenAdsWaterfall(placement)
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getLockScreenAdsWaterfall", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void getV3AdsWaterfall(
      @NonNull Context appContext,
      @NonNull String placement,
      @NonNull OnRequestFinishedListener<V3AdsWaterfall> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.getV3AdsWaterfall(placement)
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getV3AdsWaterfall", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void getGeo(
      @NonNull Context appContext,
      @NonNull OnRequestFinishedListener<PerkGeo> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.getGeo()
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getGeo", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void awardPointsForTutorial(
      @NonNull Context appContext,
      @NonNull String productIdentifier,
      @NonNull String deviceIdentifier,
      @NonNull String step,
      @NonNull OnRequestFinishedListener<Data> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.awardPointsForTutorial(productIdentifier, deviceIdentifier, step,
          "___perk___access___token___")
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while awardPointsForTutorial", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void getLatestAppVersion(
      @NonNull Context appContext,
      @NonNull String bundleId,
      @NonNull String deviceId,
      @NonNull String deviceType,
      @NonNull String version,
      @NonNull OnRequestFinishedListener<PerkAppVersion> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.getLatestAppVersion(bundleId, deviceId, deviceType, version)
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getLatestAppVersion", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void trackLockScreenEvents(
      @NonNull Context appContext,
      @NonNull String campaignId,
      @NonNull String fbInstalled,
      @NonNull String interestAdsEnabled,
      @NonNull String fill,
      @NonNull String rooted,
      @NonNull OnRequestFinishedListener<PerkLockScreenEvent> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      // The interface expects rooted, token, fill, while this method takes fill before rooted, so
      // the arguments are re-ordered here; passing them by position would send rooted's value as
      // fill.
      mPerkTVAPI.trackLockScreenEvents(campaignId, fbInstalled, interestAdsEnabled,
          rooted, "___perk___access___token___", fill)
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getLatestAppVersion", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void perkAdView(
      @NonNull Context appContext,
      @NonNull String fill,
      @NonNull String bonusAds,
      @NonNull String videoUuid,
      @NonNull OnRequestFinishedListener<PerkAdView> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.perkAdView("___perk___access___token___",
          fill, bonusAds, videoUuid)
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while perkAdView", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void postAppOnBoard(
      @NonNull Context appContext,
      @NonNull OnRequestFinishedListener<Data> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.postAppOnBoard("___perk___access___token___")
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while perkAdView", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void putUpdateUserInfo(
      @NonNull Context appContext,
      @NotNull String gender,
      @NotNull String dob,
      @NonNull OnRequestFinishedListener<Data> requestListener
  ) {
    // No try/catch here: an exception while building the client or the request propagates to the
    // caller, and the listener is never told.
    createPerkTVAPI(appContext);
    mPerkTVAPI.putUserInfoDOBAndGender("___perk___access___token___", gender, dob)
        .executeAsync(appContext, requestListener);
  }

  public void getHomeScreenCarousel(
      @NonNull Context appContext,
      @NonNull String placement,
      @NonNull OnRequestFinishedListener<HomeScreenCaroselData> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.getHomeScreenCarousel(placement)
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getLockScreenAdsWaterfall", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }
  }

  public void getAppTrailersUser(
      @NonNull Context appContext,
      @NonNull String uuid,
      @NonNull String advertisersid,
      @NonNull OnRequestFinishedListener<ResponseBody> requestListener

  ) {
    try {
      createAppTrailersAPI(appContext);
      // The media-host call is a plain Retrofit Call, so it is queued here and its outcome mapped
      // onto the listener by hand instead of through executeAsync.
      mAppTrailersAPI.getAppTrailersUser(uuid, advertisersid)
          .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
              // A successful response passes its body, which may be null, with an empty string as
              // the second argument; a response outside 200-299 gives SERVER_ERROR, and a
              // transport failure reaches onFailure below as NETWORK_ERROR. Example: a 404 reply
              // gives SERVER_ERROR, a dropped connection gives NETWORK_ERROR.
              if (response.isSuccessful()) {
                int responseCode = response.code();
                if (responseCode >= 200 && responseCode < 300) {
                  requestListener.onSuccess(response.body(), "");
                } else {
                  requestListener.onFailure(ErrorType.SERVER_ERROR, null);
                }
              } else {
                requestListener.onFailure(ErrorType.SERVER_ERROR, null);
              }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
              requestListener.onFailure(ErrorType.NETWORK_ERROR, null);
            }
          });

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getAppTrailersUser", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void getAppTrailersAccountExists(
      @NonNull Context appContext,
      @NonNull String uuid,
      @NonNull OnRequestFinishedListener<AppTrailersAccountExist> requestListener

  ) {
    try {
      createAppTrailersAPI(appContext);
      // Same enqueue-and-map scheme as getAppTrailersUser; here the body arrives already converted
      // to AppTrailersAccountExist, or null when there is none.
      mAppTrailersAPI.getAppTrailersAccountExists(uuid)
          .enqueue(new Callback<AppTrailersAccountExist>() {
            @Override
            public void onResponse(
                Call<AppTrailersAccountExist> call,
                Response<AppTrailersAccountExist> response
            ) {
              if (response.isSuccessful()) {
                int responseCode = response.code();
                if (responseCode >= 200 && responseCode < 300) {
                  requestListener.onSuccess(response.body(), "");
                } else {
                  requestListener.onFailure(ErrorType.SERVER_ERROR, null);
                }
              } else {
                requestListener.onFailure(ErrorType.SERVER_ERROR, null);
              }
            }

            @Override
            public void onFailure(Call<AppTrailersAccountExist> call, Throwable t) {
              requestListener.onFailure(ErrorType.NETWORK_ERROR, null);
            }
          });

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getAppTrailersUser", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void appTrailersToPerkPointConvertion(
      @NonNull Context appContext,
      @NonNull String uuid,
      @NonNull OnRequestFinishedListener<Data> requestListener
  ) {
    try {
      // The conversion takes the media-host uuid but is sent through the rewards client, not the
      // media one.
      createPerkTVAPI(appContext);
      mPerkTVAPI.appTrailersToPerkPointConvertion(uuid, "___perk___access___token___")
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getLatestAppVersion", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }

  }

  public void getHistory(
      @NonNull Context appContext,
      @NonNull OnRequestFinishedListener<UserNotifications> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.getHistory("___perk___access___token___")
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getLockScreenAdsWaterfall", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }
  }

  public void getGetCarouselVideos(
      @NonNull Context appContext,
      @NonNull OnRequestFinishedListener<PlaylistData> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.getGetCarouselVideos()
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getLockScreenAdsWaterfall", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }
  }

  public void getGetWatchVideosMenuItems(
      @NonNull Context appContext,
      @NonNull OnRequestFinishedListener<ChannelData> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.getGetWatchVideosMenuItems()
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getLockScreenAdsWaterfall", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }
  }

  /**
   * limit and offset are passed on as strings without checks, so the caller formats the numbers,
   * e.g. "20".
   */
  public void getPlaylistVideos(
      @NonNull Context appContext,
      @NonNull String videoID,
      @NonNull String limit,
      @NonNull String offset,
      @NonNull OnRequestFinishedListener<PlaylistData> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.getPlaylistVideos(videoID, limit, offset)
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getLockScreenAdsWaterfall", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }
  }

  public void getVideoDetailsFromID(
      @NonNull Context appContext,
      @NonNull String videoID,
      @NonNull OnRequestFinishedListener<VideoData> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      mPerkTVAPI.getVideoDetailsFromID(videoID)
          .executeAsync(appContext, requestListener);

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getLockScreenAdsWaterfall", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }
  }

  public void getGetQuestions(
      @NonNull Context appContext,
      @NonNull String categoryId,
      @NonNull String limit,
      @NonNull OnRequestFinishedListener<QuestionsData> requestListener
  ) {
    try {
      createPerkTVAPI(appContext);
      // Chooses the endpoint by login state at call time: a logged-in user gets the versioned path
      // with the token, others the unversioned path without it; createPerkTVAPI runs first in both
      // cases.
      if (PerkUtils.isUserLoggedIn()) {
        mPerkTVAPI.getGetQuestionsLoggedIn(categoryId, limit,
            "___perk___access___token___")
            .executeAsync(appContext, requestListener);
      } else {
        mPerkTVAPI.getGetQuestionsNonLogin(categoryId, limit)
            .executeAsync(appContext, requestListener);
      }

    } catch (Exception e) {
      PerkLogger.e(LOG_TAG, "Error while getLockScreenAdsWaterfall", e);
      requestListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
    }
  }

  public void postAnswers(
      @NonNull Context appContext,
      @NonNull Map<String, String> answers,
      @NonNull OnRequestFinishedListener<PostAnswersModel> requestListener
  ) {
    // As in putUpdateUserInfo, there is no try/catch, so an exception here reaches the caller
    // instead of the listener.
    createPerkTVAPI(appContext);
    mPerkTVAPI.postAnswers(answers)
        .executeAsync(appContext, requestListener);
  }

}
