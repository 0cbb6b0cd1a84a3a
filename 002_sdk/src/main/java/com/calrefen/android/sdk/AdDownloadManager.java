/*
 * Owns one shared Apache HttpClient and builds every DownloadTask from it through createDownload,
 * wiring each task to one of the Handler objects held here. Asset and HEAD downloads are tracked
 * in downloadsByUrl/downloadUrls and playlist requests in the common pair. The add and remove
 * methods keep each map and list in step under this object's lock, while the task runnables and
 * handlers in this package read and clear them. Tracker methods fire one-off requests whose
 * results go only to logging or forwarding handlers.
 */
package com.calrefen.android.sdk;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

final class AdDownloadManager {

    Logger logger = Logger.getInstance();
    HttpClient httpClient;
    TrackingSession trackingSession;
    AdOverlayManager adViewController;
    SlateState videoPlayer;
    DeviceInfo cacheManager;
    PfPlaylistManager pfPlaylistManager;
    PlaylistState playlistState;
    /**
     * Timeout used only by hitGenericTracker.
     */
    private int trackerTimeoutSeconds = 4;
    /**
     * Passed by hitTracker, hitFilledTracker and hitUnfilledTracker as createDownload's timeout
     * argument.
     */
    int retryCount;

    /**
     * All four collections start null and are created lazily by the add methods; the abort
     * runnables set them back to null, so the methods here check for null before use.
     */
    volatile HashMap<String, DownloadTask> downloadsByUrl = null;
    /**
     * Lists keep insertion order; a removed entry becomes a null slot instead of being deleted, so
     * indexes used by a running walker stay valid.
     */
    volatile ArrayList<String> downloadUrls = null;
    volatile HashMap<String, DownloadTask> commonDownloadsByUrl = null;
    volatile ArrayList<String> commonDownloadUrls = null;

    String lastUrl = null;
    String lastAdCatalog = null;
    HttpContext httpContext = null;

    PlaylistCache playlistCache = null;

    Handler playlistHandler = new PlaylistHandler(this);
    Handler pfPlaylistHandler = new PfPlaylistHandler(this);

    Handler assetErrorHandler = new AssetErrorHandler(this);
    Handler contentLengthHandler = new ContentLengthHandler(this);

    /**
     * Each runnable is created once and reused by every thread the abort and pause paths start.
     */
    private Runnable abortCommonDownloadsTask = new AbortCommonDownloadsTask(this);
    private Runnable abortDownloadsTask = new AbortDownloadsTask(this);

    Runnable startDownloadsTask = new StartDownloadsTask(this);
    Runnable resumeDownloadsTask = new ResumeDownloadsTask(this);

    private Handler trackerErrorHandler = new TrackerErrorHandler(this);
    private Handler filledTrackerHandler = new FilledTrackerHandler(this);
    private Handler unfilledTrackerHandler = new UnfilledTrackerHandler(this);
    private Handler genericTrackerHandler = new MessageForwardHandler(this);

    /**
     * Sets HTTP/1.1, ISO-8859-1 content charset and Expect: 100-continue, registers http on 80 and
     * https on 443 with strict hostname checking, and puts a thread-safe connection manager behind
     * the client so tasks on several threads can share it.
     */
    public AdDownloadManager() {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(params, true);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpClient = new DefaultHttpClient(cm, params);
    }

    /**
     * A duplicate url replaces the earlier task in the map but is appended to the list again, so
     * the list may hold the url twice while only the newer task is reachable.
     */
    final synchronized void addDownload(DownloadTask download) {
        String url = download.url;
        if (downloadsByUrl == null) {
            downloadsByUrl = new HashMap<String, DownloadTask>();
        }
        if (downloadsByUrl != null) {
            downloadsByUrl.put(url, download);
        }

        if (downloadUrls == null) {
            downloadUrls = new ArrayList<String>();
        }
        if (downloadUrls != null) {
            downloadUrls.add(url);
        }
    }

