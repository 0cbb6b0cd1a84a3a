/*
 * Handles results of hitTracker requests: what 1 logs a warning, 2 is silent, and both clear
 * msg.obj; other codes are ignored and no manager state changes.
 */
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Message;

    final class TrackerErrorHandler extends Handler {
        private AdDownloadManager manager;

        TrackerErrorHandler(AdDownloadManager manager) {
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
                    manager.logger.warn("Error Hitting Tracker.");
                    msg.obj = null;
                    break;

                // Success is not logged here, unlike the filled and unfilled tracker handlers.
                case 2:
                    msg.obj = null;
                    break;
            }
        }
    }
