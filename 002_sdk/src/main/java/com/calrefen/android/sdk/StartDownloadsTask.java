/*
 * Pauses the pending asset and HEAD downloads listed in AdDownloadManager. It detaches every
 * registered task's handler, and for each HEAD or asset task not yet flagged it sets aborted,
 * cancels any retry and cancels the matching HEAD or GET request. ResumeDownloadsTask relies on
 * the aborted flag to re-enqueue these tasks and restore their handlers.
 */
package com.calrefen.android.sdk;

    final class StartDownloadsTask implements Runnable {
        private AdDownloadManager manager;

        StartDownloadsTask(AdDownloadManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            try {
                int i = 0;
                while (manager.downloadUrls != null && i < manager.downloadUrls.size()) {
                    String url = manager.downloadUrls.get(i);

                    if (url != null) {
                        DownloadTask download = manager.downloadsByUrl.get(url);

                        if (download != null) {
                            // The handler is cleared for every task type, not only HEAD and asset
                            // tasks.
                            download.handler = null;

                            if (download.request.type == DownloadType.YUME_DOWNLOADTYPE_HEAD
                                    || download.request.type == DownloadType.YUME_DOWNLOADTYPE_ASSET) {
                                // A second run skips tasks already flagged, so none is cancelled
                                // twice.
                                if (!download.aborted) {
                                    download.aborted = true;
                                    download.cancelRetry();

                                    if (download.request.type == DownloadType.YUME_DOWNLOADTYPE_HEAD) {
                                        download.cancelHead();
                                    } else if (download.request.type == DownloadType.YUME_DOWNLOADTYPE_ASSET) {
                                        download.cancelGet();
                                    }
                                }
                            }
                        }
                    }
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
