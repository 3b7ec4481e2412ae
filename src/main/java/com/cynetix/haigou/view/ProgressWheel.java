/*
 * Custom view that draws a 90-degree stroked arc inside its padded bounds and moves the arc's
 * start angle forward each frame while visible, which makes it spin.
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cynetix.haigou.R;

/**
 * Spinning progress wheel of MyProgressDialog: a quarter arc that turns while the view is visible.
 */
public class ProgressWheel extends View {
	private Paint barPaint;
	private RectF bounds = new RectF();
	/**
	 * Start angle in degrees for drawArc; it steps 0, 8, …, 352 and then wraps to 0.
	 */
	private float angle = 0;

	public ProgressWheel(Context context) {
		super(context);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		barPaint = new Paint();
		barPaint.setColor(getResources().getColor(R.color.base_normal));
		barPaint.setStyle(Paint.Style.STROKE);
		// 4dp converted to pixels, for example 8px at density 2.
		barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		barPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rect is inset by half the stroke width because a stroke is centred on its path;
		// without the inset the outer edge of the arc would be clipped.
		float half = barPaint.getStrokeWidth() / 2;
		bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		canvas.drawArc(bounds, angle, 90, false, barPaint);
		// 可见时每帧转 8 度
		if (getVisibility() == View.VISIBLE) {
			angle = (angle + 8) % 360;
			// This schedules the next onDraw for the next frame. Once the view itself is not
			// VISIBLE, no redraw is requested, and the wheel stays still until something
			// invalidates it again.
			postInvalidateOnAnimation();
		}
	}
}
