/*
 * Fans each message from generic tracker requests out to the overlay manager and, only while both
 * a video player and a tracking session exist, to the tracking session; then drops msg.obj.
 */
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Message;

    final class MessageForwardHandler extends Handler {
        private AdDownloadManager manager;

        MessageForwardHandler(AdDownloadManager manager) {
            this.manager = manager;
        }

        @Override
        public final void handleMessage(Message msg) {
            manager.adViewController.handleMessage(msg);
            if (manager.videoPlayer != null &&
                    manager.trackingSession != null) {
                manager.trackingSession.handleMessage(msg);
            }
            msg.obj = null;
        }
    }
