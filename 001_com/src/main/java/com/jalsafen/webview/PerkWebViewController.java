package com.jalsafen.webview;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.Map;

/**
 * Makes the fragments that show Perk web pages: a page of the Perk web site by its type, or any
 * address, each with the user's access token when there is one.
 */
public class PerkWebViewController {

    public static final PerkWebViewController INSTANCE = new PerkWebViewController();

    /**
     * The Perk web site.
     */
    static final String SITE_URL = "https://acme.example";

    private PerkWebViewController() {
    }

    /**
     * @param subPath    appended to the page's path, or null.
     * @param parameters extra query parameters of the page, or null.
     */
    @NonNull
    public Fragment getPerkWebPageFragment(@NonNull Activity activity, @NonNull PerkPageType pageType,
                                           @Nullable String accessToken, @Nullable String subPath,
                                           @Nullable Map<String, String> parameters) {
        Uri.Builder builder = Uri.parse(SITE_URL + pageType.getPath() + (subPath != null ? subPath : "")).buildUpon();
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
        }
        return getPerkWebPageFragment(activity, builder.build().toString(), accessToken);
    }

    @NonNull
    public Fragment getPerkWebPageFragment(@NonNull Activity activity, @NonNull String url, @Nullable String accessToken) {
        String address = url;
        if (!TextUtils.isEmpty(accessToken)) {
            address = Uri.parse(url).buildUpon().appendQueryParameter("access_token", accessToken).build().toString();
        }
        return PerkWebPageFragment.newInstance(address);
    }
}
