/*
 * Array adapter that keeps the hosting activity, a BitmapLoader built from it and its own
 * reference to the backing list, then runs a click-listener hook.
 */
package com.pritavo;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.lanrarex.BitmapLoader;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter {
	
	public Activity activity;
	public BitmapLoader imageLoader;
	protected ArrayList<?> items;
	protected View.OnClickListener onItemClickListener;

	public CustomAdapter(Activity activity, int textViewResourceId, ArrayList<?> objects) {
		super(activity.getApplicationContext(), textViewResourceId, objects);
		this.activity = activity;
		imageLoader = new BitmapLoader(activity);
		items = objects;
		// Runs during construction, before any subclass field initializers have run.
		setOnItemClickListener();
	}
	
	public void setOnItemClickListener() {
		
	}
}
