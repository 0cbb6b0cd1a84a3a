/*
 * Logs the outcome of filled-tracker requests sent by hitFilledTracker: what 1 logs a warning, 2
 * logs success, and both drop the message's task reference; other codes are ignored.
 */
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Message;

    final class FilledTrackerHandler extends Handler {
        private AdDownloadManager manager;

        FilledTrackerHandler(AdDownloadManager manager) {
            this.manager = manager;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;

                case 0:
                    break;

                case 1:
                    manager.logger.warn("Error Hitting Filled Tracker.");
                    // Nothing is retried or reported from here beyond the log line.
                    msg.obj = null;
                    break;

                case 2:
                    manager.logger.info("Filled Tracker Hit Successfully.");
                    msg.obj = null;
                    break;
            }
        }
    }
