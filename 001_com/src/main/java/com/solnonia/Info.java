/*
 * Base for entries whose image is fetched by url: subclasses supply the url and take the bitmap.
 */
package com.solnonia;

import android.graphics.Bitmap;

public abstract class Info {
	private boolean isLoadInfo;

	public abstract void setBitmap(Bitmap b);
	
	public abstract String getBitmapUrl();
	
	public boolean isLoadingInfo() {
		return isLoadInfo;
	}
	public void setIsLoadInfo(boolean b) {
		isLoadInfo = b;
	}

}
