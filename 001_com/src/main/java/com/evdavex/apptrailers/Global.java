/*
 * Holds process-wide static state: an image cache and downloader created by init, which
 * AppTrailers.onCreate calls, plus switch flags that ExtVideoHelper sets when launching ads.
 */
package com.evdavex.apptrailers;

import android.content.Context;

import com.lanrarex.BitmapLoader;
import com.lanrarex.ImageDownloader;

public class Global {

    public static ImageDownloader imageDownloader;
    public static BitmapLoader imageCache;
    public static boolean activitySwitch = false;
    public static boolean videoSwitch = true;

    public static Object lock = new Object();

    public static void init(Context context) {
        imageCache = new BitmapLoader(context);
        imageDownloader = new ImageDownloader();
    }

}
