/*
 * Runnable that tears down a manager's common downloads. It walks the common url list by index,
 * clears each registered task's handler and calls its execute(), then drops both the map and the
 * list under the manager's lock. AdDownloadManager.abortCommonDownloads runs it on a new thread.
 */
package com.calrefen.android.sdk;

    final class AbortCommonDownloadsTask implements Runnable {
        private AdDownloadManager manager;

        AbortCommonDownloadsTask(AdDownloadManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            try {
                int i = 0;
                // The field is re-read on every pass, so the loop ends if the list is nulled
                // meanwhile; null slots left by removeCommonDownload are skipped.
                while (manager.commonDownloadUrls != null && i < manager.commonDownloadUrls.size()) {
                    String url = manager.commonDownloadUrls.get(i);
                    if (url != null) {
                        DownloadTask download = manager.commonDownloadsByUrl.get(url);
                        if (download != null) {
                            download.handler = null;
                            download.execute();
                        }
                    }
                    i++;
                }

                synchronized (manager) {
                    manager.commonDownloadsByUrl = null;
                    manager.commonDownloadUrls = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
