/*
 * Runnable that tears down a manager's asset and HEAD downloads. It clears each listed task's
 * handler, calls execute() on it, then nulls downloadsByUrl and downloadUrls while holding the
 * manager's lock. AdDownloadManager.abortDownloads starts it on a new thread.
 */
package com.calrefen.android.sdk;

    final class AbortDownloadsTask implements Runnable {
        private AdDownloadManager manager;

        AbortDownloadsTask(AdDownloadManager manager) {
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
                            download.handler = null;
                            download.execute();
                        }
                    }
                    i++;
                }

                // Nulling under the same lock as addDownload means the next add starts with fresh
                // collections instead of reusing the walked ones.
                synchronized (manager) {
                    manager.downloadsByUrl = null;
                    manager.downloadUrls = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
