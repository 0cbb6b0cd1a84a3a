/*
 * Receives the outcome of HEAD requests that read an asset's content length: what 1 is a failure,
 * 2 a success, other codes are ignored. A failure unregisters the task, aborts all other pending
 * downloads, marks the current prefetch playlist as failed, clears the active download flag and
 * refreshes the playlist manager. A success passes the url and its length to the prefetch playlist
 * list for the request's roll type.
 */
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Message;

    final class ContentLengthHandler extends Handler {
        private AdDownloadManager manager;

        ContentLengthHandler(AdDownloadManager manager) {
            this.manager = manager;
        }

        @Override
        public final void handleMessage(Message msg) {
            DownloadTask download = null;
            switch (msg.what) {
                default:
                    break;
                case 0:
                    break;

                case 1:
                    download = (DownloadTask) msg.obj;
                    String url = download.url;
                    manager.logger.warn("Error Getting Content Length: " + url);
                    // Unregistering first keeps the abort thread from calling execute() on the
                    // task that already failed.
                    manager.removeDownload(download);
                    manager.abortDownloads(true);
                    PfPlaylistManager pfPlaylistManager = manager.pfPlaylistManager;
                    pfPlaylistManager.setDownloadStatus(YuMeDownloadStatus.YUME_DOWNLOADSTATUS_NOTINPROGRESS);

                    if (pfPlaylistManager.currentPlaylist != null) {
                        pfPlaylistManager.currentPlaylist.setState(PfPlaylistState.YUME_PFPLAYLISTSTATE_DOWNLOADINGFAILED);
                    }

                    pfPlaylistManager.downloadState.active = false;
                    pfPlaylistManager.refresh();
                    msg.obj = null;
                    break;

                case 2:
                    download = (DownloadTask) msg.obj;
                    manager.removeDownload(download);
                    url = download.url;
                    DownloadRequest request = download.request;
                    // The length read by the HEAD request is forwarded with the url so the
                    // matching roll list can use it.
                    long contentLength = download.contentLength;

                    PfPlaylistManager pfM = manager.pfPlaylistManager;
                    YuMeAdBlockType blockType = request.adBlockType;
                    // Requests whose block type is none of the three rolls are removed without any
                    // callback.
                    if (blockType == YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL) {
                        pfM.onContentLengthReceived(pfM.preRollPlaylists, url, blockType, contentLength);
                    } else if (blockType == YuMeAdBlockType.YUME_ADBLOCKTYPE_MIDROLL) {
                        pfM.onContentLengthReceived(pfM.midRollPlaylists, url, blockType, contentLength);
                    } else if (blockType == YuMeAdBlockType.YUME_ADBLOCKTYPE_POSTROLL) {
                        pfM.onContentLengthReceived(pfM.postRollPlaylists, url, blockType, contentLength);
                    }
                    msg.obj = null;
                    break;
            }
        }
    }
