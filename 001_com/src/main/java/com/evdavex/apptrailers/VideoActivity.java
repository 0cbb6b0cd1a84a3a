/*
 * Plays a trailer fullscreen from the static url in a VideoView and shows a buffering spinner
 * until the stream is prepared. The static fields must be set before the activity starts: url,
 * onFinishUrl and appsTabHandler are all read here. When playback ends normally, onCompletion
 * sends onFinishUrl from a background thread, refreshes points, marks the selected app's video as
 * watched, resets the apps view and finishes. A playback error sets failed, so completion only
 * closes the activity.
 */
package com.evdavex.apptrailers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanrarex.HttpHelper;
import com.zaldato.AppsTab;

public class VideoActivity extends Activity implements OnCompletionListener
{
	public static String url;
	public static String progressUrl;
	public static String onFinishUrl;
	/**
	 * When true, the stock controller with fast-forward is used; when false, ArMediaController
	 * hides all controls so the viewer cannot seek.
	 */
	public static boolean scrub = true;
	public static AppsTab appsTabHandler;
	// Set when the stream fails; dismissing VideoView's error dialog then calls onCompletion.
	boolean failed = false;

	
	ProgressDialog loadingDialog;
    /**
     * Dismisses the spinner on the thread that created this handler, so onPrepared only has to
     * post an empty message.
     */
    Handler loadingDialogHandler = new Handler()
    {
	    public void handleMessage(Message m)
	    {
	    	super.handleMessage(m);
	    	loadingDialog.dismiss();
	    }
    };
	
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_test);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

       Global.videoSwitch = true;

        // Indeterminate and cancelable, so the user can back out of buffering.
        loadingDialog = ProgressDialog.show(VideoActivity.this, "Buffering...",
                "Please Wait", true, true);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        VideoView vv = (VideoView)findViewById(R.id.videoview);

        // Built even when scrub is true; it is only attached in the false branch below.
        ArMediaController mc = new ArMediaController(this, false);

        mc.setAnchorView(vv);
        mc.setMediaPlayer(vv);
        
        Uri video = Uri.parse(url);

                vv.setOnPreparedListener(new OnPreparedListener()
                {
					@Override
					public void onPrepared(MediaPlayer mp)
					{
						loadingDialogHandler.sendEmptyMessage(0);
					}
                });

                vv.setOnCompletionListener(new OnCompletionListener()
                {
                	
					@Override
					public void onCompletion(MediaPlayer mp) 
					{
						EvdaVexAPI.logD(AppTrailers.LOGTAG, "VIDEO TRAILER IS DONE");
					}
                });
         if(scrub == false)
         {
        	 vv.setMediaController(mc);
         }
         else
         {
        	 vv.setMediaController(new MediaController(this, true));
         }
         
         vv.setVideoURI(video);
         vv.setOnErrorListener(new MediaPlayer.OnErrorListener()
         {
        	 @Override
        	 public boolean onError(MediaPlayer mp, int what, int extra)
        	 {
        		 failed = true;
        		 return false;
        	 }
         });
         // VideoView holds one completion listener, so this replaces the logging listener set
         // above and the activity's own onCompletion is the one that runs.
         vv.setOnCompletionListener(this);
         vv.start();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
	    // Ignores id and swaps the field to a new spinner, so a later prepared message dismisses
	    // this dialog instead of the one from onCreate.
	    loadingDialog = new ProgressDialog(this);
	    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
	    return loadingDialog;
    }
   
    
      
// Call back method for the videoview onCompletion listener
	@Override
	public void onCompletion(MediaPlayer mp) 
	{		
		if (failed) {
			finish();
			return;
		}
		// The callback runs off the UI thread, so the activity finishes without waiting for it.
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// onFinishUrl is static, so replacing the placeholder rewrites the shared value
				// and a later playback sees no placeholder unless the field is reset.
				EvdaVexAPI.logD(AppTrailers.LOGTAG, "calling: " +  onFinishUrl);
				
				// Post back the unique ID from the device.
				onFinishUrl = onFinishUrl.replace("[UUID_HERE]", EvdaVexSDK.getUUID(appsTabHandler));
				
				// Post back the url
				String returnStr = HttpHelper.httpGet(onFinishUrl);
				
				// Get points
				EvdaVexAPI.forceGetPoints(VideoActivity.this);
				
				EvdaVexAPI.logD(AppTrailers.LOGTAG, "return: " + returnStr + ", url: " + onFinishUrl);
				
			}
		}).start();
		
    	// Keyed by the currently selected app's name, so the same app is not treated as unwatched
    	// again.
    	ExtVideoHelper.vidWatchedMap.put(AppsTab.selectedAppInfo.getName(), true);
    	EvdaVexAPI.logD(AppTrailers.LOGTAG, "video trailer done, finishing activity");
    	appsTabHandler.resetAppsView();
    	VideoActivity.this.finish();
	}
	
   /**
    * Both show overloads are empty, so the controller is attached but never appears.
    */
   public class ArMediaController extends MediaController {

        public ArMediaController(Context context) {
            super(context);
        }

		public ArMediaController(VideoActivity videoActivity, boolean useFastForward) {
			super(videoActivity, useFastForward);
		}
		
		@Override
		public void show(){}
		
		@Override
		public void show(int timeout){}

    }
}
