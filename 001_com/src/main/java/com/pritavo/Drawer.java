/*
 * Builds and caches star-rating images: a rating is halved and rounded to a star count, then five
 * 50-pixel stars, 5 pixels apart, are drawn filled-first into a 275×50 bitmap kept per count in a
 * static six-slot array.
 */
package com.pritavo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evdavex.apptrailers.R;

public class Drawer {
	
	public static Bitmap[] starRatingBitmaps;
	
	public static void init() {
		starRatingBitmaps = new Bitmap[6];
	}
	
	public static Bitmap getStarRatingBitmap(Context context, int rating) {
		// E.g. rating 7 gives round(3.5) = 4 stars; ratings 0 to 10 map to slots 0 to 5, and
		// ratings of -2 or less return null.
		int fNumStars = Math.round(rating / 2f);
		int numStars = fNumStars;
		
		if ( starRatingBitmaps == null )
			starRatingBitmaps = new Bitmap[6];
		
		if ( numStars < 0 )
			return null;
		
		if ( starRatingBitmaps[numStars] != null )
			return starRatingBitmaps[numStars];
		
		Bitmap bitBuff = Bitmap.createBitmap(275, 50, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitBuff);

		Resources res = context.getResources();
		Bitmap starFilled = BitmapFactory.decodeResource( res, R.drawable.btn_starfilled );
		Bitmap starBlank = BitmapFactory.decodeResource( res, R.drawable.btn_starblank );

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		// Draw five stars side by side, filled ones first
		for ( int i = 0; i < 5; i++ ) {
			if ( numStars > 0 ) {
				canvas.drawBitmap(starFilled, null, new Rect(i*50+i*5,0,i*50+i*5+50,50), paint);
			} else {
				canvas.drawBitmap(starBlank, null, new Rect(i*50+i*5,0,i*50+i*5+50,50), paint);
			}
			
			// Counting down fills exactly the first numStars positions.
			numStars--;
		}
		
		starRatingBitmaps[fNumStars] = bitBuff;
		
	    return bitBuff;
	}
}
