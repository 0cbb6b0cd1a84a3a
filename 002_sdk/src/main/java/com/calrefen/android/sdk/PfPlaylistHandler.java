/*
 * Handles the result of a prefetch (PF) playlist request tracked as a common download. Both
 * outcomes first unregister the task. A failure logs the HTTP status or a timeout, may clear the
 * requested ad block, and refreshes the PF playlist manager. A success purges expired cache
 * entries, parses the body, stores the playlist as the sole entry for its roll type, and then, by
 * what the ad holds, reports it unfilled, clears the block, or starts downloading or caching its
 * media and assets.
 */
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;

    final class PfPlaylistHandler extends Handler {
        private AdDownloadManager manager;

        PfPlaylistHandler(AdDownloadManager manager) {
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
                    manager.removeCommonDownload(download);
                    DownloadRequest request = download.request;
                    int code = download.statusCode;

                    // A positive statusCode means a response arrived, so its reason phrase is
                    // logged; zero or below is treated as a timeout.
                    if (code > 0) {
                        manager.logger.warn("Received a \"" + code + " " + download.reasonPhrase + "\" Response for a PF Playlist Request.");
                    } else {
                        manager.logger.warn("PF Playlist Request Timed out.");
                    }

                    PfPlaylistManager pfPlaylistManager = manager.pfPlaylistManager;
                    // An HTTP error always clears the block; a timeout clears it only when
                    // auto-prefetch is off, so with auto-prefetch on the block survives into the
                    // refresh.
                    if (code > 0) {
                        pfPlaylistManager.clearBlock(request.adBlockType);
                    } else if (!pfPlaylistManager.config.bEnableAutoPrefetch) {
                        pfPlaylistManager.clearBlock(request.adBlockType);
                    }
                    pfPlaylistManager.currentBlockType = request.adBlockType;

                    pfPlaylistManager.refresh();
                    msg.obj = null;
                    break;

                case 2:
                    /// 获取PF playlist
                    manager.logger.info("PF Playlist Fetched.");
                    download = (DownloadTask) msg.obj;
                    manager.removeCommonDownload(download);

                    if (manager.playlistCache != null) {
                        manager.playlistCache.clearExpired(new Date());
                    }
                    String content = download.responseBody;
                    request = download.request;

                    PfPlaylistManager pfM = manager.pfPlaylistManager;
                    YuMeAdBlockType blockType = request.adBlockType;
                    PfPlaylist playlist = pfM.parser.parsePfPlaylist(content);
                    // currentPlaylist is overwritten even when parsing returns null, and the
                    // pending flag is cleared on both paths.
                    pfM.currentPlaylist = playlist;
                    pfM.currentBlockType = blockType;
                    pfM.playlistRequestPending = false;

                    if (playlist != null) {
                        pfM.onPlaylistReceived();
                        playlist.setState(PfPlaylistState.YUME_PFPLAYLISTSTATE_PLAYLISTREADY);
                        // Each roll branch replaces that roll's list with a new one holding only
                        // this playlist, dropping earlier playlists for the roll.
                        switch (blockType) {
                            case YUME_ADBLOCKTYPE_PREROLL:
                                pfM.preRollPlaylists = new ArrayList<>();
                                if (pfM.preRollPlaylists != null) {
                                    pfM.preRollPlaylists.add(playlist);
                                }
                                break;
                            case YUME_ADBLOCKTYPE_MIDROLL:
                                pfM.midRollPlaylists = new ArrayList<>();
                                if (pfM.midRollPlaylists != null) {
                                    pfM.midRollPlaylists.add(playlist);
                                }
                                break;
                            case YUME_ADBLOCKTYPE_POSTROLL:
                                pfM.postRollPlaylists = new ArrayList<>();
                                if (pfM.postRollPlaylists != null) {
                                    pfM.postRollPlaylists.add(playlist);
                                }
                                break;
                            // A block type outside the three rolls ends handling here, after the
                            // playlist was already stored as current and marked ready.
                            default:
                                msg.obj = null;
                                return;
                        }

                        PlaylistAd ad = playlist.ad;
                        // No ad means an unfilled response: the block is cleared and the unfilled
                        // info reported, without a refresh.
                        if (ad == null) {
                            pfM.clearBlock(blockType);
                            pfM.reportUnfilled(playlist.unfilledInfo);
                        } else if (!pfM.adSelector.selectMedia(ad, true)) {
                            pfM.clearBlock(blockType);
                            pfM.refresh();
                        } else {
                            // Download state is reset before new media is requested, and the ad is
                            // marked prefetched before the block status is sent.
                            pfM.resetDownloadState();
                            ad.isPrefetched = true;
                            pfM.notifyBlockStatus(blockType, false);
                            // Without caching, a non-slate ad has its chosen video url downloaded
                            // directly and the settings assets are fetched for every ad; with
                            // caching, cacheAssets handles the playlist and block instead.
                            if (!pfM.config.bEnableCaching) {
                                if (!ad.isSlate) {
                                    pfM.startAssetDownload(playlist, pfM.adSelector.selectVideoUrl(ad.mediaFiles), null);
                                }
                                pfM.fetchAssets(ad.settings.assets);
                            } else {
                                pfM.cacheAssets(playlist, blockType);
                            }
                        }
                    } else {
                        pfM.clearBlock(blockType);
                        pfM.refresh();
                    }
                    msg.obj = null;
                    break;
            }
        }
    }
