// Stand-in for the old Facebook API's asynchronous request runner: it only keeps its session.
package com.facebook.android;

public class AsyncFacebookRunner {
    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }
}
