/*
 * Keeps static state for three video ad providers, each identified by an int constant, and decides
 * which one to show. init stores the context and creates the provider objects. prefetch and
 * prefetchAll refresh each provider's available and ready flags, and when the combined
 * videoAvailable value changes they update the apps tab point bubble and the list adapter. showAd
 * launches the first ready provider in videoPriority order. After a video ends, onComplete
 * prefetches again, reports the finished ad to the server off the main thread and opens
 * VideoActivity for the selected app.
 */
package com.evdavex.apptrailers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.brightroll.androidsdk.Ad;
import com.brightroll.androidsdk.AdActivity;
import com.brightroll.androidsdk.AdDelegate;
import com.pritavo.CustomAdapter;
import com.lanrarex.HttpHelper;
import com.solnonia.AppInfo;
import com.zaldato.AppsTab;
import com.mibeza.sdk.android.videoad.MibeZa;
import com.garveren.AdView;
import com.garveren.YuMeSDKInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that handles all external video providers.
 * Manages, prefetches, shows, and sends urls.
 */
public class ExtVideoHelper {
    // These ints identify the individual video providers from one another.
    public static final int TREMOR = 559;
    /**
     * These constants also serve as activity request codes in showAd and as the advertiser id sent
     * in the done URL.
     */
    public static final int YUME = 558;
    public static final int BRIGHTROLL = 557;

    /**
     * BRIGHTROLL and YUME each have an available flag and a ready flag; showAd launches one of
     * them only when both of its flags are true.
     */
    public static boolean brVideoAvailable = false;
    public static boolean brVideoReady = false;

    public static boolean yumeVideoAvailable = false;
    public static boolean yumeVideoReady = false;

    public static boolean mibeZaAvailable = false;
    /**
     * The OR of the three providers' available flags, recomputed after each prefetch. A change
     * triggers the point bubble and adapter refresh.
     */
    public static boolean videoAvailable = false;

    private static Ad brightRollAd;
    private static YuMeSDKInterface yumeSDKInterface;

    public static boolean didInit = false;
    /**
     * The result of initYuMeSDK. When false, YUME prefetches are skipped and its flags stay false.
     */
    private static boolean extSDKdidInit = false;

    // Order in which the providers are tried when showing an ad.
    public static ArrayList<Integer> videoPriority = new ArrayList<Integer>();

    /**
     * Keyed by package name; hasWatched looks up keys ignoring case.
     */
    public static HashMap<String, Boolean> vidWatchedMap = new HashMap<String, Boolean>();

    private static Context context;
    private static CustomAdapter adapter;
    public static AppInfo appInfo;
    public static AppsTab appsTabHandle;

    public static void setAdapter(CustomAdapter ca) {
        adapter = ca;
    }

    /**
     * Must run before prefetch, prefetchAll, showAd, destroy and onComplete, which all use the
     * stored context and provider objects. The context is cast to AdDelegate here and to Activity
     * in showAd, so it has to be an Activity that implements AdDelegate.
     */
    public static void init(Context ctx) {
        didInit = true;
        context = ctx;
        // brightroll init
        brightRollAd = new Ad();
        brightRollAd.setDelegate((AdDelegate) context);
        // Set the value for the Site Placement ID that you want to use.
        brightRollAd.setSitePlacementId(0);
        // yume init
        if (yumeSDKInterface == null) {
            // The YUME interface is created and initialized once, and later init calls keep it.
            // The BRIGHTROLL ad object, by contrast, is rebuilt on every call.
            yumeSDKInterface = YuMeSDKInterface.getYuMeSDKInterface();
            yumeSDKInterface.setContext(context);
            extSDKdidInit = yumeSDKInterface.initYuMeSDK();
        }

        // tremor init
        MibeZa.initialize(context, "YOUR_TREMOR_APP_ID");
        MibeZa.start();
        EvdaVexAPI.logD(AppTrailers.LOGTAG, "TREMOR START");
    }

    ExtVideoHelper() {
    }

