/*
 * Draws a bitmap through a rounded-rectangle mask into a new ARGB_8888 bitmap of the same size,
 * leaving the input bitmap unchanged.
 */
package com.lanrarex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapHelper {
    /**
     * Corner radius as a share of the shorter side: a 200x100 bitmap gets a radius of 100 * 0.15 =
     * 15 px.
     */
    private static final float CORNER_FRACTION = 0.15f;

    /** A copy with rounded corners; null for null. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) * CORNER_FRACTION;
        // The anti-aliased rounded rectangle is drawn first. SRC_IN then keeps the source bitmap's
        // pixels only where that shape was drawn, so the corners stay transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
