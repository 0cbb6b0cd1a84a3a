/*
 * Shows a full-screen ad in a SurfaceView that sits inside a FrameLayout, which in turn sits
 * inside the RelativeLayout used as the content view. onCreate classifies the device as a phone or
 * tablet from its portrait-normalised resolution, builds the views and registers the activity with
 * the shared SDK interface. Playback starts only later, when the surface is created, through
 * displayAd. displayAd measures the status and title bar height, sizes the frame and surface to
 * the display minus that height, hands them to the SDK and finishes the activity if the SDK
 * reports failure. Orientation changes re-run the sizing, and every onStop is reported to the SDK
 * as a back key press.
 */
package com.garveren;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class AdView extends Activity implements SurfaceHolder.Callback
{
    /**
     * Set in onCreate from a static getter, and every SDK call goes through it, so any SDK-facing
     * method assumes onCreate has already run.
     */
    YuMeSDKInterface yumeSDKInterface;
    String TAG = "AppTrailersYUME";
    private RelativeLayout    rLayout = null;
    FrameLayout fLayout = null;
    private SurfaceView       sView = null;
    /**
     * Static, so one activity's measurement is visible to all instances;
     * getDeviceDisplayResolution writes them in portrait terms, with width the shorter side when
     * rotated.
     */
    public static int DISPLAY_SCREEN_WIDTH = 0, DISPLAY_SCREEN_HEIGHT = 0;
    
    /**
     * Stays 0 until calculateStatusBarAndTitleBarHeight runs inside displayAd, so a resize before
     * the first surface creation uses the full display height.
     */
    private int statusBarAndTitleBarHeight = 0;
    
    // Device screen maximum resolution. If the device resolution is within these
    // values, the device is identified as an Android Phone, else as an Android Tablet.
    private int YUME_MAX_PHONE_WIDTH = 500, YUME_MAX_PHONE_HEIGHT = 800;
    
    // Will be TRUE if App is running on a Tablet, FALSE if a Phone.
    public boolean bIsDeviceATablet = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // The theme is applied before super.onCreate so that it takes effect on the window that
        // call sets up.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        
        super.onCreate(savedInstanceState);
        
        // Besides returning the flag, this call fills the static DISPLAY_SCREEN_WIDTH and
        // DISPLAY_SCREEN_HEIGHT as a side effect.
        bIsDeviceATablet = isDeviceATablet();
        
        yumeSDKInterface = YuMeSDKInterface.getYuMeSDKInterface();
        
        rLayout = new RelativeLayout(this);
        if(rLayout != null)
        {
            android.widget.RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            rLayout.setLayoutParams(rLayoutParams);
        }
        fLayout =  new FrameLayout(this);
        if(fLayout != null)
        {
            android.widget.RelativeLayout.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            fLayout.setLayoutParams(fLayoutParams);
        }
        // Window features have to be requested before setContentView, which is why this call comes
        // just ahead of it.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(rLayout);
        
        // This only attaches the surface view; nothing plays until the system creates the surface
        // and surfaceCreated calls displayAd.
        createDisplayView();
        
        // The activity is registered only after its views exist, so the SDK can reach a fully
        // built activity.
        yumeSDKInterface.setAdView(this);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {  
        super.onConfigurationChanged(newConfig); 
        handleOrientationChange(newConfig.orientation);
    }  
    
    @Override
    protected void onStop() 
    {
        super.onStop();
        // Every stop is forwarded as a back key press, including the activity merely going to the
        // background.
        yumeSDKInterface.backKeyPressed();
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // This runs each time a surface is created for sView, so the sizing and the SDK display
        // request repeat whenever the surface is rebuilt.
        displayAd();
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        
    }
    
    public Context getAppContext() 
    {
        return getApplicationContext();
    }
    
    public Context getActivityContext()
    {
        return this;
    }
    
    private void createDisplayView()
    {
        
        // Detaching first keeps repeated calls from adding a child that already has a parent,
        // which addView rejects with an exception.
        removeViewsFromLayout();
        // The surface view and its callback registration are created only once; later calls just
        // re-attach the same view.
        if(sView == null)
        {
            sView = new SurfaceView(this);
            SurfaceHolder surfaceHolder = sView.getHolder();
            // The push-buffer type is the one used for surfaces that a media player or camera
            // feeds directly.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
        }
        addViewsToLayout();
    }
    
    private void addViewsToLayout()
    {
        // Nesting order matters: sView goes into fLayout, then fLayout into rLayout, the reverse
        // of the removal in removeViewsFromLayout.
        if(fLayout != null)
        {
            fLayout.addView(sView);
        }
        if(rLayout != null)
        {
            rLayout.addView(fLayout);
        }
    }
    
    private void removeViewsFromLayout()
    {
        if(fLayout != null)
        {
            fLayout.removeView(sView);
        }
        if(rLayout != null)
        {
            rLayout.removeView(fLayout);
        }
    }
    
    private void handleOrientationChange(int newOrientation) 
    {  
        switch (newOrientation) 
        {  
        // UNDEFINED/SQUARE orientations do not resize the layout
            case Configuration.ORIENTATION_UNDEFINED:
                Log.d(TAG, "New Orientation: UNDEFINED");  
                break;  
            // Portrait and landscape both re-run resizeAdLayout with the current display size; the
            // other orientations keep the old sizes.
            case Configuration.ORIENTATION_PORTRAIT:  
                Log.d(TAG, "New Orientation: PORTRAIT");
                resizeAdLayout(); 
                break;  
            case Configuration.ORIENTATION_LANDSCAPE:   
                Log.d(TAG, "New Orientation: LANDSCAPE");
                resizeAdLayout();
                break;
            case Configuration.ORIENTATION_SQUARE:  
                Log.d(TAG, "New Orientation: SQUARE");  
                break; 
        }   
    }
    
    // Returns the Status & Title Bar (Action Bar) height.
    public int getStatusBarAndTitleBarHeight()
    {
        return statusBarAndTitleBarHeight;
    }
    
    /**
     * Example: a visible-frame top of 25 and a content top of 75 give a title bar of 50; with the
     * frame bottom at the full display height, the total is 25 + 50 = 75.
     */
    public void calculateStatusBarAndTitleBarHeight()
    {
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        
        // Status Bar Height
        int statusBarHeight = rect.top;
        // Title Bar(Action Bar) Height
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // This first value is always replaced by the if/else below.
        int titleBarHeight = contentViewTop - statusBarHeight;
        
        // A content top of 0, for example before layout or with no bars, zeroes both heights, so
        // the total is 0 and the ad can fill the whole display.
        if(contentViewTop > 0)
        {
            titleBarHeight = contentViewTop - statusBarHeight;
        }
        else
        {
            titleBarHeight = 0;
        }
        if(contentViewTop == 0)
        {
            statusBarHeight = 0;    // Set statusBarHeight as 0, as contentViewTop is 0.
        }
        
        /*
         If the bottom of the visible frame is above the screen height, the status bar height
         is taken as (screen height - bottom of the visible frame).
         */
        
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        // Example: with a display height of 1280 and a frame bottom of 1232, the status bar height
        // becomes 48, but only the title bar height is stored in the total.
        if(rect.bottom < display.getHeight())
        {
            statusBarHeight = display.getHeight() - rect.bottom;
            statusBarAndTitleBarHeight = titleBarHeight;
        }
        else
        {
            statusBarAndTitleBarHeight = statusBarHeight + titleBarHeight;
        }
        
        Log.i(TAG, "Status Bar Height: " + statusBarHeight + ", Title Bar Height: " + titleBarHeight);
        Log.i(TAG, "Status Bar & Title Bar Height: " + statusBarAndTitleBarHeight );
    }
    
    private void getDeviceDisplayResolution()
    {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        DISPLAY_SCREEN_WIDTH = display.getWidth();
        DISPLAY_SCREEN_HEIGHT = display.getHeight();
        
        // In landscape rotation, width and height are swapped so that the values are in PORTRAIT orientation.
        int currRotation = display.getRotation();
        
        // Rotations of 0 and 180 keep the raw values; 90 and 270 swap them, so a raw 800x480 is
        // stored as 480x800.
        if(currRotation==Surface.ROTATION_0 || currRotation==Surface.ROTATION_180)
        {
            Log.i(TAG, "Current Display Orientation: PORTRAIT.");
        }  
        else if(currRotation==Surface.ROTATION_90 || currRotation==Surface.ROTATION_270)
        {
            Log.i(TAG, "Current Display Orientation: LANDSCAPE.");
            
            DISPLAY_SCREEN_WIDTH = display.getHeight();
            DISPLAY_SCREEN_HEIGHT = display.getWidth();
        }
        
        Log.i(TAG, "Device Resolution: Width: " + DISPLAY_SCREEN_WIDTH + ", Height: " + DISPLAY_SCREEN_HEIGHT);
    }
    
    private boolean isDeviceATablet()
    {
        boolean bIsTablet = false;
        
        getDeviceDisplayResolution();
        
        // Both limits must hold for a phone: 480x800 is a phone, while 540x960 counts as a tablet
        // because its width already exceeds 500.
        if((DISPLAY_SCREEN_WIDTH <= YUME_MAX_PHONE_WIDTH) && (DISPLAY_SCREEN_HEIGHT <= YUME_MAX_PHONE_HEIGHT))
        {
            Log.i(TAG, "Device is identified as an Android PHONE.");
            bIsTablet = false;
        }
        else
        {
            Log.i(TAG, "Device is identified as an Android TABLET.");
            bIsTablet = true;
        }
        
        return bIsTablet;
    }
    
    public void displayAd()
    {
        // The bar height has to be measured before resizing, because resizeAdLayout subtracts it
        // from the display height.
        calculateStatusBarAndTitleBarHeight();
        
        resizeAdLayout();
        
        yumeSDKInterface.setParentView (fLayout, sView, null);
        boolean retVal = false;
        // A false result closes the activity immediately, so no empty ad screen stays on display.
        retVal = yumeSDKInterface.displayAd ();
        if(!retVal)
        {
            finish ();
        }
    }
    
    void resizeAdLayout()
    {
        // Unlike getDeviceDisplayResolution, these are the raw current dimensions, so the sizes
        // follow the orientation; for example, 1280x720 with a 75-pixel bar gives 1280x645.
        Display display = getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        
        if (rLayout != null)
        {
            rLayout.setPadding (0, 0, 0, 0);
        }
        
        if (fLayout != null)
        {
            android.view.ViewGroup.LayoutParams fLayoutParams = fLayout.getLayoutParams();
            // If the view has no layout params, new FrameLayout params are created; otherwise the
            // existing ones are changed in place and then set again.
            if (null == fLayoutParams)
            {
                // Set Width and Height of FrameLayout (Layout from which Ad Plays)
                fLayoutParams = new FrameLayout.LayoutParams(displayWidth, (displayHeight - statusBarAndTitleBarHeight));
            }
            else
            {
                fLayoutParams.width = displayWidth;
                fLayoutParams.height = (displayHeight - statusBarAndTitleBarHeight);
            }
            fLayout.setLayoutParams(fLayoutParams);
            Log.d(TAG, "Resizing FLayout: Width: "+fLayout.getLayoutParams().width+", Height: "+fLayout.getLayoutParams().height);
        }
        
        if(sView != null)
        {
            android.view.ViewGroup.LayoutParams cLayoutParams = sView.getLayoutParams();
            // The surface gets the same size as its frame, so the ad area equals the display minus
            // the bar height.
            if(null == cLayoutParams)
            {
                // Set Width and Height of Surface where Ad Plays.
                cLayoutParams = new FrameLayout.LayoutParams(displayWidth, (displayHeight - statusBarAndTitleBarHeight));
            }
            else
            {
                cLayoutParams.width = displayWidth;
                cLayoutParams.height = (displayHeight - statusBarAndTitleBarHeight);
            }
            sView.setLayoutParams(cLayoutParams);
            Log.d(TAG, "Resizing SurfaceView: Width: "+sView.getLayoutParams().width+", Height: "+sView.getLayoutParams().height);
        }
    }
}
