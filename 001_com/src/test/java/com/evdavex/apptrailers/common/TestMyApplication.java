package com.evdavex.apptrailers.common;

import static org.robolectric.Shadows.shadowOf;

/**
 * MyApplication as the tests run it (robolectric.properties): on a device without Google Play
 * services. Facebook's SDK binds to the Play services advertising id service at each start and
 * waits for it on an AsyncTask thread; under Robolectric that bind never connects, so each start
 * would park one of AsyncTask's threads for good until no AsyncTask (a Graph request) runs at all.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
