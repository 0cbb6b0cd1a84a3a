/*
 * Calls a delegate's OnTick repeatedly on a java.util.Timer background thread, first at once and
 * then every interval milliseconds, and then calls OnComplete and stops when the iteration count
 * runs out. The constructor starts the schedule itself, so there is no separate start call, and
 * cancel stops it early.
 */
package com.evdavex.apptrailers.helper;

import android.support.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

public class CallbackTimer {
    Timer timer;
    CallbackTimerDelegate delegate;
    int interval;

    int countDownIntervals = 0;
    int iterations = 1;
    boolean countdown = false;

    public CallbackTimer(@NonNull CallbackTimerDelegate delegate, int interval, int iterations) {
        this.delegate = delegate;
        this.iterations = iterations;
        this.interval = interval;

        timer = new Timer();
        CallbackTimerTask task = new CallbackTimerTask(this);
        timer.schedule(task, 0, interval);
    }

    public void cancel() {
        if (timer != null) {
            // cancel existing timer
            timer.cancel();
        }
    }

    public int getIterationsLeft() {
        return (iterations > 0) ? iterations: 0;
    }

    class CallbackTimerTask extends TimerTask {
        CallbackTimer owner;

        CallbackTimerTask(@NonNull CallbackTimer owner) { super(); this.owner = owner; }

        @Override
        public void run() {
            if (delegate != null)
                delegate.OnTick();

            // The decrement comes after the test, so OnTick fires one more time than iterations:
            // with 2 the runs see 2, 1, 0, giving three ticks and OnComplete after the third.
            if (iterations-- <= 0) {
                if (delegate != null) {
                    delegate.OnComplete();
                    if (owner != null)
                        owner.cancel();
                }
            }
        }
    }
}
