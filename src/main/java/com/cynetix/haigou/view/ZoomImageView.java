/*
 * Shows an image through a matrix that starts as a centred fit and is scaled by pinch gestures.
 * fitImage resets the matrix and the scale field together whenever a bitmap is set or the view's
 * size changes. The gesture listener then multiplies both by the same clamped factor, so scale
 * always holds the zoom relative to the fitted size.
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image is fitted to the view and can be pinched to zoom (from the fitted size up
 * to 4 times it).
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private Matrix imageMatrix = new Matrix();
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The MATRIX scale type makes the view draw with imageMatrix; any other type would ignore
		// it.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// 缩放倍数限制在 1 到 MAX_SCALE 之间
				if (scale * factor < 1f) {
					factor = 1f / scale;
				} else if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				}
				scale *= factor;
				// Scaling about the gesture's focus keeps the point between the fingers still on
				// screen.
				imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// Back at the fitted size, refit so the image is centred again rather than left
				// where the focus scaling moved it.
				if (scale == 1f) {
					fitImage();
				}
				setImageMatrix(imageMatrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Centres the image in the view at the largest size that fits, and resets the zoom. */
	private void fitImage() {
		scale = 1f;
		imageMatrix.reset();
		// Before the first layout, width and height are 0, so the matrix stays the identity until
		// onSizeChanged calls this again.
		if (getDrawable() != null && getWidth() > 0 && getHeight() > 0) {
			RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(imageMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Consumes every touch so the detector sees the whole gesture; super is never called, so
		// no clicks or long presses come from touches.
		return true;
	}
}
