/*
 * Undoes the pause that StartDownloadsTask applies. It walks the asset and HEAD url list by index,
 * gives each HEAD task the content-length handler and each asset task the asset handler, and
 * re-enqueues enabled tasks of those types that are flagged aborted, clearing the flag first.
 */
package com.calrefen.android.sdk;

    final class ResumeDownloadsTask implements Runnable {
        private AdDownloadManager manager;

        ResumeDownloadsTask(AdDownloadManager manager) {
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
                            // Handlers are reattached even on disabled or unpaused tasks, since
                            // StartDownloadsTask clears the handler of every task.
                            if (download.request.type == DownloadType.YUME_DOWNLOADTYPE_HEAD) {
                                download.handler = manager.contentLengthHandler;
                            } else if (download.request.type == DownloadType.YUME_DOWNLOADTYPE_ASSET) {
                                download.handler = manager.assetErrorHandler;
                            }

                            if (download.enabled) {
                                if (download.request.type == DownloadType.YUME_DOWNLOADTYPE_ASSET
                                        || download.request.type == DownloadType.YUME_DOWNLOADTYPE_HEAD) {
                                    // Only tasks marked aborted are queued, so a task never
                                    // paused, or already resumed, is not queued twice.
                                    if (download.aborted) {
                                        download.aborted = false;
                                        DownloadQueue.getInstance().enqueue(download);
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
