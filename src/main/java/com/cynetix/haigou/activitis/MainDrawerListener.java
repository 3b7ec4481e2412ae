/*
 * Reacts to MainActivity's side drawer. A slide notifies drawerSlideListener once per gesture and
 * redraws blurringView. Opening runs drawerOpenListener.onLoad and shows or hides the sliding-menu
 * guide image from a preference. Closing re-arms the slide notification. Each activity callback is
 * optional and is skipped when null.
 */
package com.cynetix.haigou.activitis;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.util.Prefs;
import com.cynetix.haigou.util.ResourceUri;

/**
 * 侧滑菜单
 *
 */
class MainDrawerListener implements DrawerLayout.DrawerListener {
	
	final MainActivity activity;
	
	MainDrawerListener(MainActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    	
    		// drawerSlideNotified limits onRefresh() to the first slide event; onDrawerClosed clears
    		// the flag for the next gesture.
    		if (activity.drawerSlideListener != null && activity.drawerSlideNotified == false) {
        			activity.drawerSlideListener.onRefresh();
        			activity.drawerSlideNotified = true;
    		}
		
		// This runs on every slide event, not just the first, so the blur view redraws as the
		// drawer moves.
		activity.blurringView.invalidate();
    	
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    	
    	if (activity.drawerOpenListener != null) {
    		activity.drawerOpenListener.onLoad();
    	}
    	
		if (activity.guideImage != null) {
			
			// The guide shows while this preference is true; SlidingMenuGuideListener stores false once
			// it is dismissed.
			boolean showGuidance = Prefs.isSlidingMenuGuideImageShowed(activity);
			
			if (showGuidance) {
				
				activity.guideImage.setVisibility(View.VISIBLE);
				activity.guideImage.setImageURI(ResourceUri.buildResourceUri(activity, R.mipmap.guidance_img_3));
				// Each open while the guide is showing gives a new SlidingMenuGuideListener this
				// drawer listener.
				activity.guideImage.setOnClickListener(new SlidingMenuGuideListener(this));
				
			} else {
				
				activity.guideImage.setVisibility(View.GONE);
				
			}
			
		}
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    	activity.drawerSlideNotified = false;
    }

    @Override
    public void onDrawerStateChanged(int newState) {}
}
