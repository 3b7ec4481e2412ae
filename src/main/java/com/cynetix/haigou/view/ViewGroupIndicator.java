/*
 * Keeps a row of dot views in step with a ViewPager. setViewPager swaps which pager this view
 * listens to and rebuilds one dot per page, and every page selection repaints all the dots'
 * backgrounds. The pager is the only state kept; the dots are plain children of this centred
 * LinearLayout.
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cynetix.haigou.R;

/**
 * Dot indicator under a ViewPager: one dot per page, the current page's dot in the theme colour.
 * setViewPager must be called again whenever the pager's page count changes.
 */
public class ViewGroupIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;

	public ViewGroupIndicator(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public ViewGroupIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setViewPager(ViewPager viewPager) {
		// Detach from the previous pager first, or its page changes would keep repainting these
		// dots.
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(this);
		}
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);

		// 按页数重新生成圆点
		removeAllViews();
		// A pager with no adapter gets no dots.
		int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		// 6 dp in pixels, e.g. 12 px at density 2; each side margin is half of it, so neighbouring
		// dots sit one dot width apart.
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			LayoutParams params = new LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			addView(dot, params);
		}
		// Colour the dots for the page already shown, since onPageSelected fires only on later
		// changes.
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// A new oval is built for each dot on every call; a position outside 0..count-1 leaves
			// every dot grey.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(getResources().getColor(i == position ? R.color.base_normal : R.color.gray_a));
			getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		select(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
