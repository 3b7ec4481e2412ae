/*
 * Passes taps on MainActivity's search box to its clickActionListener.onShow, so the current page
 * can show its hot list again.
 */
package com.cynetix.haigou.activitis;

import android.view.View;

/**
 * 点击搜索框：重新显示搜索页的热门列表
 *
 */
class MainSearchEditClickListener implements View.OnClickListener{

	final MainActivity activity;
	
	MainSearchEditClickListener(MainActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
    public void onClick(View view) {
    	// Ignored when no click action listener is set.
    	if (activity.clickActionListener != null) {
        	activity.clickActionListener.onShow();
        }
    }
}
