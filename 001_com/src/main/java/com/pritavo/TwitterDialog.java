package com.pritavo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A dialog with a WebView that shows Twitter's web page for posting the invite. */
public class TwitterDialog extends Dialog {
    /** A post's text kept by callers (the posting page carries its own text). */
    public static String message;
    /** Told (empty message) when the dialog closes, if set. */
    public static Handler twitterFinishHandler;

    public ProgressDialog mSpinner;
    private final WebView webView;

    public TwitterDialog(Activity activity, String url) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner = new ProgressDialog(activity);
        mSpinner.setMessage("Loading...");
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                mSpinner.dismiss();
            }
        });
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (url != null && url.length() > 0) {
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** Opens the posting page again (its url carries the text). */
    public void postUpdate(String url) {
        loadUrl(url);
    }

    @Override
    public void dismiss() {
        mSpinner.dismiss();
        super.dismiss();
        if (twitterFinishHandler != null) {
            twitterFinishHandler.sendEmptyMessage(0);
        }
    }
}
