/*
 * Clears the overlay's static click lock 200 ms after it starts running; if interrupted, the lock
 * stays set.
 */
package com.calrefen.android.sdk;

    final class ResetTouchTask implements Runnable {

        @Override
        public final void run() {
            try {
                Thread.sleep(200);
                AdOverlayManager.clickLocked = false;
            } catch (InterruptedException e) {
            }
        }
    }
