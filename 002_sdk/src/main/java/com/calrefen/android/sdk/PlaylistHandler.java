/*
 * Handles the result of a live (non-prefetched) playlist request tracked as a common download and
 * starts playback from it. Both outcomes unregister the task; a failure logs the status or
 * timeout, clears the current item and stops the loader. A success parses the body into the
 * current item and stops the loader if parsing or media selection fails. Otherwise it plays a
 * slate through a lazily built SlateState, or prepares the ad view with the chosen video url and
 * sets up the overlay from the ad settings.
 */
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Message;

import java.util.Date;

    final class PlaylistHandler extends Handler {
        private AdDownloadManager manager;

        PlaylistHandler(AdDownloadManager manager) {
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
                    int code = download.statusCode;

                    // A positive status means an HTTP response arrived; otherwise the request is
                    // logged as timed out.
                    if (code > 0) {
                        manager.logger.warn("Received a \"" + code + " " + download.reasonPhrase + "\" Response.");
                    } else {
                        manager.logger.warn("Playlist Request Timed out.");
                    }

                    // Clearing the item and stopping the loader are the only recovery here;
                    // nothing re-sends the request.
                    manager.playlistState.currentItem = null;
                    manager.playlistState.loader.stop();
                    msg.obj = null;
                    break;

                case 2:
                    manager.logger.info("Playlist Fetched.");
                    download = (DownloadTask) msg.obj;
                    manager.removeCommonDownload(download);
                    // Expired cache entries are purged against the current time before the new
                    // playlist is parsed.
                    if (manager.playlistCache != null) {
                        manager.playlistCache.clearExpired(new Date());
                    }

                    String content = download.responseBody;
                    PlaylistState playlistState = manager.playlistState;

                    playlistState.currentItem = playlistState.parser.parsePlaylist(content);
                    // Each early exit stops the loader and releases msg.obj before leaving the
                    // switch.
                    if (playlistState.currentItem == null) {
                        playlistState.loader.stop();
                        msg.obj = null;
                        break;
                    }
                    boolean selected = playlistState.adSelector.selectMedia(playlistState.currentItem, false);
                    if (!selected) {
                        playlistState.loader.stop();
                        msg.obj = null;
                        break;
                    }

                    if (!playlistState.currentItem.isSlate) {
                        // Slate ads keep whatever videoUrl they had; only non-slate ads get one
                        // chosen from their media files.
                        playlistState.currentItem.videoUrl = playlistState.adSelector.selectVideoUrl(playlistState.currentItem.mediaFiles);
                        playlistState.logger.info("Selected Video Url(Non-Prefetched): " + playlistState.currentItem.videoUrl);
                    }
                    // Because the flag is set false here, the isPrefetched check below always
                    // passes and onPlaylistReady is called for every non-slate ad handled here.
                    playlistState.currentItem.isPrefetched = false;
                    PlaylistAd ad = playlistState.currentItem;

                    if (ad.isSlate) {
                        // Slate ads are played through a lazily created slate player
                        if (playlistState.videoPlayer == null) {
                            // The player is built once and copies the view, overlay, loader, host,
                            // selector and config references from this state; later slate ads
                            // reuse it with those same references.
                            playlistState.videoPlayer = new SlateState();
                            if (playlistState.videoPlayer == null) {
                                msg.obj = null;
                                return;
                            }
                            playlistState.videoPlayer.adView = playlistState.adView;
                            playlistState.videoPlayer.overlay = playlistState.overlay;
                            playlistState.videoPlayer.loader = playlistState.loader;
                            playlistState.videoPlayer.playerHost = playlistState.playerHost;
                            playlistState.videoPlayer.adSelector = playlistState.adSelector;
                            playlistState.videoPlayer.config = playlistState.config;
                        }
                        // The ad view and player host are pointed at the slate player each time,
                        // before load(ad, false) and start().
                        playlistState.adView.videoPlayer = playlistState.videoPlayer;
                        playlistState.playerHost.attach(playlistState.videoPlayer);
                        playlistState.videoPlayer.load(ad, false);
                        playlistState.videoPlayer.start();
                    } else {
                        String videoUrl = ad.videoUrl;
                        if (!ad.isPrefetched) {
                            playlistState.loader.onPlaylistReady();
                        }
                        // Details and url are set on the ad view before prepare() is called.
                        playlistState.adView.adDetails = ad.details;
                        playlistState.adView.videoUrl = videoUrl;
                        playlistState.adView.prepare();

                        // A null settings object skips all overlay setup.
                        AdSettings settings = ad.settings;
                        if (settings != null) {
                            if (settings.overlayEnabled) {
                                boolean showClickButton = settings.showClickButton;
                                boolean showCloseButton = settings.showCloseButton;
                                // Example: click and close both requested but an empty
                                // click-through url gives showButtons(false, true); with neither
                                // requested the overlay is left untouched.
                                if (showClickButton || showCloseButton) {
                                    // The click button is only shown when a click-through url exists
                                    AdDetails details = ad.details;
                                    if (details != null) {
                                        ClickThrough clickThrough = details.clickThrough;
                                        if (clickThrough != null) {
                                            String clickUrl = clickThrough.url;
                                            if (clickUrl != null && clickUrl.length() > 0) {
                                                playlistState.overlay.setClickThroughUrl(clickUrl);
                                            } else {
                                                showClickButton = false;
                                            }
                                        } else {
                                            showClickButton = false;
                                        }
                                    } else {
                                        showClickButton = false;
                                    }
                                    playlistState.overlay.setOverlayInfo(ad.overlayInfo);
                                    playlistState.overlay.showButtons(showClickButton, showCloseButton);
                                }
                            } else {
                                // With the overlay disabled, overlay info is still applied with
                                // buttons hidden, and customizations are applied only when the
                                // info carries them.
                                if (ad.overlayInfo != null) {
                                    playlistState.overlay.setOverlayInfo(ad.overlayInfo);
                                    playlistState.overlay.setButtonsVisible(false);
                                    if (ad.overlayInfo.customizations != null) {
                                        playlistState.overlay.applySetting("customizations");
                                    }
                                }
                            }
                        }
                    }
                    msg.obj = null;
                    break;
            }
        }
    }
