package com.lanrarex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evdavex.apptrailers.R;
import com.solnonia.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/** Manages a stack of Bitmaps to be downloaded and processed from off the UI thread.
 *  Pushes downloaded images onto the UI thread and sets them to the proper ImageView.
 *  Also maintains a cache of image urls/bitmaps.
 */
public class BitmapLoader {
	/**
	 * Maps url to bitmap. Failed loads are stored too, as null or a 1x1 bitmap, so a url is
	 * downloaded at most once until clearCache().
	 */
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>()); 
    final int stub_id = R.drawable.icon;
    BitmapQueue bitmapQueue;

    public BitmapLoader(Context context) {
        bitmapQueue = new BitmapQueue();
    }

    /** Fetches a bitmap for an image.  If it's in the cache it sets it on
     * the ImageView and everything is shown.  If it's not in the cache,
     * an ImageView and a ProgressBar are used so that a progress bar will
     * be shown until we can get the image set to the ImageView (which is hidden).
     * 
     * @param url The url of the image we want to set to the ImageView
     * @param activity Used to create a placeholder ProgressBar when none is given
     * @param imageView The ImageView that will either get hidden/shown and the image (from bitmap) set to it
     * @param pb The progress bar to show if the image needs to download since it's not in the cache
     */
    public void fetchImage(String url, Activity activity,  ImageView imageView, ProgressBar pb) {
    	// if pb isn't already set, make a dummy progressbar (it is never shown)
		if(pb == null) {
			// This bar is never attached to a layout, so the visibility changes below have no
			// visible effect.
			pb = new ProgressBar(activity);
		}
		
    	// A url counts as cached even when its stored bitmap is null. Such entries show the stub
    	// icon and are not retried.
    	if (cache.containsKey(url)) {
    		pb.setVisibility(View.GONE);
    		imageView.setVisibility(View.VISIBLE);
            // fetch bitmap from cache
        	Bitmap b = cache.get(url);
        	// Width 1 marks the dummy bitmap from a malformed url.
        	if (b != null && b.getWidth() > 1) {
	        	imageView.setImageBitmap(b);
			} else {
	            imageView.setImageResource(R.drawable.icon);
			}
        } else {
        	imageView.setVisibility(View.GONE);
    		pb.setVisibility(View.VISIBLE);
            // queue the process to download the bitmap, cache it and display it
            queueBitmap(url, activity, imageView, pb);
        }
    }

    /**
     * Each call starts one thread that pops one request, so threads and requests match one to one.
     * The stack is LIFO, so the newest request loads first. A thread that finds the stack empty
     * exits.
     */
    private void queueBitmap(String url, Activity activity, ImageView imageView, ProgressBar pb) {
        // drop any request still pending for this ImageView
        bitmapQueue.Clean(imageView);

        BitmapToLoad photoToLoad = new BitmapToLoad(url, imageView, pb);
        synchronized (bitmapQueue.bitmapsToLoad) {
        	bitmapQueue.bitmapsToLoad.push(photoToLoad);
            bitmapQueue.bitmapsToLoad.notifyAll();
        }

        // start a new loader thread for this request
        BitmapBackgroundLoader bgl = new BitmapBackgroundLoader();
        bgl.start();
    }

    /**
     * Returns a 1x1 dummy for a malformed url, which the caller does not retry. Returns null on an
     * I/O error or an undecodable stream.
     */
    private Bitmap getBitmap(String url) {
        URL iUrl;
        try {
            iUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // dummy image
        }
        Bitmap bmp = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) iUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bmp;
    }

    /** A queued image request: the url to load and the views to update.
     */
    private class BitmapToLoad {
        public String url;
        public ImageView imageView;
        public ProgressBar pb;
        public AppInfo appInfo;

        public BitmapToLoad(String url, ImageView imageView, ProgressBar pb) {
            this.pb = pb;
            this.url = url;
            this.imageView = imageView;
        }
    }

    class BitmapQueue {
        private Stack<BitmapToLoad> bitmapsToLoad = new Stack<BitmapToLoad>();

        public void Clean(ImageView image) {
            // j advances only when nothing is removed, because remove(j) shifts later entries down
            // into slot j.
            synchronized (bitmapsToLoad) {
                for (int j = 0; j < bitmapsToLoad.size();) {
                    if (bitmapsToLoad.size() <= 0)
                        break;

                    if (bitmapsToLoad.get(j).imageView == image)
                        bitmapsToLoad.remove(j);
                    else
                        ++j;
                }
            }
        }
    }

    class BitmapBackgroundLoader extends Thread {
        public void run() {
            // nothing to do if the queue is empty
            if (bitmapQueue.bitmapsToLoad.size() == 0)
                return;
            BitmapToLoad photoToLoad = null;
            synchronized (bitmapQueue.bitmapsToLoad) {
                // another loader may already have taken the last request
                if (bitmapQueue.bitmapsToLoad.isEmpty())
                    return;
                photoToLoad = bitmapQueue.bitmapsToLoad.pop();
            }
            Bitmap bmp = null;
            // Up to 3 attempts. Only null is retried; the non-null 1x1 dummy ends the loop at
            // once.
            for(int x = 0; x < 3; x++) {
            	bmp = getBitmap(photoToLoad.url);
            	if(bmp != null) {
            		break;
            	}
            }
            // The rounded result, not bmp, is cached and shown, because bmp is recycled next.
            Bitmap btmp = BitmapHelper.getRoundedCornerBitmap(bmp);
            if(bmp != null) {
            	bmp.recycle();
            }
            cache.put(photoToLoad.url, btmp);
            String tag = (String) photoToLoad.imageView.getTag();
            // This compares references, so the caller must tag the view with the same String
            // instance it passes as url. Otherwise the bitmap is cached but not shown, and the
            // view stays hidden behind its progress bar.
            if (tag == photoToLoad.url) {
                BitmapDisplayer bd = new BitmapDisplayer(btmp, photoToLoad.imageView, photoToLoad.pb);
                // The view's context must be an Activity, or this cast throws on the loader
                // thread.
                Activity a = (Activity) photoToLoad.imageView.getContext();
                a.runOnUiThread(bd);
            }
        }
    }

    /**
     * Runs on the UI thread. It swaps the progress bar for the image, or for the stub icon when
     * the load failed.
     */
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        ProgressBar pb;

        public BitmapDisplayer(Bitmap b, ImageView i, ProgressBar pb) {
            bitmap = b;
            imageView = i;
            this.pb = pb;
        }

        public void run() {
        	if (bitmap != null && bitmap.getWidth() > 1) {
	            imageView.setImageBitmap(bitmap);
			} else {
	            imageView.setImageResource(R.drawable.icon);
			}
        	pb.setVisibility(View.GONE);
        	imageView.setVisibility(View.VISIBLE);
        }
    }

    public void clearCache() {
        cache.clear();
    }
}
