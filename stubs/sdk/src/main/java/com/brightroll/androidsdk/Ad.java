// Stand-in for the BrightRoll SDK's video ad: a fetch fills at once (on the main looper) with an empty ad page.
package com.brightroll.androidsdk;

import android.os.Handler;
import android.os.Looper;

public class Ad {
    /** The ad page, shown by AdActivity from its "html" extra; empty, so nothing is drawn. */
    public String content;
    public Request request;

    private AdDelegate delegate;
    private int sitePlacementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public void setDelegate(AdDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSitePlacementId(int sitePlacementId) {
        this.sitePlacementId = sitePlacementId;
    }

    public void fetch() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                content = "<html><body></body></html>";
                request = new Request("about:blank");
                if (delegate != null) {
                    delegate.adFetched(Ad.this);
                }
            }
        });
    }
}
