/*
 * Fills a pull-to-refresh list from XML fetched with this device's UUID in the URL. The list view
 * and XML handler come through setters; infoAdapter, baseUrl and postUrl have no setter and must
 * be assigned before loadListEntries dereferences them. loadListEntries starts parsing and clears
 * the data. A background thread then waits for the handler to finish before calling getItemInfo
 * and signalling the list view. Stopping empties the data, and resuming on the first screen may
 * trigger a refresh.
 */
package com.pritavo;

import android.app.ListActivity;
import android.widget.ListView;

import com.Xml.XmlHandler;
import com.evdavex.apptrailers.EvdaVexSDK;
import com.evdavex.apptrailers.Global;
import com.solnonia.Info;

import java.util.ArrayList;

public class CustomListActivity extends ListActivity {
	
	protected boolean loadMore = true;
	protected PullToRefreshListView listView;
	protected CustomAdapter infoAdapter;
	protected ArrayList<?> infoList = null;
	protected int infoListLastPos;
	protected Info loadingItemInfo;
	protected XmlHandler xmlHandler;
	protected String baseUrl;
	protected String postUrl;
	protected boolean wasStopped = false;
	protected int currentScreen = 0;
	protected Runnable loadListRunnable;
	protected int itemLoadChunk = 25;
	protected boolean scrollState = false;

	protected void init() {
		// A pull refresh starts over from the first page: position, screen and loadMore are reset
		// and existing data is cleared before reloading.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				infoListLastPos = 0;
				currentScreen = 0;
				loadMore = true;
				
				if (infoList != null)
					infoList.clear();
				
				if (infoAdapter != null)
					infoAdapter.clear();
				
				loadListEntries();
			}
		});
	}
	
	public void setLoadingItemInfo(Info info) {
		loadingItemInfo = info;
	}
	
	public void setListView(ListView view) {
		listView = (PullToRefreshListView) view;
	}
	
	public void setXmlHandler(XmlHandler handler) {
		xmlHandler = handler;
	}
	
	protected void prepareAndRefresh() {
		listView.prepareForRefresh();
		listView.onRefresh();
	}
	
	public void loadListEntries() {
		infoListLastPos = 0;
		String udid = EvdaVexSDK.getUUID(CustomListActivity.this);
		
		// The literal "apptest" base URL is replaced by a fixed request URL; otherwise the URL is
		// baseUrl, the UUID and postUrl joined.
		if ( baseUrl.equalsIgnoreCase("apptest") ) {
			xmlHandler.parseFromUrl("https://m.service.example/xmlns/app_list.php?uuid=" + EvdaVexSDK.getUUID(CustomListActivity.this) + "&show_bonus=1&platform=android&src=org&start=0&client_type=native_android_video");
		} else {
			xmlHandler.parseFromUrl(baseUrl + udid + postUrl);
		}
		
		// Reset after parseFromUrl is called.
		xmlHandler.currentPage = 0;
		if (infoList != null)
			infoList.clear();
		
		infoAdapter.clear();
		
		setListAdapter(infoAdapter);
		
		loadListRunnable = new Runnable() {
			public void run() {
				// Polls doneParsing every 100 ms off the UI thread; an interrupt is only logged
				// and polling continues, so the loop ends only once parsing is flagged done.
				while (1 == 1) {
					if (xmlHandler.doneParsing)
						break;
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				getItemInfo(); // Update the info items based on the information that we located above
				listView.signalRefresh();
			}
		};
		
		Thread thread =  new Thread(null, loadListRunnable, "load");
		thread.start();
	}
	
	protected void getItemInfo() {
		// To be overridden by any starting activities
	}
	
	protected boolean firstPingCall = true;
	protected long lastPingTime = System.currentTimeMillis();
	protected long curTime = System.currentTimeMillis();
	protected final long delta = 60000; // 60 seconds.
	
    @Override
    public void onResume() {
        super.onResume();
        
        infoAdapter.activity = CustomListActivity.this;
        
        // Re-create the cache if it is missing
    	if ( Global.imageCache == null ) {
    		Global.init( this.getApplicationContext() );
    	}
    	
    	// Refresh only on the first screen, when the list was stopped and is stale or empty
        if ( wasStopped ) {
        	if ( currentScreen == 0 ) {
        		curTime = System.currentTimeMillis();

        		// Skips the refresh only when the last one was under 60 s ago and the list has
        		// more than one row; e.g. lastPingTime 10000 and curTime 50000 give 70000 > 50000,
        		// so nothing happens if rows remain.
        		if ( (lastPingTime + delta) > curTime && listView.getCount() > 1 ) {
        			
        		} else {
        			Global.activitySwitch = false;
        			
        			lastPingTime = curTime;
        			firstPingCall = false;
        			
        			listView.prepareForRefresh();
        			listView.onRefresh();
        		}
        	}
        }
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
		wasStopped = true;
		
		// Data is dropped here; with wasStopped set, onResume decides whether to reload.
		infoList.clear();
		infoAdapter.clear();
		infoAdapter.notifyDataSetChanged();
    }
    
    @Override
	public void onPause() {
		super.onPause();
	}
}
