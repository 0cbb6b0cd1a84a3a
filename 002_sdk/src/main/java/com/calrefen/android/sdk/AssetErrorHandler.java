/*
 * Receives asset download outcomes for AdDownloadManager: what 1 is handled as a failure and 2 as
 * a success, while 0 and other codes are ignored. A failure unregisters the task, aborts every
 * other pending download and resets the prefetch playlist manager's download state before
 * refreshing it. A success hands the url to the playlist list matching the request's block type.
 */
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Message;

    final class AssetErrorHandler extends Handler {
        private AdDownloadManager manager;

        AssetErrorHandler(AdDownloadManager manager) {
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
                    // The failed task is unregistered before the abort, so the abort thread no
                    // longer finds it.
                    download = (DownloadTask) msg.obj;
                    String url = download.url;
                    manager.logger.warn("Error Downloading Asset: " + url);
                    manager.removeDownload(download);
                    manager.abortDownloads(true);

                    PfPlaylistManager pfPlaylistManager = manager.pfPlaylistManager;
                    // Status, playlist state and the active flag are all reset before refresh()
                    // runs.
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

                    PfPlaylistManager pfM = manager.pfPlaylistManager;
                    YuMeAdBlockType blockType = request.adBlockType;
                    // A block type outside the three rolls, such as NONE, gets no callback; the
                    // task is still removed.
                    if (blockType == YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL) {
                        pfM.onAssetDownloaded(pfM.preRollPlaylists, url, blockType);
                    } else if (blockType == YuMeAdBlockType.YUME_ADBLOCKTYPE_MIDROLL) {
                        pfM.onAssetDownloaded(pfM.midRollPlaylists, url, blockType);
                    } else if (blockType == YuMeAdBlockType.YUME_ADBLOCKTYPE_POSTROLL) {
                        pfM.onAssetDownloaded(pfM.postRollPlaylists, url, blockType);
                    }
                    // Clearing obj drops the message's reference to the task.
                    msg.obj = null;
                    break;
            }
        }
    }