    /**
     * Refreshes one provider, given by its constant, and does nothing while videoPriority is
     * empty. The TREMOR ready state is re-read on every call, whichever provider is passed.
     */
    public static void prefetch(int advert) {
        if(videoPriority.size() > 0) {
            EvdaVexAPI.logD(AppTrailers.LOGTAG, "PREFETCH INCOMING.");
            boolean vidWasAvailable = videoAvailable;
            mibeZaAvailable = MibeZa.isAdReady();
            switch (advert) {
            case BRIGHTROLL:
                // only prefetch if not present OR if not most recent (requires a fetch to be made, callback will notify us when thats done
                if(!brVideoAvailable || !brVideoReady) {
                    EvdaVexAPI.logD(AppTrailers.LOGTAG, "PREFETCH BRIGHTROLL.");
                    // Both flags are cleared before fetch, so BRIGHTROLL counts as unavailable
                    // until something sets them again after the fetch.
                    brVideoReady = false;
                    brVideoAvailable = false;
                    brightRollAd.fetch();
                }
                break;
            case YUME:
                // only prefetch if not present OR if not most recent (requires a fetch to be made, callback will notify us when thats done
                if(!yumeVideoAvailable || !yumeVideoReady) {
                    EvdaVexAPI.logD(AppTrailers.LOGTAG, "PREFETCH YUME.");
                    yumeVideoReady = false;
                    yumeVideoAvailable = false;
                    if (extSDKdidInit) {
                        // prefetchAd answers synchronously, so both flags take its result at once.
                        yumeVideoAvailable = yumeSDKInterface.prefetchAd();
                        yumeVideoReady = yumeVideoAvailable;
                    } else {
                        EvdaVexAPI.logD(AppTrailers.LOGTAG, "Error Initializing YuMe SDK.");
                    }
                }
                break;
            case TREMOR:
                // no explicit prefetch for tremor, only check whether an ad is ready
                mibeZaAvailable = MibeZa.isAdReady();
                EvdaVexAPI.logD(AppTrailers.LOGTAG, "tremor has an add: " + mibeZaAvailable);
                break;
            default:
                break;
            }

            // check if states have changed, if so need to update adapter for the apps list
            videoAvailable = brVideoAvailable | yumeVideoAvailable | mibeZaAvailable;
            if (videoAvailable != vidWasAvailable) {
                if (appsTabHandle != null && AppsTab.selectedAppInfo != null) {
                    Message m = new Message();
                    // The bubble shows the selected app's points with a plus sign, so 50 points
                    // gives "+50", or "0" when no video is available.
                    m.obj = videoAvailable ? "+" + AppsTab.selectedAppInfo.getPoints() : "0";
                    appsTabHandle.pointBubbleHandler.sendMessage(m);
                }
                // update gui
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // Resets the brightroll and yume states and prefetches from the providers
    // in the priority list.
    public static void prefetchAll() {
        // Unlike prefetch, this clears the BRIGHTROLL and YUME state unconditionally and skips
        // providers missing from the priority list. mibeZaAvailable keeps its old value when
        // TREMOR is not listed.
        if(videoPriority.size() > 0) {
            boolean vidWasAvailable = videoAvailable;
            brVideoReady = false;
            brVideoAvailable = false;
            yumeVideoReady = false;
            yumeVideoAvailable = false;

            EvdaVexAPI.logD(AppTrailers.LOGTAG, "PREFETCHING ALL");

            // Only providers listed in the video priority list are prefetched.
            if (videoPriority.contains(BRIGHTROLL)) {
                // fetch leaves the BRIGHTROLL flags false, so right after this call they do not
                // count toward videoAvailable.
                brightRollAd.fetch();
            }	

            if (videoPriority.contains(TREMOR)) {
                boolean tremor = mibeZaAvailable = MibeZa.isAdReady();
                EvdaVexAPI.logD(AppTrailers.LOGTAG, "tremor has an ad: " + tremor);
            }

            if (videoPriority.contains(YUME)) {
                if (extSDKdidInit) {
                    yumeVideoAvailable = yumeSDKInterface.prefetchAd();
                    yumeVideoReady = yumeVideoAvailable;
                } else {
                    EvdaVexAPI.logD(AppTrailers.LOGTAG, "Error Initializing YuMe SDK.");
                }
            }

            // if availability changed, update the point bubble and the adapter
            videoAvailable = brVideoAvailable | yumeVideoAvailable | mibeZaAvailable;
            if (videoAvailable != vidWasAvailable) {
                if (appsTabHandle != null && AppsTab.selectedAppInfo != null) {
                    Message m = new Message();
                    m.obj = videoAvailable ? "+" + AppsTab.selectedAppInfo.getPoints() : "0";
                    appsTabHandle.pointBubbleHandler.sendMessage(m);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows at most one ad. Whether or not one was shown, it then sends the bubble text and
     * refreshes the adapter.
     */
    public static void showAd() {
        EvdaVexAPI.logD(AppTrailers.LOGTAG, "show ad called");

        boolean yumeWaiting = false;
        boolean leaveLoop = false;
        // Iterates the video priority list and shows the first provider that has an ad ready.
        for (int i = 0; i < videoPriority.size(); i++) {
            int provider = videoPriority.get(i);
            EvdaVexAPI.logD(AppTrailers.LOGTAG, "priority: " + provider);
            switch (provider) {
            case BRIGHTROLL:
                EvdaVexAPI.logD(AppTrailers.LOGTAG, "br show: " + (brVideoAvailable && brVideoReady));
                if(brVideoAvailable && brVideoReady) {
                    Global.videoSwitch = true;
                    Intent intent = new Intent(context, AdActivity.class);
                    intent.putExtra("html", brightRollAd.content);
                    intent.putExtra("baseUrl", brightRollAd.request.getUrl());
                    ((Activity) context).startActivityForResult(intent, BRIGHTROLL);
                    Global.activitySwitch = true;
                    leaveLoop = true;
                }
                break;
            case YUME:
                EvdaVexAPI.logD(AppTrailers.LOGTAG, "yume show: " + (yumeVideoAvailable && yumeVideoReady));
                if(yumeVideoAvailable && yumeVideoReady) {
                    Global.videoSwitch = true;
                    EvdaVexAPI.logD(AppTrailers.LOGTAG, "in yume: SHOULD SHOW");
                    Intent yumeInt = new Intent(context, AdView.class);
                    ((Activity) context).startActivityForResult(yumeInt, YUME);
                    Global.activitySwitch = true;
                    leaveLoop = true;
                } else if (yumeVideoAvailable) {
                    yumeWaiting = true;
                    EvdaVexAPI.logD(AppTrailers.LOGTAG, "yume in queue");
                }
                break;
            case TREMOR:
                EvdaVexAPI.logD(AppTrailers.LOGTAG, "tremor show: " + mibeZaAvailable);
                if(mibeZaAvailable) {
                    try {
                        // A false return or an exception leaves leaveLoop unset, so the loop moves
                        // on to the next provider.
                        if (MibeZa.showAd((Activity)context, 1)) {
                            // show ad succeeded (i.e. we have an ad)
                            Global.videoSwitch = true;
                            EvdaVexAPI.logD(AppTrailers.LOGTAG, "TREMOR SHOW AD");
                            leaveLoop = true;
                        } else {
                            EvdaVexAPI.logD(AppTrailers.LOGTAG, "TREMOR NO AD");
                        }
                    } catch (Exception e) {
                        Log.v("Example", String.valueOf(e.getMessage()));
                    }
                }
                break;
            default:
                break;
            }
            if (leaveLoop) {
                break;
            }
        }

        // yume video is still loading, tell user to wait.
        if (!leaveLoop && yumeWaiting) {
            Toast.makeText(appsTabHandle, "Video is not ready yet", Toast.LENGTH_SHORT).show();
        }

        if (appsTabHandle != null && AppsTab.selectedAppInfo != null) {
            Message m = new Message();
            m.obj = videoAvailable ? "+" + AppsTab.selectedAppInfo.getPoints() : "0";
            appsTabHandle.pointBubbleHandler.sendMessage(m);
        }
        // update gui
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases TREMOR and YUME, so it needs init to have created the YUME interface first.
     */
    public static void destroy() {
        MibeZa.stop();
        yumeSDKInterface.deInitYuMeSDK();
        yumeSDKInterface.cleanUp();
    }

    /**
     * Called when a provider's ad finishes. It resets and re-prefetches BRIGHTROLL or YUME,
     * reports the completion to the server on a worker thread, then opens VideoActivity for the
     * current appInfo.
     */
    public static void onComplete(int advertiser) {
        // Stays -1 for an unrecognized code, and that value then appears as the advertiser in both
        // the hash input and the URL.
        int advertiserInt = -1;
        switch (advertiser) {
        case BRIGHTROLL:
            advertiserInt = BRIGHTROLL;
            brVideoReady = false;
            brVideoAvailable = false;
            prefetch(BRIGHTROLL);
            break;
        case YUME:
            advertiserInt = YUME;
            yumeVideoAvailable = false;
            yumeVideoReady = false;
            ExtVideoHelper.prefetch(YUME);
            break;
        case TREMOR:
            // No prefetch here; TREMOR readiness is only re-read on the next prefetch call.
            advertiserInt = TREMOR;
            break;
        default:
            break;
        }

        final int advertiserId = advertiserInt;
        // run the ad complete url on non main thread
        new Thread(new Runnable() {
            public void run() {
        // getSeq runs before seqNum is read, and the same seqNum then goes into both the hash and
        // the [SEQ_HERE] token.
        EvdaVexAPI.getSeq(context);
        // The key is the uppercased md5 result of the UUID, a fixed number, seqNum, an underscore
        // and the advertiser id; advertiser 557, for example, ends the input with "_557".
        String preHash = EvdaVexSDK.getUUID(context)
        + String.valueOf(677484) + EvdaVexAPI.seqNum
        + "_" + advertiserId;
        String hash = EvdaVexSDK.md5(preHash).toUpperCase();
        // String.replace swaps every occurrence of each token, and a token absent from the
        // template leaves the URL unchanged.
        String doneStr = appInfo.getVideoAdDoneUrl().replace("[UUID_HERE]", EvdaVexSDK.getUUID(context))
        .replace("[KEY_HERE]", hash).replace("[SEQ_HERE]", String.valueOf(EvdaVexAPI.seqNum))
        .replace("[VIDEO_ADVERTISER_HERE]", String.valueOf(advertiserId));
                EvdaVexAPI.logD(AppTrailers.LOGTAG, "video ad done url : " + doneStr);
                // The GET runs on this worker thread because Android forbids network calls on the
                // main thread. Points are fetched again only after the GET returns.
                String returnStr = HttpHelper.httpGet( doneStr);
                EvdaVexAPI.forceGetPoints(context);
                EvdaVexAPI.logD(AppTrailers.LOGTAG, "video ad done url RETURN : " + returnStr);
            }
        }).start();

        VideoActivity.scrub = true;

        Intent openMarketIntent = new Intent(Intent.ACTION_VIEW);
        openMarketIntent.setData(Uri.parse(appInfo.getClickUrl()));

        Intent i = new Intent();
        i.setClass(context, VideoActivity.class);

        // give video activity the appsTab (parent activity handle)
        VideoActivity.appsTabHandler = appsTabHandle;
        // VideoActivity reads these static fields, so they are set before startActivity.
        VideoActivity.url = appInfo.getVideoUrl();
        VideoActivity.progressUrl = appInfo.getVideoProgressUrl();
        VideoActivity.onFinishUrl = appInfo.getVideoDoneUrl();
        context.startActivity(i);

        Global.activitySwitch = true;
    }

    /**
     * Linear scan that ignores case. It returns the value of the first matching key in map
     * iteration order, or false when no key matches.
     */
    public static boolean hasWatched(String packageName) {
        for (Map.Entry<String, Boolean> me : ExtVideoHelper.vidWatchedMap.entrySet()) {
            if (me.getKey().equalsIgnoreCase(packageName)) {
                return me.getValue();
            }
        }
        return false;
    }
}
