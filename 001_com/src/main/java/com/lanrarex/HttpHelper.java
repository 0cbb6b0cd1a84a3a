/*
 * Runs blocking HttpURLConnection requests and turns every outcome into a string: the UTF-8 body
 * on HTTP 200, otherwise the NET_ERROR marker. Callers compare against that constant instead of
 * catching exceptions. initialize must run before isOnline, which reads the shared application
 * context. getNetErrorDialog builds the matching dialog for callers to show.
 */
package com.lanrarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP calls of the older version; answers are the trimmed body, NET_ERROR on any failure. */
public class HttpHelper {
    /**
     * Returned for any status other than 200, and for any exception thrown while connecting,
     * writing or reading.
     */
    public static final String NET_ERROR = "NET_ERROR";
    /**
     * Applied to both connecting and reading, so a stalled request gives up after about 15 seconds
     * in either phase.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Application context only, set by initialize; isOnline depends on it.
     */
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String httpGet(String url) {
        return request(url, null);
    }

    /** POSTs the url-encoded form. */
    public static String postData(String url, String form) {
        return request(url, form);
    }

    /**
     * A null form makes a GET; a non-null form, even an empty one, makes a POST with that body.
     */
    private static String request(String url, String form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                // The form is sent as UTF-8 bytes as given, so callers must url-encode it
                // themselves.
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200, including other 2xx codes, returns NET_ERROR without reading the
            // body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return NET_ERROR;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the stream in 4 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return NET_ERROR;
        } finally {
            // Releases the connection on every path, including the early NET_ERROR returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static AlertDialog getNetErrorDialog(Activity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle("Network Error");
        dialog.setMessage("Could not reach the server, please check your connection and try again.");
        dialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
