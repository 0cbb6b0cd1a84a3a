/*
 * Callbacks CallbackTimer runs on its timer thread, per tick and at completion.
 */
package com.evdavex.apptrailers.helper;

public interface CallbackTimerDelegate {
    public void OnTick();
    public void OnComplete();
}
