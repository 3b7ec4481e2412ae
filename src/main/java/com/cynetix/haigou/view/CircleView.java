/*
 * Draws a centred row of page-indicator dots, one per child of a MyImageViewGroup, with the
 * current dot filled and slightly larger and the rest drawn as outlines. setImageViewGroup
 * registers this view as the group's OnNextListener and reads the child count once. Each setNext
 * call stores the new position and redraws, and onDraw clamps that position into range.
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cynetix.haigou.R;

public class CircleView extends View implements MyImageViewGroup.OnNextListener {
	private Paint activePaint = null;
	private Paint inactivePaint = null;
	private int dotRadius;
	private int activeRadius;
	private int strokeWidth;
	private int spacing;
	private int count;
	private int currentPos;
	private MyImageViewGroup imageViewGroup;
	private int activeColor;
	private int inactiveColor;

	public CircleView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		final TypedArray appearance = context.obtainStyledAttributes(attrs,
				R.styleable.ciycle);
		// Both colours fall back to yellow, and spacing and radius fall back to 30 px when the
		// attributes are absent.
		activeColor = appearance.getColor(0,
				Color.YELLOW);
		inactiveColor = appearance.getColor(1,
				Color.YELLOW);
		spacing = appearance.getDimensionPixelSize(
				2, 30);
		dotRadius = appearance.getDimensionPixelSize(
				3, 30);
		appearance.recycle();
		// The active dot is drawn one pixel larger than the outlined ones.
		activeRadius = dotRadius + 1;
		strokeWidth = 2;

		activePaint = new Paint();
		activePaint.setColor(activeColor);
		activePaint.setStrokeWidth(2);
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setAntiAlias(true);

		inactivePaint = new Paint();
		inactivePaint.setColor(inactiveColor);
		inactivePaint.setStrokeWidth(strokeWidth);
		inactivePaint.setStyle(Paint.Style.STROKE);
		inactivePaint.setAntiAlias(true);
	}

	public void setImageViewGroup(MyImageViewGroup imageViewGroup) {
		this.imageViewGroup = imageViewGroup;
		this.imageViewGroup.setOnNextListener(this);
		count = imageViewGroup.getChildCount();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		// Clamps the position into 0..count-1; with no children it ends at 0 and the loop below
		// draws nothing.
		if (currentPos >= count) {
			currentPos = count - 1;
		}
		if (currentPos < 0) {
			currentPos = 0;
		}
		// Gives the first dot's centre so that the row of centres is centred: width 300, no
		// padding, radius 10, spacing 20 and 3 dots give (300 - 40 - 40) / 2 = 110, so the centres
		// fall at 110, 150 and 190.
		int alignX = (getWidth() - paddingLeft - paddingRight - dotRadius * 2
				* (count - 1) - spacing * (count - 1)) / 2;
		int centerY = getHeight() / 2;
		int posX = alignX;
		for (int i = 0; i < count; i++) {

			if (i == currentPos) {
				canvas.drawCircle(posX, centerY, activeRadius, activePaint);
			} else {
				canvas.drawCircle(posX, centerY, dotRadius, inactivePaint);
			}
			posX = posX + (spacing + dotRadius * 2);
		}
	}

	@Override
	public void setNext(int newPostion) {
		currentPos = newPostion;
		invalidate();
	}
}