    /**
     * The map entry is removed whatever task it holds; only the first list slot with the url,
     * found by indexOf, is nulled.
     */
    final synchronized void removeDownload(DownloadTask download) {
        try {
            String url = download.url;
            if (downloadsByUrl != null) {
                downloadsByUrl.remove(url);
            }
            if (downloadUrls == null) {
                return;
            }
            int i = downloadUrls.indexOf(url);
            if (i == -1) {
                return;
            }
            // Setting null keeps later urls at the same index while a task runnable walks the
            // list; every walker skips null slots.
            downloadUrls.set(i, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final synchronized void addCommonDownload(DownloadTask download) {
        String url = download.url;
        if (commonDownloadsByUrl == null) {
            commonDownloadsByUrl = new HashMap<String, DownloadTask>();
        }
        if (commonDownloadsByUrl != null) {
            commonDownloadsByUrl.put(url, download);
        }

        if (commonDownloadUrls == null) {
            commonDownloadUrls = new ArrayList<String>();
        }
        if (commonDownloadUrls != null) {
            commonDownloadUrls.add(url);
        }
    }

    final synchronized void removeCommonDownload(DownloadTask download) {
        try {
            String url = download.url;
            if (commonDownloadsByUrl != null) {
                commonDownloadsByUrl.remove(url);
            }
            if (commonDownloadUrls == null) {
                return;
            }
            int i = commonDownloadUrls.indexOf(url);
            if (i == -1) {
                return;
            }
            commonDownloadUrls.set(i, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns without logging when either collection is null; otherwise the teardown runs on a
     * fresh thread so the caller does not wait for the loop.
     */
    public final synchronized void abortDownloads(boolean error) {
        if (downloadsByUrl == null) {
            return;
        }
        if (downloadUrls == null) {
            return;
        }
        if (error) {
            logger.info("Aborting Downloads due to error in Content Length (or) Asset Download...");
        } else {
            logger.info("Aborting Downloads...");
        }
        Thread thread = new Thread(abortDownloadsTask);
        thread.start();
    }

    public final synchronized void abortCommonDownloads() {
        if (commonDownloadsByUrl == null) {
            return;
        }
        if (commonDownloadUrls == null) {
            return;
        }
        logger.info("Aborting Common Downloads...");
        Thread thread = new Thread(abortCommonDownloadsTask);
        thread.start();
    }

    /**
     * empty only changes the log text. maxRetries is set to 0 before enqueueing, while the filled
     * and unfilled tracker hits keep the task's default.
     */
    public final void hitTracker(String url, boolean empty) {
        if (!empty) {
            logger.info("Hitting Tracker: " + url);
        } else {
            logger.info("Hitting Generic Empty Tracker: " + url);
        }
        DownloadTask download = createDownload(url,
                trackerErrorHandler, retryCount,
                YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE,
                DownloadType.YUME_DOWNLOADTYPE_BITMAP);

        if (download != null) {
            download.maxRetries = 0;
            download.enqueue();
        }
    }

    /**
     * Logs nothing itself and uses the 4-second tracker timeout; results go to the forwarding
     * handler.
     */
    public final void hitGenericTracker(String url) {
        DownloadTask download = createDownload(url,
                genericTrackerHandler, trackerTimeoutSeconds,
                YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE,
                DownloadType.YUME_DOWNLOADTYPE_BITMAP);

        if (download != null) {
            download.maxRetries = 0;
            download.enqueue();
        }
    }

    /**
     * Example: url "t?id=1" with adCatalog "a7" becomes "t?id=1&ad_catalog=a7"; the value is
     * appended unencoded, and a null catalog leaves the url unchanged.
     */
    public final void hitFilledTracker(String url, String adCatalog) {
        if (adCatalog != null) {
            url += "&ad_catalog=" + adCatalog;
        }
        logger.info("Hitting Filled Tracker: " + url);
        DownloadTask download = createDownload(url,
                filledTrackerHandler, retryCount,
                YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE,
                DownloadType.YUME_DOWNLOADTYPE_PFTRACKER);

        if (download != null) {
            download.enqueue();
        }
    }

    public final void hitUnfilledTracker(String url, String adCatalog) {
        if (adCatalog != null) {
            url += "&ad_catalog=" + adCatalog;
        }
        logger.info("Hitting Unfilled Tracker: " + url);

        DownloadTask download = createDownload(url,
                unfilledTrackerHandler, retryCount,
                YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE,
                DownloadType.YUME_DOWNLOADTYPE_PFTRACKER);

        if (download != null) {
            download.enqueue();
        }
    }

    /**
     * Returns a task wired to the shared client with cacheManager as its file cache. The block
     * type is copied into the request only when it is not NONE, so tracker requests keep the
     * request's own default.
     */
    final DownloadTask createDownload(String url, Handler handler, int timeout, YuMeAdBlockType adBlockType, DownloadType downloadType) {
        DownloadTask task = new DownloadTask(url);

        task.handler = handler;
        task.httpClient = httpClient;
        task.fileCache = cacheManager;
        task.timeoutSeconds = timeout;
        DownloadRequest request = new DownloadRequest();

        if (adBlockType != YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE) {
            request.adBlockType = adBlockType;
        }
        request.type = downloadType;
        task.request = request;

        return task;
    }

    /**
     * False for a null map and also for a url mapped to a null task, since only the get result is
     * tested.
     */
    static boolean containsDownload(HashMap<String, DownloadTask> downloadsByUrl, String url) {
        if (downloadsByUrl == null) {
            return false;
        }
        return downloadsByUrl.get(url) != null;
    }
}
