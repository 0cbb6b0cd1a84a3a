package com.jalsafen.webview;

/**
 * Pages of the Perk web site that the app opens; each knows its path on the site.
 */
public enum PerkPageType {
    FORGOT_PASSWORD("/users/password/new"),
    PRIVACY("/privacy"),
    PROFILE("/profile"),
    REDEMPTION_POINTS("/rewards");

    private final String path;

    PerkPageType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
