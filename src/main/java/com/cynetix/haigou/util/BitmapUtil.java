/*
 * Crops a bitmap to a circular avatar by drawing a filled circle and then drawing the source over
 * it in SRC_IN mode.
 */
package com.cynetix.haigou.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapUtil {

	/**
	 * 把图片裁成圆形头像
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap toIconBitmap(Bitmap bitmap) {
		// The side of the square is the shorter edge, so a 200x100 image gives a 100x100 output.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The offset is negative on the longer axis: for 200x100, x is (100-200)/2 = -50, so the
		// middle square is kept. SRC_IN keeps source pixels only where the circle was drawn.
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}
}
