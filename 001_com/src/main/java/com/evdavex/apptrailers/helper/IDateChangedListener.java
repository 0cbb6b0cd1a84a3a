/*
 * Listener that receives a changed date, passed as a string.
 */
package com.evdavex.apptrailers.helper;

public interface IDateChangedListener {
    void onDateChanged(String date);
}
