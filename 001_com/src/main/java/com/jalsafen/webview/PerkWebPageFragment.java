/*
 * Builds a fragment around a WebView that loads the address stored in its arguments and exposes a
 * JavaScript bridge named "PerkApp" to the page. Create it through newInstance so the arguments
 * carry KEY_URL. onCreateView reads that address, and onDestroyView removes the bridge and
 * destroys the WebView. Bridge methods are called on a WebView thread and post to a main-looper
 * Handler. From there they send local broadcasts or start an activity inside the app's own
 * package, so the rest of the app reacts to the page without holding this fragment.
 */
package com.jalsafen.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one Perk web page in a WebView. The page talks to the app through the JavaScript object
 * "PerkApp": log-out, points updated and page closed go on as local broadcasts, the plastic card
 * order as an activity intent.
 */
public class PerkWebPageFragment extends Fragment {

    /**
     * Actions of the local broadcasts the bridge sends; receivers register for them with
     * LocalBroadcastManager, so they stay inside this process.
     */
    public static final String ACTION_LOG_OUT = "com.jalsafen.action.LOG_OUT";
    public static final String ACTION_POINTS_UPDATED = "com.jalsafen.action.POINTS_UPDATED";
    public static final String ACTION_PERK_WEB_PAGE_CLOSED = "com.jalsafen.action.PERK_WEB_PAGE_CLOSED";
    /**
     * Action of the activity intent that orderPerkPlastik starts, limited to this app's package.
     */
    public static final String ACTION_ORDER_PERK_PLASTIK = "com.jalsafen.action.ORDER_PERK_PLASTIK";
    /**
     * Extra that carries the page's long point count on ACTION_POINTS_UPDATED.
     */
    public static final String KEY_POINTS = "com.jalsafen.key.POINTS";
    /**
     * Argument key for the address; newInstance is the only place it is set.
     */
    static final String KEY_URL = "com.jalsafen.key.URL";

    /**
     * Created with each view and set to null in onDestroyView, so it is null whenever the fragment
     * has no view.
     */
    private WebView webView;

    /**
     * Fragments of this class must come from here: onCreateView reads KEY_URL from the arguments
     * set here, and the bare constructor leaves no arguments.
     */
    static PerkWebPageFragment newInstance(@NonNull String url) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_URL, url);
        PerkWebPageFragment fragment = new PerkWebPageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // JavaScript must be on for the page to reach the PerkApp bridge. The plain WebViewClient
        // keeps link navigation inside this WebView instead of handing it to a browser.
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The bridge gets the application context rather than the activity, so posts still pending
        // from the bridge do not hold the activity.
        webView.addJavascriptInterface(new PerkAppInterface(inflater.getContext().getApplicationContext()), "PerkApp");
        webView.loadUrl(getArguments().getString(KEY_URL));
        return webView;
    }

    @Override
    public void onDestroyView() {
        // Removes the bridge and destroys the WebView before the view is released. Setting the
        // field to null keeps a second call, or any later code, from touching a destroyed WebView.
        if (webView != null) {
            webView.removeJavascriptInterface("PerkApp");
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Called by the page on a WebView thread; each call is handed on from the main thread.
     */
    public static class PerkAppInterface {
        /**
         * Application context, used both for the broadcast manager and for starting the order
         * activity.
         */
        private final Context context;
        /**
         * Bound to the main looper, so every bridge action runs on the main thread, whatever
         * thread the page called from.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        PerkAppInterface(Context context) {
            this.context = context;
        }

        /**
         * The intent is built on the calling thread and sent later on the main thread; the page's
         * call returns before the broadcast goes out.
         */
        private void broadcast(final Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
        }

        @JavascriptInterface
        public void logOut() {
            broadcast(new Intent(ACTION_LOG_OUT));
        }

        @JavascriptInterface
        public void pointsUpdated(long points) {
            // The page's number arrives as a long and is passed on unchanged under KEY_POINTS.
            broadcast(new Intent(ACTION_POINTS_UPDATED).putExtra(KEY_POINTS, points));
        }

        @JavascriptInterface
        public void closePage() {
            broadcast(new Intent(ACTION_PERK_WEB_PAGE_CLOSED));
        }

        @JavascriptInterface
        public void orderPerkPlastik() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // setPackage limits resolution to this app's own activities. NEW_TASK is
                    // needed because the start comes from an application context, not an activity.
                    Intent intent = new Intent(ACTION_ORDER_PERK_PLASTIK).setPackage(context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No screen of the app takes the order.
                    }
                }
            });
        }
    }
}
